/*
 * Packs a square window of the fallout grid around one player, with the wind, the player's X/Z
 * position and the fallout source positions, for the client's map screen. The server builds it
 * through of, which samples Fallout cells row by row. The codec writes the origin, the size, size²
 * floats, the wind, the position, and then a counted list of sources packed as longs. The decoder
 * rebuilds the record in that same order.
 */
package com.example.goingnuclear.net;

import com.example.goingnuclear.world.Fallout;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server → client: a square of the fallout grid around the player, for the map
 * screen. {@code values} is a size×size array indexed {@code [j*size+i]} with
 * {@code i} along world +X and {@code j} along world +Z.
 */
public record FalloutMapPayload(int cellX0, int cellZ0, int size, float[] values,
                                float windX, float windZ,
                                double playerX, double playerZ,
                                long[] sources) implements CustomPacketPayload {

    /**
     * Side length in cells of the window that of builds; the codec itself sends whatever size the
     * record holds.
     */
    public static final int SIZE = 50;

    public static final Type<FalloutMapPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("goingnuclear", "fallout_map"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FalloutMapPayload> CODEC = StreamCodec.of((buf, p) -> {
        buf.writeInt(p.cellX0);
        buf.writeInt(p.cellZ0);
        buf.writeInt(p.size);
        // Values carry no count of their own, because the reader derives size*size from the size
        // just written. The array must therefore hold exactly size² entries, or every later field
        // is misread.
        for (float v : p.values) buf.writeFloat(v);
        buf.writeFloat(p.windX);
        buf.writeFloat(p.windZ);
        buf.writeDouble(p.playerX);
        buf.writeDouble(p.playerZ);
        // Sources need an explicit count because their number varies; each one is a BlockPos
        // packed with asLong.
        buf.writeInt(p.sources.length);
        for (long l : p.sources) buf.writeLong(l);
    }, buf -> {
        int x0 = buf.readInt();
        int z0 = buf.readInt();
        int size = buf.readInt();
        float[] values = new float[size * size];
        for (int i = 0; i < values.length; i++) values[i] = buf.readFloat();
        float wx = buf.readFloat();
        float wz = buf.readFloat();
        double px = buf.readDouble();
        double pz = buf.readDouble();
        long[] src = new long[buf.readInt()];
        for (int i = 0; i < src.length; i++) src[i] = buf.readLong();
        return new FalloutMapPayload(x0, z0, size, values, wx, wz, px, pz, src);
    });

    /** Snapshots the {@link #SIZE}² grid centred on the player's 20-block cell. */
    public static FalloutMapPayload of(ServerPlayer player) {
        Fallout fallout = Fallout.get(player.serverLevel());
        // floorDiv rounds toward negative infinity, so negative coordinates land in the right
        // cell. With 20-block cells, block X −1 is cell −1, where plain division would give 0.
        int cx = Math.floorDiv(player.getBlockX(), Fallout.CELL);
        int cz = Math.floorDiv(player.getBlockZ(), Fallout.CELL);
        // Subtracting SIZE/2 puts the player's cell at index 25 of 50 on each axis, one past the
        // middle because the width is even. For example, player cell 10 gives x0 = −15, so the
        // window covers cells −15 to 34.
        int x0 = cx - SIZE / 2;
        int z0 = cz - SIZE / 2;
        float[] values = new float[SIZE * SIZE];
        for (int j = 0; j < SIZE; j++) {
            // Row j steps along +Z and column i along +X, filling the [j*size+i] layout the
            // receiver expects.
            for (int i = 0; i < SIZE; i++) values[j * SIZE + i] = fallout.cell(x0 + i, z0 + j);
        }
        long[] src = fallout.sources().stream().mapToLong(BlockPos::asLong).toArray();
        return new FalloutMapPayload(x0, z0, SIZE, values, fallout.windX(), fallout.windZ(),
                player.getX(), player.getZ(), src);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
