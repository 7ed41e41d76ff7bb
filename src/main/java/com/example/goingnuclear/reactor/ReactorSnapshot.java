/*
 * Holds a reactor's full status in one record, plus a fixed extended float array, for sending over
 * the network through CODEC. write and read must handle the same fields in the same order and with
 * the same encodings; any change to one without the other shifts every field after it. NONE
 * supplies the defaults for a reactor with no link.
 */
package com.example.goingnuclear.reactor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Network snapshot of a reactor's status.
 */
public record ReactorSnapshot(
        boolean linked,
        boolean assembled,
        ReactorState state,
        boolean scram,
        boolean venting,
        float temperature,
        float pressure,
        float power,
        float decayHeat,
        float xenon,
        float radiation,
        int insertion,
        int fuel,
        int fuelMax,
        int coolant,
        int coolantMax,
        int waste,
        int wasteMax,
        float kEff,
        float flux,
        float enrichment,
        float poison,
        float flow,
        float containment,
        float hydrogen,
        float fuelDamage,
        int channels,
        int rods,
        int graphite,
        boolean pump,
        boolean manualValve,
        /** Extended payload of EXT floats; shorter arrays are padded with zeros when written. */
        float[] ext) {

    /** Floats in the extended payload. */
    public static final int EXT = 144;

    /** Default snapshot for an unlinked reactor. */
    public static final ReactorSnapshot NONE = new ReactorSnapshot(
            false, false, ReactorState.COLD, false, false,
            ReactorControllerBlockEntity.AMBIENT, 0, 0, 0, 0, 0, 100,
            0, ReactorControllerBlockEntity.FUEL_CAPACITY, 0, 1000, 0, ReactorControllerBlockEntity.WASTE_CAPACITY,
            0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, true, false, new float[EXT]);

    /**
     * StreamCodec.of takes the encoder first and the decoder second.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReactorSnapshot> CODEC =
            StreamCodec.of(ReactorSnapshot::write, ReactorSnapshot::read);

    private static void write(RegistryFriendlyByteBuf buf, ReactorSnapshot s) {
        buf.writeBoolean(s.linked);
        buf.writeBoolean(s.assembled);
        // The state travels as its ordinal; read clamps it with byOrdinal, so reordering the
        // ReactorState constants changes what each number means.
        buf.writeVarInt(s.state.ordinal());
        buf.writeBoolean(s.scram);
        buf.writeBoolean(s.venting);
        buf.writeFloat(s.temperature);
        buf.writeFloat(s.pressure);
        buf.writeFloat(s.power);
        buf.writeFloat(s.decayHeat);
        buf.writeFloat(s.xenon);
        buf.writeFloat(s.radiation);
        // Counts are written as VarInts, where small non-negative values take fewer bytes and
        // negative values take five.
        buf.writeVarInt(s.insertion);
        buf.writeVarInt(s.fuel);
        buf.writeVarInt(s.fuelMax);
        buf.writeVarInt(s.coolant);
        buf.writeVarInt(s.coolantMax);
        buf.writeVarInt(s.waste);
        buf.writeVarInt(s.wasteMax);
        buf.writeFloat(s.kEff);
        buf.writeFloat(s.flux);
        buf.writeFloat(s.enrichment);
        buf.writeFloat(s.poison);
        buf.writeFloat(s.flow);
        buf.writeFloat(s.containment);
        buf.writeFloat(s.hydrogen);
        buf.writeFloat(s.fuelDamage);
        buf.writeVarInt(s.channels);
        buf.writeVarInt(s.rods);
        buf.writeVarInt(s.graphite);
        buf.writeBoolean(s.pump);
        buf.writeBoolean(s.manualValve);
        // Extended payload: fixed-size, no length prefix needed.
        for (int i = 0; i < EXT; i++) {
            // Arrays longer than EXT are cut to 144 entries, and shorter ones are padded with
            // zeros.
            buf.writeFloat(i < s.ext.length ? s.ext[i] : 0f);
        }
    }

    private static ReactorSnapshot read(RegistryFriendlyByteBuf buf) {
        boolean linked = buf.readBoolean();
        boolean assembled = buf.readBoolean();
        ReactorState state = ReactorState.byOrdinal(buf.readVarInt());
        boolean scram = buf.readBoolean();
        boolean venting = buf.readBoolean();
        float temperature = buf.readFloat();
        float pressure = buf.readFloat();
        float power = buf.readFloat();
        float decay = buf.readFloat();
        float xenon = buf.readFloat();
        float rad = buf.readFloat();
        int insertion = buf.readVarInt();
        int fuel = buf.readVarInt();
        int fuelMax = buf.readVarInt();
        int coolant = buf.readVarInt();
        int coolantMax = buf.readVarInt();
        int waste = buf.readVarInt();
        int wasteMax = buf.readVarInt();
        float kEff = buf.readFloat();
        float flux = buf.readFloat();
        float enrichment = buf.readFloat();
        float poison = buf.readFloat();
        float flow = buf.readFloat();
        float containment = buf.readFloat();
        float hydrogen = buf.readFloat();
        float fuelDamage = buf.readFloat();
        int channels = buf.readVarInt();
        int rods = buf.readVarInt();
        int graphite = buf.readVarInt();
        boolean pump = buf.readBoolean();
        boolean manualValve = buf.readBoolean();
        // The reader always builds exactly EXT entries, so the received array is 144 long whatever
        // the sender held.
        float[] ext = new float[EXT];
        for (int i = 0; i < EXT; i++) {
            ext[i] = buf.readFloat();
        }
        // Arguments must follow the record's component order; decay and rad fill decayHeat and
        // radiation.
        return new ReactorSnapshot(linked, assembled, state, scram, venting,
                temperature, pressure, power, decay, xenon, rad, insertion,
                fuel, fuelMax, coolant, coolantMax, waste, wasteMax,
                kEff, flux, enrichment, poison, flow, containment,
                hydrogen, fuelDamage, channels, rods, graphite, pump,
                manualValve, ext);
    }
}
