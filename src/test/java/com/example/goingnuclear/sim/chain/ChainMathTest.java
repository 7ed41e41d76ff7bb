/*
 * Checks ChainMath's curves with plain numbers: the heatSink fraction and its cap, the ends of
 * backPressureBar and temperatureFactor, turbine spin-up and coast-down, and condenseRate growing
 * with size and ice.
 */
package com.example.goingnuclear.sim.chain;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChainMathTest {

    @Test
    void heatSinkAndBackPressure() {
        assertEquals(1, ChainMath.heatSink(14400, 14400, 1.0), 1e-12);
        assertEquals(0.5, ChainMath.heatSink(3600, 14400, 0.5), 1e-12);
        // 20000 against a rating of 14400 still gives 1, so the fraction is capped.
        assertEquals(1, ChainMath.heatSink(20000, 14400, 1.0), 1e-12);
        double idle = ChainMath.heatSink(0, 14400, 0);
        assertTrue(idle >= 0 && idle <= 1);
        assertEquals(0, ChainMath.backPressureBar(0, 40));
        assertEquals(40, ChainMath.backPressureBar(1, 40));
        // Half of 1 gives under half of 40 bar, so the curve rises late rather than in a straight
        // line.
        assertTrue(ChainMath.backPressureBar(0.5, 40) < 20, "rises late");
        assertTrue(ChainMath.temperatureFactor(150, 150) >= 1);
        assertTrue(ChainMath.temperatureFactor(90, 150) <= 0);
    }

    @Test
    void turbineSpinsUpAndCoastsDown() {
        assertEquals(1 - Math.exp(-1), ChainMath.turbineLag(0, 1, 6, 6), 1e-12);
        // A zero third argument jumps straight to the target 0.7; in turbineCoast below, a zero
        // second argument drops straight to 0.
        assertEquals(0.7, ChainMath.turbineLag(0.2, 0.7, 0, 0.25));
        double coast = ChainMath.turbineCoast(0.8, 6, 0.25);
        assertTrue(coast < 0.8 && coast > 0.7);
        assertEquals(0, ChainMath.turbineCoast(0.8, 0, 0.25));
    }

    @Test
    void condensationGrowsWithSizeAndIce() {
        // Size 1 gives the base 20 plus 120 for each of the 2 ice: 260.
        assertEquals(20 + 2 * 120, ChainMath.condenseRate(1, 2, 20, 120), 1e-9);
        assertTrue(ChainMath.condenseRate(27, 0, 20, 120) > ChainMath.condenseRate(8, 0, 20, 120));
        assertTrue(ChainMath.condenseRate(27, 1, 20, 120) > ChainMath.condenseRate(27, 0, 20, 120));
    }
}
