// Stand-in for Catnip's NeoForgeCatnipServices: only what the mod calls.
package net.createmod.catnip.platform;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.neoforge.fluids.FluidStack;

public class NeoForgeCatnipServices {
    public static final FluidRenderer FLUID_RENDERER = new FluidRenderer();

    /** Draws fluids: a sink here. */
    public static class FluidRenderer {
        public void renderFluidBox(FluidStack fluid, float xMin, float yMin, float zMin, float xMax, float yMax,
                                   float zMax, MultiBufferSource buffer, PoseStack ms, int light,
                                   boolean renderBottom, boolean invertGasses) {
        }
    }
}
