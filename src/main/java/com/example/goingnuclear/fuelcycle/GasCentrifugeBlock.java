/*
 * Places one centrifuge segment as a Create kinetic block that turns on the vertical axis and
 * connects shafts only through its top and bottom faces, with a fixed shape built from four boxes.
 * Its block entity class and registered type tie it to GasCentrifugeBlockEntity. When the block is
 * replaced by a different block on the server, the segment entity's held radioactive volume is
 * read, and if it is at least 125 mB it is spilled as contamination at that position before the
 * parent removal runs.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.hazard.Contamination;
import com.example.goingnuclear.machine.ShapeUtil;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Gas centrifuge — a Create-shaft-driven vertical column that enriches
 * uranyl nitrate. The bottom segment is the master. Breaking a segment
 * that holds enough fluid spills it as contamination. */
public class GasCentrifugeBlock extends KineticBlock implements IBE<GasCentrifugeBlockEntity> {

    // Base plate + housing + top cap + central shaft
    public static final VoxelShape SHAPE = ShapeUtil.union(
            new double[]{1, 0, 1, 15, 2, 15},
            new double[]{3, 2, 3, 13, 14, 13},
            new double[]{1, 14, 1, 15, 16, 15},
            new double[]{6, 0, 6, 10, 16, 10}
    );

    public GasCentrifugeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same shape is returned for every state and context.
        return SHAPE;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The Y axis matches the faces accepted by hasShaftTowards.
        return Direction.Axis.Y;
    }

    /** Shafts connect only above and below. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // For example UP and DOWN return true, NORTH returns false.
        return face.getAxis() == Direction.Axis.Y;
    }

    @Override
    public Class<GasCentrifugeBlockEntity> getBlockEntityClass() {
        return GasCentrifugeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends GasCentrifugeBlockEntity> getBlockEntityType() {
        return ModBlockEntities.GAS_CENTRIFUGE.get();
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                         boolean moved) {
        // Skips state changes within the same block and client levels, so only a real removal on
        // the server can spill.
        if (!state.is(newState.getBlock())
                && level instanceof ServerLevel sl
                && level.getBlockEntity(pos) instanceof GasCentrifugeBlockEntity be) {
            int mb = be.radioactiveVolume();
            // For example 124 mB leaves no contamination, while 125 mB spills.
            if (mb >= 125) {
                Contamination.spill(sl, pos, mb);
            }
        }
        // The entity is read before this parent call, which handles the removal.
        super.onRemove(state, level, pos, newState, moved);
    }
}
