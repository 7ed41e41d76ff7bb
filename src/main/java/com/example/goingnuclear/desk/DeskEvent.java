/*
 * Holds one desk log line as elapsed seconds, a translation key and one argument; the codec writes
 * them as a varint and two UTF-8 strings in that order and reads them back in the same order.
 */
package com.example.goingnuclear.desk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A timestamped desk log entry: translation key plus one argument. */
public record DeskEvent(int seconds, String key, String arg) {
    public static final StreamCodec<RegistryFriendlyByteBuf, DeskEvent> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DeskEvent::seconds,
            ByteBufCodecs.STRING_UTF8, DeskEvent::key,
            ByteBufCodecs.STRING_UTF8, DeskEvent::arg,
            DeskEvent::new);
}
