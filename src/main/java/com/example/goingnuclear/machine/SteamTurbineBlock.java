package com.example.goingnuclear.machine;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Steam turbine master block. The shaft runs along its axis; the casing around it is made of eight
 * {@link TurbinePartBlock}s in the 3x3 square across the axis, which point back at this block.
 */
public class SteamTurbineBlock extends KineticBlock implements IBE<SteamTurbineBlockEntity> {

    /**
     * This is vanilla's axis property, which the kinetic code reads through getRotationAxis.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public SteamTurbineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // No default is set, so the default state keeps the property's first value.
        builder.add(AXIS);
    }

    /**
     * The bottom and the sides across the shaft take steam; the top is the condensate outlet, and
     * the two shaft ends carry rotation.
     */
    public static boolean takesSteamFrom(BlockState state, Direction side) {
        // For axis X, down, north and south take steam, while up, east and west do not. For axis
        // Y, down still takes steam and all four horizontal sides do too.
        return side == Direction.DOWN
                || side != Direction.UP && side.getAxis() != state.getValue(AXIS);
    }

    /** The eight cells of the 3x3 square across the axis, around the master. */
    private static List<BlockPos> casing(BlockPos pos, Direction.Axis axis) {
        List<BlockPos> cells = new ArrayList<>(8);
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) continue;
                cells.add(switch (axis) {
                    // With axis X the square lies in the y-z plane, around the shaft.
                    case X -> pos.offset(0, a, b);
                    case Y -> pos.offset(a, 0, b);
                    case Z -> pos.offset(a, b, 0);
                });
            }
        }
        return cells;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The shaft follows the clicked face, so clicking the end of a shaft lines the turbine up
        // with it.
        Direction.Axis axis = ctx.getClickedFace().getAxis();
        // A player cannot place it where the casing would not fit.
        for (BlockPos p : casing(ctx.getClickedPos(), axis)) {
            // Returning null cancels the placement.
            if (!ctx.getLevel().getBlockState(p).canBeReplaced()) return null;
        }
        return defaultBlockState().setValue(AXIS, axis);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Done here rather than on the player's placement, so turbines set by code get their
        // casing too. Only free cells are filled; nothing in the way is overwritten.
        BlockState part = ModBlocks.TURBINE_PART.get().defaultBlockState();
        // This also runs on every later state change of the master; cells already holding parts
        // are not replaced.
        for (BlockPos p : casing(pos, state.getValue(AXIS))) {
            if (level.getBlockState(p).canBeReplaced()) {
                // Each part stores the master's position, so it can point back at it.
                level.setBlock(p, TurbinePartBlock.pointingTo(part, p, pos), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    /** Shafts connect only at the two ends of the axis. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // For axis Z, only the north and south faces connect.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Class<SteamTurbineBlockEntity> getBlockEntityClass() {
        return SteamTurbineBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SteamTurbineBlockEntity> getBlockEntityType() {
        return ModBlockEntities.STEAM_TURBINE.get();
    }
}
