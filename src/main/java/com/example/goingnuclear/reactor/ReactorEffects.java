/*
 * Keeps the latest reported state of each reactor controller in one shared map, keyed by packed
 * position, and turns it into random particles and local sounds. update and remove maintain the
 * map. structure and desk look up the closest assembled entry through nearest, while steam works
 * only from the intensity its caller passes in. The map is a ConcurrentHashMap, so writes and
 * lookups can come from different threads without a lock.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModSounds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Client-side environmental cues. Drives off the state cached per controller
 * position, so sound and steam follow the nearest assembled reactor.
 */
public final class ReactorEffects {

    public record State(float temperature, float flux, boolean scram, boolean assembled) {
        public float heat() {
            // Maps temperature linearly onto 0 to 1: 120 or below gives 0 and 820 or above gives
            // 1. For example, 470 gives (470 - 120) / 700 = 0.5.
            return Math.max(0f, Math.min(1f, (temperature - 120f) / 700f));
        }
    }

    /**
     * Keyed by BlockPos.asLong, so equal positions share one entry; an entry stays until remove is
     * called for that controller.
     */
    private static final Map<Long, State> STATES = new ConcurrentHashMap<>();

    private ReactorEffects() {}

    public static void update(BlockPos controller, boolean assembled, float temperature,
                       float flux, boolean scram) {
        // Replaces any earlier state for the same controller; unassembled states are still stored,
        // but nearest ignores them.
        STATES.put(controller.asLong(), new State(temperature, flux, scram, assembled));
    }

    public static void remove(BlockPos controller) {
        STATES.remove(controller.asLong());
    }

    public static State nearest(BlockPos from, int maxDist) {
        State best = null;
        // Works in squared distances to avoid square roots; maxDist 10 becomes a limit of 100.
        // Because the test is <=, on equal distances the entry met later in map iteration wins.
        double bestD2 = (double) maxDist * maxDist;
        for (var entry : STATES.entrySet()) {
            double d2 = BlockPos.of(entry.getKey()).distSqr(from);
            if (d2 <= bestD2 && entry.getValue().assembled()) {
                bestD2 = d2;
                best = entry.getValue();
            }
        }
        // Null when no assembled reactor lies within range, including when the map is empty.
        return best;
    }

    /** Heat haze, stray sparks and a structural creak from an assembled reactor. */
    public static void structure(Level level, BlockPos pos, RandomSource random) {
        State state = nearest(pos, 10);
        if (state == null) return;
        float heat = state.heat();

        // Smoke chance grows with heat: 3.5% per call at heat 1, about 1.75% at heat 0.5, and
        // never at or below 0.05.
        if (heat > 0.05f && random.nextFloat() < 0.035f * heat) {
            level.addParticle(ParticleTypes.WHITE_SMOKE,
                    pos.getX() + random.nextDouble(), pos.getY() + 1.02,
                    pos.getZ() + random.nextDouble(), 0, 0.02 + 0.03 * heat, 0);
        }
        if (heat > 0.45f && random.nextInt(60) == 0) {
            level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + random.nextDouble(),
                    pos.getY() + random.nextDouble(),
                    pos.getZ() + random.nextDouble(), 0, 0.01, 0);
        }
        // Creak volume runs from 0.12 up to 0.42 as heat goes from 0 to 1.
        if (heat > 0.1f && random.nextInt(450) == 0) {
            level.playLocalSound(pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS,
                    0.12f + 0.3f * heat, 0.55f + random.nextFloat() * 0.35f, false);
        }
        // Reactor hum while the core has neutron flux, louder and higher with more flux.
        if (state.flux() > 0.1f && random.nextInt(180) == 0) {
            // Flux is capped at 1 for both values, so the hum's volume tops out at 0.2 and its
            // pitch at 0.65.
            level.playLocalSound(pos, ModSounds.REACTOR_HUM.get(), SoundSource.BLOCKS,
                    0.08f + 0.12f * Math.min(1f, state.flux()),
                    0.45f + 0.2f * Math.min(1f, state.flux()), false);
        }
    }

    /** Steam clouds and hissing from vents, scaled by intensity. */
    public static void steam(Level level, BlockPos pos, RandomSource random, float intensity) {
        // Intensity is not clamped: at 1 the cloud chance is 0.75, and from 1.5 upward a cloud
        // spawns on every call.
        if (intensity <= 0.02f) return;
        if (random.nextFloat() < 0.25f + 0.5f * intensity) {
            level.addParticle(ParticleTypes.CLOUD,
                    pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() + 1.0,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6,
                    0, 0.04 + 0.06 * intensity, 0);
        }
        // Hiss chance is a fixed 1 in 70 whatever the intensity; only its volume scales.
        if (random.nextInt(70) == 0) {
            level.playLocalSound(pos, ModSounds.STEAM_HISS.get(), SoundSource.BLOCKS,
                    0.12f + 0.25f * intensity, 1.4f + random.nextFloat() * 0.4f, false);
        }
    }

    /** Control-desk chatter near a panel. */
    public static void desk(Level level, BlockPos pos, RandomSource random) {
        // Uses a wider 40-block radius than structure, so desks some way from the core still
        // react.
        State state = nearest(pos, 40);
        if (state == null) return;
        // Heat above 0.8 means a temperature above 680. On alarm ticks that are not multiples of
        // 20 the whole condition is false, so the click branch below can still play while scrammed
        // or overheating.
        if ((state.scram() || state.heat() > 0.8f) && level.getGameTime() % 20 == 0) {
            // Alarm beep once a second while scrammed or overheating.
            level.playLocalSound(pos, ModSounds.ALARM.get(), SoundSource.BLOCKS, 0.55f, 1f, false);
        } else if (state.flux() > 0.02f && random.nextInt(90) == 0) {
            level.playLocalSound(pos, SoundEvents.COMPARATOR_CLICK, SoundSource.BLOCKS,
                    0.25f, 1.2f + random.nextFloat() * 0.4f, false);
        }
    }
}
