package com.example.goingnuclear.sim.engine;

/**
 * Saturation line of water (IAPWS-IF97, region 4). Temperatures are kelvin and pressures bar.
 */
final class Steam {
    /**
     * N[i] holds the standard's n(i+1), so n9 and n10 are N[8] and N[9].
     */
    private static final double[] N = {
        0.11670521452767e4, -0.72421316703206e6, -0.17073846940092e2, 0.12020824702470e5,
        -0.32325550322333e7, 0.14915108613530e2, -0.48232657361591e4, 0.40511340542057e6,
        -0.23855557567849, 0.65017534844798e3};
    // The equations hold from the triple point to the critical point. Accidents push the primary
    // beyond both, so inputs are clamped there instead of giving NaN.
    private static final double T_MIN = 273.16, T_MAX = 647.096;
    private static final double P_MIN = 0.00611213, P_MAX = 220.64;

    private Steam() {
    }

    static double satTemp(double bar) {
        // The equations work in MPa. Above 220.64 bar this returns the critical temperature.
        double mpa = Math.max(P_MIN, Math.min(P_MAX, bar)) / 10.0;
        double b = Math.pow(mpa, 0.25);
        double e = b * b + N[2] * b + N[5];
        double f = N[0] * b * b + N[3] * b + N[6];
        double g = N[1] * b * b + N[4] * b + N[7];
        double d = 2 * g / (-f - Math.sqrt(f * f - 4 * e * g));
        return (N[9] + d - Math.sqrt((N[9] + d) * (N[9] + d) - 4 * (N[8] + N[9] * d))) / 2;
    }

    static double satPressure(double kelvin) {
        double t = Math.max(T_MIN, Math.min(T_MAX, kelvin));
        double th = t + N[8] / (t - N[9]);
        double a = th * th + N[0] * th + N[1];
        double b = N[2] * th * th + N[3] * th + N[4];
        double c = N[5] * th * th + N[6] * th + N[7];
        // ×10 turns MPa back into bar.
        return 10.0 * Math.pow(2 * c / (-b + Math.sqrt(b * b - 4 * a * c)), 4);
    }
}
