package com.example.goingnuclear.hazard;

import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Radioactive spills: contamination puddles scattered on the floor around the spill point.
 */
public final class Contamination {

    /** One puddle per 125 mB, the smallest volume the callers spill. */
    private static final int MB_PER_PUDDLE = 125;
    /** How far below the spill point a floor is looked for, e.g. from a controller high in a wall. */
    private static final int DEPTH = 16;

    private Contamination() {}

    /**
     * Whole puddles only: 300 mB gives 2 and the rest is dropped, and anything under 125 mB spills
     * nothing.
     */
    public static void spill(ServerLevel level, BlockPos pos, int mb) {
        int puddles = mb / MB_PER_PUDDLE;
        // The area grows with the spill, so a big spill spreads wider instead of filling a small
        // patch: 2 puddles land within 2 blocks, 32 within 6.
        int radius = 1 + (int) Math.sqrt(puddles);
        BlockState puddle = ModBlocks.CONTAMINATION.get().defaultBlockState();
        // A draw that misses is not retried, so fewer puddles than counted may land.
        for (int i = 0; i < puddles; i++) {
            // The offsets fall in [-radius, radius], so radius 2 gives a 5x5 square.
            int dx = level.random.nextInt(radius * 2 + 1) - radius;
            int dz = level.random.nextInt(radius * 2 + 1) - radius;
            // The spill point's own column is left alone: callers spill from a block that is being
            // removed there.
            if (dx == 0 && dz == 0) continue;
            // The first air above a solid block, top down, like the cavern's puddles. A puddle
            // that lands on another adds nothing, rather than going on down into a cave.
            for (int dy = radius; dy >= -DEPTH; dy--) {
                BlockPos p = pos.offset(dx, dy, dz);
                BlockState here = level.getBlockState(p);
                if (here.is(puddle.getBlock())) break;
                if (here.isAir() && level.getBlockState(p.below()).isSolid()) {
                    level.setBlock(p, puddle, Block.UPDATE_ALL);
                    break;
                }
            }
        }
    }
}
