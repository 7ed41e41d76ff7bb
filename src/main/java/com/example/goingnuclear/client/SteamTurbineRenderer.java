package com.example.goingnuclear.client;

import com.example.goingnuclear.machine.SteamTurbineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The turbine: the shell never moves; the fan inside turns. The parts are model
 * partials, oriented by code depending on the axis the block is placed on.
 *
 * The shaft is drawn with Create's shaft model and rotated through the kinetic
 * block renderer.
 */
public class SteamTurbineRenderer extends KineticBlockEntityRenderer<SteamTurbineBlockEntity> {

    public SteamTurbineRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(SteamTurbineBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        // the block's rotation axis.
        Direction.Axis axis = ((IRotate) state.getBlock()).getRotationAxis(state);
        float angle = getAngleForBe(be, be.getBlockPos(), axis);

        // the static shell.
        SuperByteBuffer shroud = CachedBuffers.partial(ModPartials.TURBINE_SHROUD, state);
        // The partials are modelled along Z; these rotations turn them onto the X or Y axis. Z
        // needs no rotation.
        if (axis == Direction.Axis.X) shroud.rotateCentered((float) (Math.PI / 2), Direction.UP);
        else if (axis == Direction.Axis.Y) shroud.rotateCentered((float) (-Math.PI / 2), Direction.EAST);
        shroud.light(light).renderInto(ms, buffer.getBuffer(RenderType.cutoutMipped()));

        // the fan turning inside the shell.
        SuperByteBuffer fan = CachedBuffers.partial(ModPartials.TURBINE_FAN, state);
        // Same axis rotation as the shell, applied before the spin so both stay aligned.
        if (axis == Direction.Axis.X) fan.rotateCentered((float) (Math.PI / 2), Direction.UP);
        else if (axis == Direction.Axis.Y) fan.rotateCentered((float) (-Math.PI / 2), Direction.EAST);
        // Spins about Z because the fan is still in model space at this point; the axis rotation
        // above maps it to the real axis.
        kineticRotationTransform(fan, be, Direction.Axis.Z, angle, light);
        fan.renderInto(ms, buffer.getBuffer(RenderType.cutoutMipped()));

        // the shaft: straight from the Create kinetic model and rotated by the generic
        // renderer, the same way placed shafts rotate. The partials do not turn by
        // themselves; kineticRotationTransform does.
        SuperByteBuffer shaft = CachedBuffers.block(KINETIC_BLOCK, shaft(axis));
        // The shaft model is already built for the axis, so it spins about the real axis directly.
        kineticRotationTransform(shaft, be, axis, angle, light);
        shaft.renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }

    @Override
    public AABB getRenderBoundingBox(SteamTurbineBlockEntity be) {
        // large enough not to vanish from view when the block is partially out of the frustum.
        return new AABB(be.getBlockPos()).inflate(1.5);
    }

    @Override
    public boolean shouldRenderOffScreen(SteamTurbineBlockEntity be) {
        return true;
    }
}
