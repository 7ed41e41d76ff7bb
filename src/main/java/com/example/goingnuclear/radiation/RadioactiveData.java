/*
 * Per-stack radioactive state stored as a data component, holding a birth tick and an enrichment
 * value. The component is registered under the "radioactive" id with codecs for saving and for
 * network sync. RadioSources.of reads the birth tick to work out a stack's age for decay, and
 * stacks without the component count as age zero.
 */
package com.example.goingnuclear.radiation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Per-stack radioactive state. Items read this to compute their emission:
 * age (for decay) and enrichment.
 */
public record RadioactiveData(long bornTick, float enrichment) {
    /** Natural uranium enrichment, percent U-235. */
    public static final float NATURAL_ENRICHMENT = 0.711f;

    /**
     * Saved stacks store the fields under the keys "born" and "enrichment", so renaming either key
     * would stop existing saves from loading.
     */
    public static final Codec<RadioactiveData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("born").forGetter(RadioactiveData::bornTick),
            Codec.FLOAT.fieldOf("enrichment").forGetter(RadioactiveData::enrichment)
    ).apply(i, RadioactiveData::new));

    /**
     * Writes bornTick as a var-long and then enrichment as a float, in the same order as the
     * record's constructor arguments.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RadioactiveData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, RadioactiveData::bornTick,
            ByteBufCodecs.FLOAT, RadioactiveData::enrichment,
            RadioactiveData::new
    );

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "goingnuclear");

    /**
     * Persistent plus network-synchronized, so the birth tick survives saves and clients see the
     * same value as the server.
     */
    public static final Supplier<DataComponentType<RadioactiveData>> TYPE =
            COMPONENTS.register("radioactive", () -> DataComponentType.<RadioactiveData>builder()
                    .persistent(CODEC)
                    .networkSynchronized(STREAM_CODEC)
                    .build());
}
