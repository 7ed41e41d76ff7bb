/*
 * A reactor shell block that tracks, in six boolean state properties, which sides touch another
 * block of the same kind. Placement sets all six flags by checking each neighbour, and later
 * neighbour changes update only the affected side. The glass flag, fixed at construction, makes
 * the block cull shared faces, drop its visual shape, render at full brightness and pass skylight.
 * The same structure particles as the drive block play on the client.
 */
package com.example.goingnuclear.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Reactor shell block that connects to adjacent same-type blocks on all six sides. Glass faces
 * hide against identical neighbours, which makes block-to-block boundaries invisible.
 */
public class ConnectedReactorBlock extends Block implements ReactorPart {

    /**
     * Fixed per instance, so the glass and opaque variants are separate block objects that never
     * connect to each other.
     */
    private final boolean glass;

    /**
     * The six direction properties already exist here because the Block constructor builds the
     * state definition, so the default state can set every side to unconnected.
     */
    public ConnectedReactorBlock(BlockBehaviour.Properties properties, boolean glass) {
        super(properties);
        this.glass = glass;
        BlockState state = stateDefinition.any();
        for (Direction d : Direction.values()) {
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), false);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction d : Direction.values()) {
            builder.add(PipeBlock.PROPERTY_BY_DIRECTION.get(d));
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = defaultBlockState();
        for (Direction d : Direction.values()) {
            BlockState neighbor = ctx.getLevel().getBlockState(ctx.getClickedPos().relative(d));
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), neighbor.is(this));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Recomputes only the side that reported a change; the other five flags carry over
        // unchanged.
        return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir), neighborState.is(this));
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
        // Non-glass variants always return false here, so their faces are never hidden by this
        // check.
        return glass && adjacent.is(this);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // An empty visual shape lets light and neighbouring faces show through the glass.
        return glass ? Shapes.empty() : super.getVisualShape(state, level, pos, ctx);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return glass ? 1.0F : super.getShadeBrightness(state, level, pos);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return glass || super.propagatesSkylightDown(state, level, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        ReactorEffects.structure(level, pos, random);
    }
}
