package com.example.goingnuclear.sim.engine;

/**
 * The operator's hand calculations, worked on the synced numbers: reactivity in dollars, times in
 * seconds unless named hours, powers as fractions of rated.
 */
public final class OperatorCalc {

    private OperatorCalc() {
    }

    // Reactivity at a regulating insertion (0..1), interpolated in the rod table of count points.
    public static double reactivityAtRods(float[] ext, int offset, int count, double insertion) {
        // The insertion is clamped to 0..1 before lookup.
        return table(ext, offset, count, Math.max(0, Math.min(1, insertion)));
    }

    // Stable period from the inhour equation, rho·Σβ = Λ/T + Σ βi/(1 + λi·T), with rho in
    // dollars. Zero reactivity never changes the power, so its period is infinite; a negative
    // reactivity gives the root that is slower than the longest-lived group, -1/λ.
    public static double period(double rhoDollars, double[] beta, double[] lambda, double genTime) {
        double rho = rhoDollars * sum(beta);
        // NaN also yields an infinite period.
        if (rho == 0 || Double.isNaN(rho)) return Double.POSITIVE_INFINITY;
        double lo, hi;
        if (rho > 0) {
            lo = 0;
            hi = 1;
            while (inhour(hi, beta, lambda, genTime) < rho) hi *= 2;
        } else {
            double slowest = Double.MAX_VALUE;
            for (double l : lambda) slowest = Math.min(slowest, l);
            // Just above -λmin the inhour sum falls without bound, so the negative root lies
            // between there and 0.
            lo = -slowest;
            hi = 0;
        }
        // The inhour sum rises with ω on both branches, so bisection finds the root.
        for (int i = 0; i < 200; i++) {
            double mid = 0.5 * (lo + hi);
            if (inhour(mid, beta, lambda, genTime) < rho) lo = mid; else hi = mid;
        }
        // After 200 halvings this returns 1/ω, which is negative for negative reactivity.
        return 1 / (0.5 * (lo + hi));
    }

    // The inverse of period(): the reactivity in dollars whose stable period is periodS.
    public static double maxReactivityForPeriod(double periodS, double[] beta, double[] lambda, double genTime) {
        return inhour(1 / periodS, beta, lambda, genTime) / sum(beta);
    }

    static double inhour(double omega, double[] beta, double[] lambda, double genTime) {
        double rho = omega * genTime;
        for (int i = 0; i < beta.length; i++) rho += beta[i] * omega / (omega + lambda[i]);
        return rho;
    }

    public static double kEff(double rhoDollars, double beta) {
        // For example, 1 $ at β = 0.0065 gives 1/0.9935 ≈ 1.0065.
        return 1 / (1 - rhoDollars * beta);
    }

    // Xenon reactivity after the given hours, from count samples spread evenly over spanHours.
    public static double xenonAfter(float[] ext, int offset, int count, double hours, double spanHours) {
        return table(ext, offset, count, Math.max(0, Math.min(1, hours / spanHours)));
    }

    // The rods-out reactivity now, less what xenon will have taken away by then.
    public static double restartMargin(double rodsOutDollars, double xeNow, double xeThen) {
        // The xenon worths are negative. For example, 2 $ rods-out with xenon going from -2.5 to
        // -3.5 leaves 1 $.
        return rodsOutDollars + (xeThen - xeNow);
    }

    // Way-Wigner decay heat as a fraction of the power before shutdown, after T seconds at power.
    // The first second is not resolved, so t is held at 1 s or more.
    public static double decayHeat(double hoursAfterShutdown, double operatingSeconds) {
        if (operatingSeconds <= 0) return 0;
        double t = Math.max(1, hoursAfterShutdown * 3600);
        return 0.0622 * (Math.pow(t, -0.2) - Math.pow(t + operatingSeconds, -0.2));
    }

    // Steam in mB/s at a power fraction: heat per second at full power times steam per heat.
    public static double steamAt(double powerFraction, double steamAtFull, double steamPerHeat) {
        return powerFraction * steamAtFull * steamPerHeat;
    }

    public static int turbinesFor(double steamMbPerS, int maxSteamPerTurbine) {
        if (steamMbPerS <= 0 || maxSteamPerTurbine <= 0) return 0;
        // The count rounds up: 2500 mB/s at 1000 per turbine needs 3.
        return (int) Math.ceil(steamMbPerS / maxSteamPerTurbine);
    }

    private static double table(float[] ext, int offset, int count, double frac) {
        double k = frac * (count - 1);
        // count must be at least 2. Capping the index at count - 2 lets frac = 1 use the last
        // segment at full weight. For example, count 11 and frac 0.35 fall halfway between entries
        // 3 and 4.
        int i = Math.min(count - 2, (int) Math.floor(k));
        return ext[offset + i] + (ext[offset + i + 1] - ext[offset + i]) * (k - i);
    }

    static double sum(double[] v) {
        double s = 0;
        for (double x : v) s += x;
        return s;
    }
}
