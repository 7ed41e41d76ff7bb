/*
 * Sends the state of one control desk from server to client: a reactor snapshot, three
 * fixed-length float histories and a list of events. The codec writes the position, the snapshot
 * through its own codec, each history as exactly DeskLayout.HISTORY floats, then the event list,
 * and the decoder reads them back in that order. On the client, ModNetwork copies these fields
 * onto the player's open ControlDeskMenu only when its position matches.
 */
package com.example.goingnuclear.net;

import com.example.goingnuclear.desk.DeskEvent;
import com.example.goingnuclear.desk.DeskLayout;
import com.example.goingnuclear.reactor.ReactorSnapshot;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: live reactor snapshot + history + event log for the open desk. */
public record DeskStatePayload(BlockPos pos, ReactorSnapshot snapshot,
                               float[] temp, float[] power, float[] pressure,
                               List<DeskEvent> events) implements CustomPacketPayload {

    public static final Type<DeskStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "desk_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeskStatePayload> CODEC = StreamCodec.of((buf, p) -> {
        buf.writeBlockPos(p.pos);
        ReactorSnapshot.CODEC.encode(buf, p.snapshot);
        writeArray(buf, p.temp);
        writeArray(buf, p.power);
        writeArray(buf, p.pressure);
        // The list codec limits the event list to 16 entries.
        DeskEvent.CODEC.apply(ByteBufCodecs.list(16)).encode(buf, p.events);
    }, buf -> new DeskStatePayload(
            buf.readBlockPos(),
            ReactorSnapshot.CODEC.decode(buf),
            readArray(buf),
            readArray(buf),
            readArray(buf),
            DeskEvent.CODEC.apply(ByteBufCodecs.list(16)).decode(buf)));

    /** Writes exactly 60 floats, padding missing entries with zero. */
    private static void writeArray(RegistryFriendlyByteBuf buf, float[] a) {
        // Longer arrays are cut off and shorter ones padded, so the fixed-length reader stays
        // aligned. For example, a 10-entry array sends its 10 values followed by HISTORY − 10
        // zeros.
        for (int i = 0; i < DeskLayout.HISTORY; i++) buf.writeFloat(i < a.length ? a[i] : 0f);
    }

    private static float[] readArray(RegistryFriendlyByteBuf buf) {
        // No length prefix is read; the count comes from DeskLayout.HISTORY, so both sides must
        // agree on that constant.
        float[] a = new float[DeskLayout.HISTORY];
        for (int i = 0; i < a.length; i++) a[i] = buf.readFloat();
        return a;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
