/*
 * A control rod drive block whose real work is done by its block entity. It renders its model,
 * blocks skylight, creates one ControlRodDriveBlockEntity per placed block, and hands that entity
 * a client or server ticker depending on the side.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Control rod drive motor sitting on top of a fuel column. */
public class ControlRodDriveBlock extends BaseEntityBlock implements ReactorPart {

    public ControlRodDriveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The block carries no extra data, so a unit codec that always yields this instance is
        // enough.
        return MapCodec.unit(this);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to an invisible render shape, so without this override the
        // model would not be drawn.
        return RenderShape.MODEL;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ControlRodDriveBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        // createTickerHelper returns null unless the type is CONTROL_ROD; each side registers only
        // its own tick, so the client never measures depth and the server never animates.
        return createTickerHelper(type, ModBlockEntities.CONTROL_ROD.get(),
                level.isClientSide
                        ? (lvl, bpos, bstate, be) -> ControlRodDriveBlockEntity.clientTick(lvl, bpos, bstate, be)
                        : (lvl, bpos, bstate, be) -> ControlRodDriveBlockEntity.serverTick(lvl, bpos, bstate, be));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Same particles as the reactor shell block.
        ReactorEffects.structure(level, pos, random);
    }
}
