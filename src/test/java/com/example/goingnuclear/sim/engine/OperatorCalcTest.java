/*
 * Checks OperatorCalc's operator aids on the standard plant config: the inhour period and its
 * inverse, decay heat, table interpolation and clamping, restart margin, k-effective, and steam
 * and turbine counts.
 */
package com.example.goingnuclear.sim.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OperatorCalcTest {
    private static final PlantConfig CFG = PlantConfig.standard();

    /**
     * Reactivity is in dollars, with the standard delayed groups and a generation time of 2e-5 s.
     */
    private static double period(double rho) {
        return OperatorCalc.period(rho, CFG.beta, CFG.lambda, 2e-5);
    }

    @Test
    void inhourPeriodAndItsInverseAgree() {
        assertEquals(98.6, period(0.1), 0.5);
        assertEquals(5.73, period(0.5), 0.05);
        // Negative reactivity gives a negative period, and the fall is slower than the rise: -0.1
        // $ gives -172 s against 98.6 s for +0.1 $.
        assertEquals(-172.0, period(-0.1), 0.5);
        // However deep the shutdown, the power falls no faster than the longest-lived group.
        assertEquals(-83.9, period(-1), 0.5);
        assertTrue(period(-50) < -1 / CFG.lambda[0]);
        assertEquals(Double.POSITIVE_INFINITY, period(0));
        // The round trip must give back each reactivity, for both signs and at 1.5 $, above prompt
        // critical.
        for (double rho : new double[]{0.05, 0.2, 0.5, 1.5, -0.3, -5}) {
            assertEquals(rho, OperatorCalc.maxReactivityForPeriod(period(rho), CFG.beta, CFG.lambda, 2e-5), 1e-9);
        }
        assertEquals(0.40, OperatorCalc.maxReactivityForPeriod(10, CFG.beta, CFG.lambda, 2e-5), 0.01);
    }

    @Test
    void decayHeatFollowsWayWigner() {
        assertEquals(0.0041, OperatorCalc.decayHeat(8, 1e6), 1e-4);
        assertEquals(0.0060, OperatorCalc.decayHeat(8, 3e7), 1e-4);
        // More time in the second argument raises the heat and more in the first lowers it; with
        // both times at zero the heat is 0.
        assertEquals(0, OperatorCalc.decayHeat(0, 0));
        assertTrue(OperatorCalc.decayHeat(0, 1e6) > OperatorCalc.decayHeat(1, 1e6));
    }

    @Test
    void tablesInterpolateAndClamp() {
        float[] ext = new float[20];
        for (int i = 0; i < 11; i++) ext[5 + i] = 10 - i;
        // The table is entries 5 to 15, falling from 10 to 0; position 0.25 of 11 entries is index
        // 2.5, halfway between 8 and 7, which gives 7.5, and 1.5 clamps to the last entry, 0.
        assertEquals(7.5, OperatorCalc.reactivityAtRods(ext, 5, 11, 0.25), 1e-6);
        assertEquals(0, OperatorCalc.reactivityAtRods(ext, 5, 11, 1.5), 1e-6);
        // Time is clamped as well: -3 reads the first entry, 10, and 24 of 48 reads the middle
        // entry, 5.
        assertEquals(10, OperatorCalc.xenonAfter(ext, 5, 11, -3, 48), 1e-6);
        assertEquals(5, OperatorCalc.xenonAfter(ext, 5, 11, 24, 48), 1e-6);
        // Xenon building up from -2 $ to -3 $ takes a dollar off the rods-out margin.
        assertEquals(0.5, OperatorCalc.restartMargin(1.5, -2, -3), 1e-12);
        // 0.5 $ times beta 0.0065 is 0.00325, and k = 1 / (1 - 0.00325) ≈ 1.00326.
        assertEquals(1.00326, OperatorCalc.kEff(0.5, 0.0065), 1e-5);
        double steam = OperatorCalc.steamAt(1.0, 14400, 2.0);
        assertEquals(28800, steam);
        // 28800 over 2400 per turbine is exactly 12; one unit more needs 13, so the count rounds
        // up, and no steam needs no turbines.
        assertEquals(12, OperatorCalc.turbinesFor(steam, 2400));
        assertEquals(13, OperatorCalc.turbinesFor(steam + 1, 2400));
        assertEquals(0, OperatorCalc.turbinesFor(0, 2400));
    }
}
