// Stand-in for Catnip's SuperByteBuffer: only what the mod calls.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

/** A model's vertices with transforms, colour and light: a sink here, nothing is drawn. */
public class SuperByteBuffer {
    public SuperByteBuffer translate(float x, float y, float z) {
        return this;
    }

    public SuperByteBuffer scale(float x, float y, float z) {
        return this;
    }

    public SuperByteBuffer rotateCentered(float radians, Direction axis) {
        return this;
    }

    public SuperByteBuffer color(int argb) {
        return this;
    }

    public SuperByteBuffer light(int packedLight) {
        return this;
    }

    public void renderInto(PoseStack ms, VertexConsumer consumer) {
    }
}
