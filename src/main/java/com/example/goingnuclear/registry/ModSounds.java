package com.example.goingnuclear.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod sound events.
 *
 * <p>NOTE: sounds must be <b>mono</b> to be positional (spatialized in 3D by
 * distance and direction). Stereo files are played without distance falloff
 * or directionality.
 *
 * <p>When adding a new sound, also add its {@code sounds.json} entry.
 */
public final class ModSounds {

    /**
     * Each name here needs a matching entry in sounds.json under the goingnuclear namespace.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "goingnuclear");

    /** Reactor operating hum. */
    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_HUM = sound("reactor_hum");
    /** Alarm. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ALARM = sound("alarm");
    /** Emergency-shutdown (SCRAM) sound. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SCRAM = sound("scram");
    /** Control-rod insert/withdraw grind. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ROD_MOTOR = sound("rod_motor");
    /** Spinning steam turbine. */
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBINE = sound("turbine");
    /** Steam hiss. */
    public static final DeferredHolder<SoundEvent, SoundEvent> STEAM_HISS = sound("steam_hiss");

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModSounds() {}

    /**
     * Each event id equals its registry name, e.g. goingnuclear:alarm for ALARM; a variable-range
     * event lets louder playback reach further instead of using a fixed range.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(final String name) {
        // Variable-range: audible distance scales with the played volume.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("goingnuclear", name)));
    }
}
