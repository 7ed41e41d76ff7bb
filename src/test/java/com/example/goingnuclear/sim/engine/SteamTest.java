/*
 * Checks Steam's saturation curve in both directions, its clamping outside the curve, and that
 * SteamSystem trips the turbine and stops its flow once the condenser is lost.
 */
package com.example.goingnuclear.sim.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SteamTest {

    @Test
    void saturationTemperatureAndPressureAreInverse() {
        assertEquals(373.12, Steam.satTemp(1.01325), 0.01);
        assertEquals(558.98, Steam.satTemp(70), 0.01);
        assertEquals(617.94, Steam.satTemp(155), 0.01);
        assertEquals(85.88, Steam.satPressure(573.15), 0.01);
        // Pressure steps by a factor of 1.7 from 0.1 bar to about 220, and satPressure must undo
        // satTemp to a relative 1e-6.
        for (double bar = 0.1; bar < 220; bar *= 1.7) {
            assertEquals(bar, Steam.satPressure(Steam.satTemp(bar)), 1e-6 * bar);
        }
    }

    @Test
    void accidentStatesBeyondTheCurveAreClamped() {
        for (double bar = 0; bar <= 300; bar += 5) assertTrue(Double.isFinite(Steam.satTemp(bar)));
        for (double k = 250; k <= 2500; k += 25) assertTrue(Double.isFinite(Steam.satPressure(k)));
        // Past the curve, results hold at water's critical point: 220.64 bar and 647.096 K.
        assertEquals(220.64, Steam.satPressure(2000), 0.01);
        assertEquals(647.096, Steam.satTemp(300), 0.001);
    }

    @Test
    void losingTheCondenserTripsTheTurbineEvenWithACPower() {
        SteamSystem s = new SteamSystem(PlantConfig.standard());
        s.setCondenserAvailable(false);
        s.step(0.25, 580, 1, true, true, false, false);
        assertTrue(s.turbineTripped());
        assertEquals(0, s.turbineFlow());
    }
}
