/*
 * Molten corium that sinks through the ground one block per step. Placing it schedules a tick 12
 * ticks later; that tick turns it into cooled corium and, when allowed, places molten corium one
 * block lower with AGE raised by one, whose own placement schedules the next step. A column
 * therefore sinks at most MAX_AGE blocks below where it started at age 0. Living entities inside
 * are set on fire and take lava damage.
 */
package com.example.goingnuclear.hazard;

import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Molten corium: on its tick it cools in place and melts into the block beneath, up to {@link #MAX_AGE} deep.
 *  Burns living entities inside it. */
public class CoriumBlock extends Block {
    public static final int MAX_AGE = 14;
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);

    public CoriumBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, 12);
    }

    @Override
    protected void tick(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        BlockPos below = pos.below();
        BlockState beneath = level.getBlockState(below);
        // Descent stops at age 14, just above the world's minimum build height, on blocks with
        // negative destroy speed, and on any corium, so molten blocks never overwrite each other.
        boolean canMelt = age < MAX_AGE
                && below.getY() > level.getMinBuildHeight()
                && beneath.getDestroySpeed(level, below) >= 0.0f
                && !beneath.is(ModBlocks.CORIUM.get())
                && !beneath.is(ModBlocks.COOLED_CORIUM.get());

        // The block always cools here, even when it cannot melt further, so no molten block is
        // left ticking.
        level.setBlock(pos, ModBlocks.COOLED_CORIUM.get().defaultBlockState(), Block.UPDATE_ALL);
        if (canMelt) {
            // Placing here replaces the block beneath without dropping it; for example, age 3
            // above stone yields age 4 where the stone was.
            level.setBlock(below, defaultBlockState().setValue(AGE, age + 1), Block.UPDATE_ALL);
            level.levelEvent(2001, below, Block.getId(beneath));
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (entity instanceof LivingEntity living) {
            living.igniteForSeconds(8.0f);
            living.hurt(level.damageSources().lava(), 4.0f);
        }
    }
}
