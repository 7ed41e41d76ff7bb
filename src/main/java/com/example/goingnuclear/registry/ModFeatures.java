/*
 * Registers two world generation feature types under goingnuclear, each created by its no-argument
 * constructor when the register fires.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.world.RadioactiveCavernFeature;
import com.example.goingnuclear.world.UraniumVeinFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModFeatures {

    /**
     * The register must be attached to the mod event bus before either holder can be read.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "goingnuclear");

    public static final DeferredHolder<Feature<?>, UraniumVeinFeature> URANIUM_VEIN =
            FEATURES.register("uranium_vein", UraniumVeinFeature::new);

    public static final DeferredHolder<Feature<?>, RadioactiveCavernFeature> RADIOACTIVE_CAVERN =
            FEATURES.register("radioactive_cavern", RadioactiveCavernFeature::new);
}
