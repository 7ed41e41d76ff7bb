// Stand-in for Create's KineticBlockEntityRenderer: only what the mod calls.
package com.simibubi.create.content.kinetics.base;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.render.SuperByteBufferCache;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Spins the block's own model about its rotation axis at the block entity's speed. */
public class KineticBlockEntityRenderer<T extends KineticBlockEntity> extends SafeBlockEntityRenderer<T> {
    public static final SuperByteBufferCache.Compartment<BlockState> KINETIC_BLOCK = new SuperByteBufferCache.Compartment<>();

    public KineticBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        Direction.Axis axis = ((IRotate) state.getBlock()).getRotationAxis(state);
        // The block is always drawn into the solid layer, unlike Create, which picks the layer for
        // each block.
        kineticRotationTransform(CachedBuffers.block(KINETIC_BLOCK, state), be, axis,
                getAngleForBe(be, be.getBlockPos(), axis), light)
                .renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }

    /** The angle in radians: one RPM turns 360 degrees in 1200 ticks of game time. */
    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        // This uses whole game ticks, ignores pos and adds no offset, unlike Create, which uses
        // render time with partial ticks and offsets each block's angle by its position.
        long time = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        return (float) Math.toRadians(time * be.getSpeed() * 0.3 % 360);
    }

    public static SuperByteBuffer kineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be,
                                                           Direction.Axis axis, float angle, int light) {
        Direction positive = axis == Direction.Axis.X ? Direction.EAST : axis == Direction.Axis.Y ? Direction.UP : Direction.SOUTH;
        return buffer.light(light).rotateCentered(angle, positive);
    }

    public static BlockState shaft(Direction.Axis axis) {
        return AllBlocks.SHAFT.defaultBlockState().setValue(BlockStateProperties.AXIS, axis);
    }
}
