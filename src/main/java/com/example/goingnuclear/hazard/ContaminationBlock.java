package com.example.goingnuclear.hazard;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A thin puddle of radioactive liquid on the floor. Water washes it away. */
public class ContaminationBlock extends Block {
    /**
     * The codec rebuilds the block from its properties alone; it has no state to carry.
     */
    public static final MapCodec<ContaminationBlock> CODEC = simpleCodec(ContaminationBlock::new);

    /**
     * The full 16x16 footprint, one sixteenth of a block tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    public ContaminationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The same floor test the spills and the caverns use to place puddles.
        return level.getBlockState(pos.below()).isSolid();
    }

    /**
     * Called when a neighbour changes; returning air removes the puddle.
     */
    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // Water on any side rinses the puddle off; with its floor gone it has nothing to lie on.
        if (neighbor.getFluidState().is(FluidTags.WATER) || !state.canSurvive(level, pos))
            return Blocks.AIR.defaultBlockState();
        return state;
    }
}
