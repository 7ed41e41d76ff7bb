package com.example.goingnuclear.hazard;

import com.example.goingnuclear.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Checks the containment dome around a reactor: a flood fill of the space between the reactor's
 * box and the dome. The dome holds when the fill is shut in by concrete or lead, with the ground
 * under the reactor as its floor; the air the fill met is the volume that pressure builds in.
 */
public final class Containment {

    /** A fill that reaches more cells than this has found its way out. */
    private static final int MAX_CELLS = 8192;

    /**
     * When sealed is false the fill escaped and volume is 0. Volume counts only the air cells the
     * fill reached.
     */
    public record Result(boolean sealed, int volume) {}

    private Containment() {}

    public static Result scan(ServerLevel level, BlockPos boxMin, BlockPos boxMax) {
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        // A cell goes into seen when it is queued, so no cell is queued twice.
        Set<BlockPos> seen = new HashSet<>();
        // The fill starts in the one-block shell around the box, edges and corners included, so a
        // dome that hugs the reactor must close those too.
        for (int x = boxMin.getX() - 1; x <= boxMax.getX() + 1; x++) {
            for (int y = boxMin.getY() - 1; y <= boxMax.getY() + 1; y++) {
                for (int z = boxMin.getZ() - 1; z <= boxMax.getZ() + 1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // For a 3x3x3 box this queues 5x5x5 - 27 = 98 starting cells.
                    if (!inBox(p, boxMin, boxMax) && seen.add(p)) open.add(p);
                }
            }
        }
        int reached = 0, volume = 0;
        while (!open.isEmpty()) {
            BlockPos p = open.poll();
            BlockState state = level.getBlockState(p);
            // A holding cell is a wall: it is neither counted nor spread from.
            if (holds(state, p, boxMin)) continue;
            // Every passable cell counts toward the limit, air or not, so a dome full of machines
            // escapes sooner than its air volume suggests.
            if (++reached > MAX_CELLS) return new Result(false, 0);
            // Passable blocks that are not air are walked through but add no volume.
            if (state.isAir()) volume++;
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // The reactor itself is not part of the space inside the dome.
                if (!inBox(n, boxMin, boxMax) && seen.add(n)) open.add(n);
            }
        }
        return new Result(true, volume);
    }

    private static boolean inBox(BlockPos p, BlockPos min, BlockPos max) {
        return p.getX() >= min.getX() && p.getX() <= max.getX()
                && p.getY() >= min.getY() && p.getY() <= max.getY()
                && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
    }

    /**
     * Concrete of any colour and lead hold. Lead pipes count as lead, so a steam line can pass
     * through the dome without opening it. Below the reactor's bottom layer any solid ground is
     * the floor.
     */
    private static boolean holds(BlockState state, BlockPos p, BlockPos boxMin) {
        if (state.is(ModBlocks.LEAD_BLOCK.get()) || state.is(ModBlocks.LEAD_PIPE.get())) return true;
        // This matches on the registry path in any namespace, so "white_concrete" holds and
        // "white_concrete_powder" does not.
        if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_concrete")) return true;
        // Blocks that cannot be replaced count only below the box's bottom layer. The floor
        // therefore starts at the shell's lowest ring, and ground beside the reactor at its own
        // level does not hold.
        return p.getY() < boxMin.getY() && !state.canBeReplaced();
    }
}
