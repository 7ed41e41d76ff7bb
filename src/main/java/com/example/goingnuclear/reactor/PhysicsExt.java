/*
 * Fixed float slots, from 48 up to END, that carry a PhysicsReadout in the plant sync buffer.
 * write copies each readout value into its named slot and passes every double through f, so no NaN
 * or infinity enters the buffer. Boolean values are stored as 1 or 0, and array readouts fill
 * consecutive runs of slots. Readers of the buffer must use the same constants to decode it.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.sim.engine.PhysicsReadout;

/**
 * Extended section of the plant sync buffer (indices {@code >= 48}). Values are clamped: NaN
 * becomes 0, infinities and out-of-range values become the float limits.
 */
public final class PhysicsExt {

    private PhysicsExt() {
    }

    // kinetics / shutdown margin
    public static final int RHO_PCM = 48;
    public static final int PERIOD = 49;
    public static final int SUR = 50;
    public static final int K_EFF = 51;
    public static final int MULT = 52;
    public static final int PROMPT = 53;
    public static final int SDM = 54;
    public static final int ECP = 55;

    // reactivity coefficients
    public static final int ALPHA_D = 56;
    public static final int ALPHA_M = 57;
    public static final int ALPHA_V = 58;
    public static final int ALPHA_B = 59;

    // delayed neutrons
    public static final int BETA = 60;
    public static final int GEN_TIME = 61;
    public static final int GROUPS = 62;           // 6 precursor-group values, 62..67

    // power / fuel / thermal
    public static final int MW_TH = 68;
    public static final int FISSION_RATE = 69;
    public static final int MOD_K = 70;
    public static final int SIGMA_BARN = 71;
    public static final int N235 = 72;
    public static final int SIGMA_F = 73;
    public static final int FLUX = 74;
    public static final int DENSITY = 75;
    public static final int MDOT = 76;
    public static final int CP = 77;
    public static final int Q_CAL = 78;
    public static final int T_SAT = 79;
    public static final int SUBCOOL = 80;
    public static final int Q_AVG = 81;
    public static final int Q_MAX = 82;
    public static final int F_Q = 83;
    public static final int PELLET = 84;

    // heat engine
    public static final int CARNOT = 85;
    public static final int ETA = 86;
    public static final int MW_E = 87;
    public static final int DECAY = 88;
    public static final int WAY_WIGNER = 89;
    public static final int SINCE = 90;

    // xenon / history
    public static final int OPERATING = 91;
    public static final int XE = 92;
    public static final int IODINE = 93;
    public static final int XE_EQ = 94;
    public static final int XE_PEAK_H = 95;
    public static final int XE_PEAK_WORTH = 96;
    public static final int DEAD_FROM = 97;
    public static final int DEAD_TO = 98;
    public static final int RESTART = 99;
    public static final int TIME_COMPRESSION = 100;
    /** Xenon curve samples, 101..132. */
    public static final int CURVE = 101;
    /**
     * Count of xenon curve slots; it fixes where ROD_TABLE starts, 101 + 32 = 133.
     */
    private static final int XENON_CURVE = 32;
    /** Rod table, 11 slots, 133..143. */
    public static final int ROD_TABLE = CURVE + XENON_CURVE;
    public static final int ROD_POINTS = 11;

    /**
     * One past the last slot: 133 + 11 = 144, the buffer length needed to hold every slot in this
     * class.
     */
    public static final int END = ROD_TABLE + ROD_POINTS;

    /**
     * Converts a double to a float that is always finite; for example 1e40 becomes Float.MAX_VALUE
     * and -1e40 becomes -Float.MAX_VALUE.
     */
    private static float f(double value) {
        // Math.max and Math.min pass NaN through, so NaN has to be caught before the clamp.
        if (Double.isNaN(value)) {
            return 0F;
        }
        if (value == Double.POSITIVE_INFINITY) {
            return Float.MAX_VALUE;
        }
        if (value == Double.NEGATIVE_INFINITY) {
            return -Float.MAX_VALUE;
        }
        return (float) Math.max(-Float.MAX_VALUE, Math.min(Float.MAX_VALUE, value));
    }

    /** Write the extended slots into a plant sync buffer using the NaN/inf/range clamp rule. */
    public static void write(float[] out, PhysicsReadout r) {
        // out must be long enough for index 132, the last slot written; a shorter array throws
        // ArrayIndexOutOfBoundsException part way through, after earlier slots are already
        // written.
        out[RHO_PCM] = f(r.rhoPcm());
        out[PERIOD] = f(r.period());
        out[SUR] = f(r.startupRate());
        out[K_EFF] = f(r.kEff());
        out[MULT] = f(r.multiplication());
        // A boolean needs no clamp, so it is stored directly as 1 or 0.
        out[PROMPT] = r.prompt() ? 1F : 0F;
        out[SDM] = f(r.sdm());
        out[ECP] = f(r.ecp());
        out[ALPHA_D] = f(r.alphaDoppler());
        out[ALPHA_M] = f(r.alphaModerator());
        out[ALPHA_V] = f(r.alphaVoid());
        out[ALPHA_B] = f(r.boronPcmPerPpm());
        out[BETA] = f(r.betaEff());
        out[GEN_TIME] = f(r.genTime());
        // Reads groups()[0..5]; a readout array with fewer than six entries throws.
        for (int g = 0; g < 6; g++) {
            out[GROUPS + g] = f(r.groups()[g]);
        }
        out[MW_TH] = f(r.thermalMW());
        out[FISSION_RATE] = f(r.fissionRate());
        out[MOD_K] = f(r.moderatorK());
        out[SIGMA_BARN] = f(r.sigmaFBarn());
        out[N235] = f(r.n235());
        out[SIGMA_F] = f(r.sigmaF());
        out[FLUX] = f(r.flux());
        out[DENSITY] = f(r.neutronDensity());
        out[MDOT] = f(r.massFlow());
        out[CP] = f(r.cp());
        out[Q_CAL] = f(r.qCalorimetric());
        // Converts kelvin to Celsius before clamping, so 558.15 K is stored as 285.0.
        out[T_SAT] = f(r.satTempK() - 273.15);
        out[SUBCOOL] = f(r.subcooling());
        out[Q_AVG] = f(r.qLinAvg());
        out[Q_MAX] = f(r.qLinMax());
        out[F_Q] = f(r.peaking());
        out[PELLET] = f(r.pelletRise());
        out[CARNOT] = f(r.carnot());
        out[ETA] = f(r.efficiency());
        out[MW_E] = f(r.electricMW());
        out[DECAY] = f(r.decayHeat());
        out[WAY_WIGNER] = f(r.wayWigner());
        out[SINCE] = f(r.sinceShutdown());
        out[OPERATING] = f(r.operatingSeconds());
        out[XE] = f(r.xenon());
        out[IODINE] = f(r.iodine());
        out[XE_EQ] = f(r.xenonEquilibrium());
        out[XE_PEAK_H] = f(r.xenonPeakHours());
        out[XE_PEAK_WORTH] = f(r.xenonPeakWorth());
        out[DEAD_FROM] = f(r.deadFromHours());
        out[DEAD_TO] = f(r.deadToHours());
        out[RESTART] = f(r.restartMargin());
        out[TIME_COMPRESSION] = f(r.timeCompression());
        // Reads exactly 32 samples from xenonCurve(), which must be at least that long; slots from
        // ROD_TABLE onward are not touched here.
        for (int i = 0; i < XENON_CURVE; i++) {
            out[CURVE + i] = f(r.xenonCurve()[i]);
        }
    }
}
