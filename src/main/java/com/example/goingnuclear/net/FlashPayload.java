/*
 * Tells the client to flash its screen for a number of ticks at a given strength; ModNetwork
 * passes both values straight to FlashOverlay.trigger.
 */
package com.example.goingnuclear.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: trigger the screen flash on the receiving player. */
public record FlashPayload(int ticks, float strength) implements CustomPacketPayload {

    public static final Type<FlashPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "flash"));

    /**
     * composite encodes the fields in the order listed, the tick count as a var-int and then the
     * strength as a float, and decodes them in that order into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlashPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FlashPayload::ticks,
            ByteBufCodecs.FLOAT, FlashPayload::strength,
            FlashPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
