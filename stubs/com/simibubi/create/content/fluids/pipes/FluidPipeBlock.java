// Stand-in for Create's FluidPipeBlock: only what the mod calls.
package com.simibubi.create.content.fluids.pipes;

import javax.annotation.Nullable;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;

/** A pipe that opens toward neighbouring pipes and fluid handlers; it carries no fluid here. */
public abstract class FluidPipeBlock extends PipeBlock implements IBE<FluidPipeBlockEntity> {

    public FluidPipeBlock(Properties properties) {
        super(4 / 16f, properties);
        BlockState state = stateDefinition.any();
        for (Direction d : Direction.values()) state = state.setValue(PROPERTY_BY_DIRECTION.get(d), false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only the six side properties exist here; Create's pipe also has a waterlogged property.
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    @Override
    public Class<FluidPipeBlockEntity> getBlockEntityClass() {
        return FluidPipeBlockEntity.class;
    }

    /** A wrenched straight pipe turns into a glass pipe along its axis. */
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        if (!isStraight(state)) return InteractionResult.PASS;
        Direction.Axis axis = Direction.Axis.Y;
        for (Direction d : Direction.values()) if (state.getValue(PROPERTY_BY_DIRECTION.get(d))) axis = d.getAxis();
        context.getLevel().setBlock(context.getClickedPos(),
                AllBlocks.GLASS_FLUID_PIPE.defaultBlockState().setValue(BlockStateProperties.AXIS, axis), Block.UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }

    /** A pipe clicked with Create's casing is encased. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(AllBlocks.COPPER_CASING.asItem())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The default encased state is placed, so the pipe's open sides are not carried over,
        // unlike Create, which copies them onto the encased pipe.
        level.setBlock(pos, AllBlocks.ENCASED_FLUID_PIPE.defaultBlockState(), Block.UPDATE_ALL);
        return ItemInteractionResult.SUCCESS;
    }

    public static boolean canConnectTo(BlockAndTintGetter world, BlockPos neighbourPos, BlockState neighbour, Direction direction) {
        // Any neighbouring pipe connects here; Create also checks brackets and the neighbour's
        // fluid transport behaviour.
        if (neighbour.getBlock() instanceof FluidPipeBlock) return true;
        return world instanceof Level level
                && level.getCapability(Capabilities.FluidHandler.BLOCK, neighbourPos, direction.getOpposite()) != null;
    }

    /**
     * Opens every side that can connect (the ignored side keeps its value). A pipe open on one side
     * only also opens the opposite side; a pipe open on none stays as it was if it was straight, else
     * runs straight along the preferred direction.
     */
    public BlockState updateBlockState(BlockState state, Direction preferredDirection, @Nullable Direction ignore,
                                       BlockAndTintGetter world, BlockPos pos) {
        BlockState before = state;
        for (Direction d : Direction.values()) {
            if (d == ignore) continue;
            BlockPos n = pos.relative(d);
            state = state.setValue(PROPERTY_BY_DIRECTION.get(d), canConnectTo(world, n, world.getBlockState(n), d));
        }
        Direction open = null;
        for (Direction d : Direction.values()) {
            if (!state.getValue(PROPERTY_BY_DIRECTION.get(d))) continue;
            if (open != null) return state;
            open = d;
        }
        if (open == null && isStraight(before)) return before;
        Direction along = open != null ? open : preferredDirection;
        return state.setValue(PROPERTY_BY_DIRECTION.get(along), true)
                .setValue(PROPERTY_BY_DIRECTION.get(along.getOpposite()), true);
    }

    private static boolean isStraight(BlockState state) {
        int open = 0;
        for (Direction d : Direction.values())
            if (state.getValue(PROPERTY_BY_DIRECTION.get(d))) open += state.getValue(PROPERTY_BY_DIRECTION.get(d.getOpposite())) ? 1 : 9;
        return open == 2;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return updateBlockState(defaultBlockState(), context.getClickedFace(), null, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
                                     BlockPos pos, BlockPos neighbourPos) {
        return updateBlockState(state, direction, null, level, pos);
    }
}
