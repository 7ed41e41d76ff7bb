// Stand-in for Blaze3D's VertexConsumer: only what the mod calls.
package com.mojang.blaze3d.vertex;

// Where a renderer's vertices go; nothing is drawn in the world, so it takes none.
public interface VertexConsumer {
}
