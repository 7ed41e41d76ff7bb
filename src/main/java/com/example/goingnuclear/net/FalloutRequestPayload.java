/*
 * Asks the server for a fallout map snapshot. It has no fields, so the unit codec writes nothing
 * and decoding returns one shared instance. ModNetwork answers with a FalloutMapPayload built
 * around the sender.
 */
package com.example.goingnuclear.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: request a fallout map snapshot. */
public record FalloutRequestPayload() implements CustomPacketPayload {

    public static final Type<FalloutRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "fallout_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FalloutRequestPayload> CODEC =
            StreamCodec.unit(new FalloutRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
