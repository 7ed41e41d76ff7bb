package com.example.goingnuclear.radiation;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player radiation values, kept as data attachments. All start at 0.
 */
public class RadiationAttachments {

    /**
     * The namespace is the mod id, so the keys are goingnuclear:ambient_usv and so on.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "goingnuclear");

    /** Dose rate of the place the player stands in; rewritten every second, so not saved. */
    public static final Supplier<AttachmentType<Float>> AMBIENT_USV =
            ATTACHMENTS.register("ambient_usv", () -> AttachmentType.builder(() -> 0f).build());

    /** Dose rate after the player's protection; rewritten every second, so not saved. */
    public static final Supplier<AttachmentType<Float>> EFFECTIVE_USV =
            ATTACHMENTS.register("effective_usv", () -> AttachmentType.builder(() -> 0f).build());

    /** Banked dose. Saved with the player, so it carries over between sessions. */
    public static final Supplier<AttachmentType<Float>> DOSE_MSV =
            ATTACHMENTS.register("dose_msv", () -> AttachmentType.builder(() -> 0f).serialize(Codec.FLOAT).build());
}
