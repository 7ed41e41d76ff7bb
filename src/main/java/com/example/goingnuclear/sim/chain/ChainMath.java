package com.example.goingnuclear.sim.chain;

/**
 * Small formulas of the steam chain, shared by the reactor controller, the turbines and the
 * condensing tanks.
 */
public final class ChainMath {

    private ChainMath() {
    }

    public static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    // Share of the core's heat that the chain carries away. The first argument is heat already:
    // the controller reports its steam divided by the steam it makes per unit of heat, so at full
    // power it equals steamAtFull. A core that makes no heat has a sink only if something draws.
    public static double heatSink(double chainHeatPerSec, double steamAtFull, double thermalPower) {
        double made = steamAtFull * thermalPower;
        // The negated test also sends NaN and negative heat here, not only zero, so the ratio
        // below never divides by a vanishing amount.
        if (!(made > 1e-9)) return chainHeatPerSec > 0 ? 1 : 0;
        return clamp(chainHeatPerSec / made, 0, 1);
    }

    // Bar that a filling steam side adds to the primary. It rises late, with the square of the
    // fill, so a chain that keeps up adds almost nothing and a full one adds all of fullBar.
    public static double backPressureBar(double steamFill, double fullBar) {
        double f = clamp(steamFill, 0, 1);
        return fullBar * f * f;
    }

    // 0 at 100 °C, where boiling starts, and 1 at the reference; the caller caps it at 1.
    public static double temperatureFactor(double hotLegC, double referenceC) {
        // Nothing is clamped here: below 100 °C the result is negative, and a reference of exactly
        // 100 °C divides by zero. For example, 200 °C against a 300 °C reference gives 0.5.
        return (hotLegC - 100.0) / (referenceC - 100.0);
    }

    // First-order lag: after tau seconds the load has covered 63 % of the way to the target.
    public static double turbineLag(double load, double target, double tau, double dt) {
        if (tau <= 0) return target;
        return target + (load - target) * Math.exp(-dt / tau);
    }

    // Without steam the rotor runs down toward rest with the same time constant.
    public static double turbineCoast(double load, double tau, double dt) {
        if (tau <= 0) return 0;
        return load * Math.exp(-dt / tau);
    }

    // Passive condensation of an unheated vessel in mB/s. The base rate scales with the vessel's
    // surface, volume^(2/3), so one block gives base; each touching ice block adds perIce.
    public static double condenseRate(int volumeBlocks, int ice, int basePerSecond, int perIcePerSecond) {
        // For example, eight blocks give 8^(2/3) = 4 times the base rate, and negative counts add
        // nothing.
        return basePerSecond * Math.pow(Math.max(0, volumeBlocks), 2.0 / 3.0) + perIcePerSecond * Math.max(0, ice);
    }
}
