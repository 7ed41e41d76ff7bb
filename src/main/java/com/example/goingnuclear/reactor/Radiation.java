package com.example.goingnuclear.reactor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Cheap radiation model. Each registered reactor is a point source whose strength falls off
 * roughly with the square of the distance. This is a game model, not health physics.
 */
public final class Radiation {

    private Radiation() {
    }

    /** Reactors currently registered as radiation sources. */
    private static final Set<ReactorControllerBlockEntity> ACTIVE = ConcurrentHashMap.newKeySet();

    public static void register(ReactorControllerBlockEntity be) {
        ACTIVE.add(be);
    }

    public static void unregister(ReactorControllerBlockEntity be) {
        ACTIVE.remove(be);
    }

    /** Dose rate at a position,
     *  summed over every registered reactor on that level. */
    public static float at(Level level, Vec3 pos) {
        float total = 0F;
        for (ReactorControllerBlockEntity r : ACTIVE) {
            // Removed block entities still in the set are skipped, so a missed unregister does not
            // keep radiating.
            if (r.getLevel() != level || r.isRemoved()) {
                continue;
            }
            BlockPos rp = r.getBlockPos();
            double d2 = rp.distToCenterSqr(pos.x, pos.y, pos.z);
            // Example: strength 100 at 5 blocks gives 100 / (1 + 25/25) = 50; at the source it is
            // the full strength, never infinite.
            total += (float) (r.getRadiation() / (1.0 + d2 / 25.0));
        }
        return total;
    }

    /** The nearest registered reactor to a position within {@code range}, or null if none. */
    public static ReactorControllerBlockEntity nearest(Level level, BlockPos from, double range) {
        ReactorControllerBlockEntity best = null;
        // Starting the best distance at range squared excludes farther reactors; ties go to the
        // later one visited.
        double bestDist = range * range;
        for (ReactorControllerBlockEntity r : ACTIVE) {
            if (r.getLevel() != level || r.isRemoved()) {
                continue;
            }
            double d = r.getBlockPos().distSqr(from);
            if (d <= bestDist) {
                bestDist = d;
                best = r;
            }
        }
        return best;
    }

    /** Every registered reactor within {@code range} blocks of a position, in no particular order. */
    public static List<ReactorControllerBlockEntity> nearbyReactors(Level level, BlockPos from, double range) {
        List<ReactorControllerBlockEntity> out = new ArrayList<ReactorControllerBlockEntity>();
        double r2 = range * range;
        for (ReactorControllerBlockEntity r : ACTIVE) {
            if (r.getLevel() == level && !r.isRemoved() && r.getBlockPos().distSqr(from) <= r2) {
                out.add(r);
            }
        }
        return out;
    }

    /** Award an advancement to every player within range of a reactor event. */
    public static void awardNear(ServerLevel level, BlockPos pos, double range, String advancement) {
        for (ServerPlayer player : level.players()) {
            // Distance is measured to the block centre.
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= range * range) {
                award(player, advancement);
            }
        }
    }

    public static void award(ServerPlayer player, String advancement) {
        AdvancementHolder holder = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("goingnuclear", advancement));
        // An unknown advancement name is ignored rather than throwing.
        if (holder != null) {
            player.getAdvancements().award(holder, "done");
        }
    }
}
