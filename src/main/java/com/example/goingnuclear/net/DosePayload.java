/*
 * Three floats travel from server to client, written and read by the composite codec in the order
 * ambient, effective, dose. TYPE is the id under which the payload is registered and dispatched.
 */
package com.example.goingnuclear.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: the player's radiation attachments, once a second, for the HUD and the Geiger clicks. */
public record DosePayload(float ambient, float effective, float dose) implements CustomPacketPayload {

    public static final Type<DosePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "dose"));

    /**
     * The field order here is the wire order, so both sides must agree on it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DosePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, DosePayload::ambient,
            ByteBufCodecs.FLOAT, DosePayload::effective,
            ByteBufCodecs.FLOAT, DosePayload::dose,
            DosePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
