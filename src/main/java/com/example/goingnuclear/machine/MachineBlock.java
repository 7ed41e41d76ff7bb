/*
 * Implements one block class shared by many machines: each machine supplies its block entity type,
 * an optional server ticker and a fixed shape at construction. newBlockEntity and getTicker both
 * resolve the type through the supplier each time they are called. On the client, animateTick
 * plays ReactorEffects.structure. When the block is replaced by a different block, onRemove checks
 * for a Spillable block entity and calls Contamination.spill if it holds at least 125 mB.
 */
package com.example.goingnuclear.machine;

import com.example.goingnuclear.hazard.Contamination;
import com.example.goingnuclear.reactor.ReactorEffects;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Generic block shared by model-based machines. The {@link BlockEntityType} supplier, the server
 * ticker and the shape are passed in by constructor, so one class serves many machines.
 *
 * <p>If the block entity is {@link Spillable}, breaking the block spills its radioactive contents.
 */
public class MachineBlock<T extends BlockEntity> extends BaseEntityBlock {

    /**
     * Fetched on each use rather than at construction.
     */
    private final Supplier<BlockEntityType<T>> type;
    /**
     * Null means the machine never ticks.
     */
    @Nullable
    private final BlockEntityTicker<T> serverTicker;
    /**
     * Returned for every state and position, so the outline is the same whatever the block state.
     */
    private final VoxelShape shape;

    public MachineBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<T>> type,
                        @Nullable BlockEntityTicker<T> serverTicker, VoxelShape shape) {
        super(properties);
        this.type = type;
        this.serverTicker = serverTicker;
        this.shape = shape;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The unit codec always yields this same instance and encodes no properties.
        return MapCodec.unit(this);
    }

    /** Client-side ambient effects around the machine. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        ReactorEffects.structure(level, pos, random);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shape;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Nullable
    @Override
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> given) {
        if (level.isClientSide || serverTicker == null) {
            return null; // only ticks on the server, and only when a ticker was given
        }
        // The helper returns the ticker only when the given type equals this machine's type;
        // otherwise it returns null.
        return BaseEntityBlock.createTickerHelper(given, type.get(), serverTicker);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skips changes that keep the same block, such as state updates. The block entity is still
        // readable here because super.onRemove runs last.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel sl
                && level.getBlockEntity(pos) instanceof Spillable spillable) {
            int mb = spillable.radioactiveVolume();
            // Contents below 125 mB vanish without contamination: 100 mB spills nothing, while 125
            // mB spills.
            if (mb >= 125) {
                Contamination.spill(sl, pos, mb);
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
