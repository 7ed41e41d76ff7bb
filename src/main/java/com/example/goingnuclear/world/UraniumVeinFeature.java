/*
 * Grows one uranium vein per call as a random walk. The walk is gated by the config switch and a
 * per-chunk chance, and it draws a height and a target size from config ranges. At each step it
 * turns ore-replaceable stone into the matching ore, then moves one block in a random direction.
 */
package com.example.goingnuclear.world;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class UraniumVeinFeature extends Feature<NoneFeatureConfiguration> {
    public UraniumVeinFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!Config.ORE_ENABLED.get())
            return false;

        WorldGenLevel level = context.level();
        RandomSource random = context.random();

        if (random.nextDouble() >= Config.ORE_CHANCE_PER_CHUNK.get())
            return false;

        // Min and max are taken both ways, so swapped config values still work. minY is clamped to
        // the build floor, and maxY is kept at least minY so that the nextInt bound stays at least
        // 1. For example, min 20 and max -10 give minY -10 and maxY 20.
        int minY = Math.max(level.getMinBuildHeight(), Math.min(Config.ORE_MIN_Y.get(), Config.ORE_MAX_Y.get()));
        int maxY = Math.max(minY, Math.max(Config.ORE_MIN_Y.get(), Config.ORE_MAX_Y.get()));
        int y = minY + random.nextInt(maxY - minY + 1);
        // Size bounds are also ordered either way before a size is drawn.
        int minSize = Math.min(Config.ORE_MIN_VEIN_SIZE.get(), Config.ORE_MAX_VEIN_SIZE.get());
        int maxSize = Math.max(Config.ORE_MIN_VEIN_SIZE.get(), Config.ORE_MAX_VEIN_SIZE.get());
        int size = minSize + random.nextInt(maxSize - minSize + 1);

        BlockPos pos = new BlockPos(context.origin().getX(), y, context.origin().getZ());

        int placed = 0;
        // The walk stops after size*4 steps or as soon as size ores are placed; for example, size
        // 5 allows at most 20 steps.
        for (int i = 0; i < size * 4 && placed < size; i++) {
            BlockState current = level.getBlockState(pos);
            if (current.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) {
                level.setBlock(pos, ModBlocks.DEEPSLATE_URANIUM_ORE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                placed++;
            } else if (current.is(BlockTags.STONE_ORE_REPLACEABLES)) {
                level.setBlock(pos, ModBlocks.URANIUM_ORE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                placed++;
            }
            // The walk moves even when nothing was placed, so it can wander through non-stone and
            // come back.
            pos = pos.relative(Direction.getRandom(random));
        }

        // Reports success only when at least one ore was placed.
        return placed > 0;
    }
}
