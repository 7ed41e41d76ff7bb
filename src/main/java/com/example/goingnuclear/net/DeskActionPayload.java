/*
 * Carries one desk control from client to server as a block position plus two integers. The server
 * handler in ModNetwork checks that position against the sender's open desk menu before passing
 * the action and value to the desk's block entity.
 */
package com.example.goingnuclear.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: operate the control desk currently opened. */
public record DeskActionPayload(BlockPos pos, int action, int value) implements CustomPacketPayload {

    public static final Type<DeskActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "desk_action"));

    /**
     * The encoder and decoder must keep the same field order: position, action, value. Var-ints
     * take one byte for values 0 to 127.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeskActionPayload> CODEC = StreamCodec.of((buf, p) -> {
        buf.writeBlockPos(p.pos);
        buf.writeVarInt(p.action);
        buf.writeVarInt(p.value);
    }, buf -> new DeskActionPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
