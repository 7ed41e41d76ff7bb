package com.example.goingnuclear.client;

import com.example.goingnuclear.machine.LeadTankBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankRenderer;

import net.createmod.catnip.platform.NeoForgeCatnipServices;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Create's tank rendering plus the lead tank's condensate pool, drawn as a textured fluid box
 * inside the hull when the tank has a window.
 */
public class LeadTankRenderer extends FluidTankRenderer {
    public LeadTankRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(FluidTankBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        super.renderSafe(be, partialTicks, ms, buffer, light, overlay);
        // Only the controller draws the pool, so a multiblock tank gets it once, sized to the
        // whole tank.
        if (!be.isController()) return;
        if (!(be instanceof LeadTankBlockEntity lead) || !lead.hasWindow()) return;
        FluidStack water = lead.condensate();
        if (water.isEmpty()) return;

        // Inset by the hull on every side, starting at the floor height.
        float floor = 4 / 16f;
        // The pool's top stays half a block plus a puddle below the tank's top.
        float maxH = be.getHeight() - 0.5f - PUDDLE;
        // Math.max guards against a zero capacity; a fill fraction of 0.5 in a 3-tall tank gives
        // about 1.22 blocks of water.
        float frac = Mth.clamp(water.getAmount() / (float) Math.max(1, lead.condensateCapacity()), 0f, 1f);
        // Any non-empty condensate shows at least a puddle-thick layer.
        float h = Math.max(PUDDLE, frac * maxH);
        float min = HULL, max = be.getWidth() - HULL;
        ms.pushPose();
        NeoForgeCatnipServices.FLUID_RENDERER.renderFluidBox(water, min, floor, min, max,
                floor + h, max, buffer, ms, light, false, true);
        ms.popPose();
    }

    /**
     * Horizontal inset for the hull wall, in blocks.
     */
    private static final float HULL = 9 / 128f;
    /** Minimum pool height. */
    private static final float PUDDLE = 1 / 16f;
}
