// Stand-in for Minecraft's BakedQuad: only what the mod calls.
package net.minecraft.client.renderer.block.model;

// One face of a baked model; models are not loaded here, so none is ever made from a file.
public class BakedQuad {
}
