/*
 * Runs PlantSim end to end in DRIVEN mode, with the test supplying coolant flow, heat sink, vessel
 * fill and primary pressure before every step. fresh builds a cold plant with config overrides and
 * a fixed seed. startHot brings it to exact criticality at a chosen power. step works out the
 * pressure and advances the plant by DT. The tests check trips and resets, scram and decay heat,
 * growth at the inhour period, xenon after shutdown, a save and load that replays identically, and
 * that reading the plant leaves its course unchanged.
 */
package com.example.goingnuclear.sim.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// Drives the plant the way the reactor controller does: config overrides, DRIVEN mode, the
// controller's hot start with its rod rounding and boron trim, and the controller's pressure.
class PlantSimTest {
    /**
     * Each step is a quarter second of real time; physics time runs faster by cfg.timeCompression,
     * as the xenon test shows.
     */
    private static final double DT = 0.25;

    /**
     * fuelK is the fuel temperature in kelvin, and the coolant is set 80 K below it but never
     * under 300 K; insertion is in percent, and 99 or more also puts the shutdown bank fully in.
     */
    private static PlantSim fresh(double fuelK, int insertion) {
        PlantConfig cfg = PlantConfig.standard();
        cfg.tripLowFlow = 0.45;
        cfg.seed = 123456789L;
        PlantSim m = new PlantSim(cfg);
        m.setMode(PlantSim.Mode.DRIVEN);
        m.core.setTemperaturesInstant(fuelK, Math.max(300, fuelK - 80));
        m.core.setRodsInstant(insertion / 100.0, insertion >= 99 ? 1 : 0);
        m.core.setScram(false);
        // The Reactor Creator's plant: full rod coverage, 4 % fuel and eight graphite blocks.
        m.cfg.regulatingRodWorth = 12.0 * (1 - Math.exp(-1.4 * 4 / 3.0)) / (1 - Math.exp(-1.4));
        m.core.setEnrichment(4.0);
        m.core.setBonusReactivity(1.2);
        return m;
    }

    // The controller's startHot, returning the rod insertion it settles on.
    private static int startHot(PlantSim m, double p0) {
        // startAtPower leaves the regulating rod wherever it found criticality. The rod is then
        // rounded to a whole percent, say 0.437 to 44, and the reactivity left by the rounding is
        // cancelled by moving boron by -rest / boronWorthPerPpm, so the test below finds exactly 0
        // $.
        m.startAtPower(p0);
        int insertion = (int) Math.round(m.core.rodRegulating() * 100);
        m.core.setRodsInstant(insertion / 100.0, 0);
        double rest = m.core.reactivityWithRods(insertion / 100.0, 0);
        m.core.setBoronNow(m.core.boronPpm() - rest / m.cfg.boronWorthPerPpm);
        // The targets equal the set positions, so the rods have nothing to drive toward once
        // stepping begins.
        m.setRodTargets(insertion / 100.0, insertion >= 99 ? 1 : 0);
        return insertion;
    }

    private static PlantSim hot(double p0) {
        PlantSim m = fresh(20 + 273.15, 100);
        startHot(m, p0);
        return m;
    }

    // One controller step: pressure from the outlet temperature and the vessel fill, then step.
    private static double step(PlantSim m, double flow, double sink, double fill, double extraBar) {
        PlantConfig cfg = m.cfg;
        double outlet = m.core.outletTemp();
        // heatUp runs from 0 at an outlet of 300 K to 1 at the rated inlet temperature, clamped.
        // The pressure climbs from 1 bar toward ratedPressure with its square and adds
        // swellBarPerKelvin for each kelvin above ratedCoolantTemp + 18. It is scaled down to 40 %
        // for an empty vessel, and extraBar is then added on top.
        double heatUp = Math.max(0, Math.min(1, (outlet - 300.0) / (cfg.inletTemp - 300.0)));
        double p = (1 + (cfg.ratedPressure - 1) * heatUp * heatUp
            + cfg.swellBarPerKelvin * Math.max(0, outlet - (cfg.ratedCoolantTemp + 18))) * (0.4 + 0.6 * fill) + extraBar;
        m.setDriven(flow, sink, fill, p);
        m.step(DT);
        return p;
    }

    private static void run(PlantSim m, int steps) {
        // Full flow, sink and fill, and no extra pressure.
        for (int i = 0; i < steps; i++) step(m, 1, 1, 1, 0);
    }

    @Test
    void hotStartIsExactlyCriticalAndRunsWithoutTrips() {
        PlantSim m = fresh(20 + 273.15, 100);
        int insertion = startHot(m, 0.05);
        PlantSnapshot s = m.snapshot();
        assertTrue(insertion < 99, "the shutdown bank must stay out");
        // The rounding and the boron trim leave exactly 0 $, so the period is not finite.
        assertEquals(0, s.reactivityDollars(), 1e-6);
        assertFalse(Double.isFinite(s.periodSeconds()));
        assertTrue(s.boronPpm() >= 0);
        assertFalse(s.tripped());
        assertTrue(s.meanFuelK() - 273.15 >= 250, "the controller calls a core under 250 °C cold");
        m.setProtectionEnabled(true);
        // Sixty seconds of real time with protection on; a period between 0 and 10 s would count
        // as too short.
        for (int i = 0; i < 240; i++) {
            step(m, 1, 1, 1, 0);
            s = m.snapshot();
            assertFalse(s.tripped(), "tripped at step " + i);
            assertFalse(s.periodSeconds() > 0 && s.periodSeconds() < 10, "short period at step " + i);
        }
        assertEquals(0.05, s.power(), 0.002);
    }

    @Test
    void coldIdlePlantHasNoStandingTrip() {
        // Empty vessel with no flow, and a filled one with the pump running: neither may hold a
        // trip, or the controller could never clear its scram.
        for (double fill : new double[]{0, 1}) {
            PlantSim m = fresh(20 + 273.15, 100);
            m.setProtectionEnabled(true);
            m.resetTrip();
            // Flow and fill both follow fill, with no heat sink, for 10 s.
            for (int i = 0; i < 40; i++) step(m, fill, 0, fill, 0);
            PlantSnapshot s = m.snapshot();
            assertEquals(0, s.tripMask(), "fill " + fill);
            assertTrue(s.power() < 1e-5);
            assertTrue(s.reactivityDollars() < -5, "full rods hold a cold, clean core");
        }
    }

    @Test
    void ratedPowerSitsInsideTheControllersLimits() {
        PlantSim m = hot(1.0);
        m.setProtectionEnabled(true);
        ReactorPhysics.History h = new ReactorPhysics.History();
        double p = 0;
        for (int i = 0; i < 80; i++) {
            p = step(m, 1, 1, 1, 0);
            // h follows the power over physics time for analyze to use.
            h.step(DT, m.core.power(), m.cfg.timeCompression);
        }
        PlantSnapshot s = m.snapshot();
        PhysicsReadout r = ReactorPhysics.analyze(m, s, h);
        assertFalse(s.tripped());
        assertEquals(1.0, s.thermalPower(), 0.02);
        // At full heat-up and fill the pressure is about ratedPressure, which must come out at 155
        // bar.
        assertEquals(155, p, 1);
        double fuelC = s.meanFuelK() - 273.15;
        assertTrue(fuelC > 500 && fuelC < 650, "mean fuel " + fuelC);
        assertTrue(s.minDnbr() >= 1.3 && r.subcooling() > 15 && r.qLinMax() < 40);
        assertEquals(0.065, s.decayHeat(), 0.005);
        assertEquals(1.0, m.core.meanXenon(), 0.03);
        assertEquals(0, m.boilOffRate());
        // The calorimetric heat balance must match the thermal power to within 5 %.
        assertEquals(r.thermalMW(), r.qCalorimetric(), 0.05 * r.thermalMW());
        assertTrue(r.alphaDoppler() < 0 && r.alphaModerator() < 0 && r.sdm() < -3);
        assertTrue(r.ecp() > 0 && r.ecp() < 1);
        assertTrue(r.wayWigner() < 0, "running");
    }

    @Test
    void scramShutsTheCoreDownAndDecayHeatCarriesOn() {
        PlantSim m = hot(1.0);
        run(m, 8);
        ReactorPhysics.History h = new ReactorPhysics.History();
        h.step(DT, 1.0, 3.6e6 / DT);   // a thousand hours at power
        for (int i = 0; i < 240; i++) {
            // The trip is applied again before each of the 240 steps (60 s).
            m.manualTrip();
            step(m, 1, 1, 1, 0);
            h.step(DT, m.core.power(), m.cfg.timeCompression);
        }
        PlantSnapshot s = m.snapshot();
        assertTrue(s.tripped() && s.rodRegulating() == 1 && s.rodShutdown() == 1);
        assertTrue(s.reactivityDollars() < -10);
        assertTrue(s.power() < 0.005, "power " + s.power());
        assertTrue(s.thermalPower() > 3 * s.power(), "decay heat now carries the heat");
        assertTrue(s.decayHeat() > 0.005 && s.decayHeat() < 0.03);
        PhysicsReadout r = ReactorPhysics.analyze(m, s, h);
        assertFalse(h.running);
        // Only rough agreement is asked for: half the decay heat either way.
        assertEquals(s.decayHeat(), r.wayWigner(), 0.5 * s.decayHeat(), "model and Way-Wigner agree roughly");
        // The reset clears the latch, and the rods follow their targets again.
        m.resetTrip();
        run(m, 8);
        assertFalse(m.snapshot().tripped());
        assertTrue(m.snapshot().rodShutdown() < 1);
    }

    @Test
    void protectionTripsOnItsSetpointsUnlessSwitchedOff() {
        // Pressure high, two out of four well past 166 bar.
        PlantSim m = hot(1.0);
        m.setProtectionEnabled(true);
        // 20 bar on top of about 155 puts the pressure near 175; bit 1 of the mask is the
        // high-pressure trip.
        step(m, 1, 1, 1, 20);
        step(m, 1, 1, 1, 20);
        assertEquals(1 << 1, m.snapshot().tripMask() & (1 << 1));
        // Switched off, only the manual trip remains.
        m = hot(1.0);
        m.setProtectionEnabled(false);
        // No flow and 20 extra bar for 2 s, and yet with protection off nothing trips.
        for (int i = 0; i < 8; i++) step(m, 0, 1, 1, 20);
        assertFalse(m.snapshot().tripped());
        m.manualTrip();
        // Bit 9 is the manual trip, and it is the only bit set.
        assertEquals(1 << 9, m.snapshot().tripMask());
        // Pump off at power: low flow.
        m = hot(1.0);
        m.setProtectionEnabled(true);
        step(m, 0, 1, 1, 0);
        step(m, 0, 1, 1, 0);
        // Bit 3 is the low-flow trip.
        assertEquals(1 << 3, m.snapshot().tripMask() & (1 << 3));
        // A reset with the pump still off trips again on the next step.
        m.resetTrip();
        step(m, 0, 1, 1, 0);
        assertTrue(m.snapshot().tripped());
        // Steam with nowhere to go: the primary heats up and trips within seconds.
        m = hot(1.0);
        m.setProtectionEnabled(true);
        int i = 0;
        while (!m.snapshot().tripped() && i++ < 80) step(m, 1, 0, 1, 0);
        // Steps are counted up to 80, and the trip must come within 40 of them, 10 s.
        assertTrue(m.snapshot().tripped() && i < 40, "tripped after " + i + " steps");
    }

    @Test
    void kineticsGrowAtTheInhourPeriod() {
        // A low-power core given about +0.1 $ by the rods, where feedback barely counts.
        PlantSim m = hot(1e-3);
        m.setProtectionEnabled(false);
        // Bisects the regulating rod position where the rods give 0.1 $; reactivity falls as the
        // rods go in, so a midpoint above 0.1 moves lo inward, and after 60 halvings lo sits just
        // on the +0.1 side.
        double lo = 0, hi = 1;
        for (int i = 0; i < 60; i++) {
            double mid = 0.5 * (lo + hi);
            if (m.core.reactivityWithRods(mid, 0) > 0.1) lo = mid; else hi = mid;
        }
        m.core.setRodsInstant(lo, 0);
        run(m, 400);
        double p1 = m.snapshot().power(), rho1 = m.snapshot().reactivityDollars();
        run(m, 400);
        double p2 = m.snapshot().power(), rho2 = m.snapshot().reactivityDollars();
        // The readings are 400 steps, 100 s, apart, so P = P0·e^(t/T) gives T = 100 / ln(p2/p1);
        // power tripling, for example, gives 100 / 1.099 ≈ 91 s.
        double measured = 100 / Math.log(p2 / p1);
        // The inhour period is taken at the mean reactivity of the two readings, with the core's
        // own generation time.
        double inhour = OperatorCalc.period(0.5 * (rho1 + rho2), m.cfg.beta, m.cfg.lambda, CoreModel.GEN_TIME);
        assertEquals(inhour, measured, 0.05 * inhour);
    }

    @Test
    void xenonPeaksAfterShutdownAsForecast() {
        PlantSim m = hot(1.0);
        PhysicsReadout r = ReactorPhysics.analyze(m, m.snapshot(), new ReactorPhysics.History());
        assertTrue(r.xenonPeakHours() > 6 && r.xenonPeakHours() < 10, "peak at " + r.xenonPeakHours() + " h");
        // Worths are negative, as the tolerance 0.03 × -peakWorth shows, so the peak must be more
        // than 1.5 times deeper than the curve's first point.
        assertTrue(r.xenonPeakWorth() < 1.5 * r.xenonCurve()[0]);
        m.manualTrip();
        // Physics hours pass at DT * timeCompression per step.
        int peakStep = (int) Math.round(r.xenonPeakHours() * 3600 / (DT * m.cfg.timeCompression));
        run(m, peakStep);
        PlantSnapshot atPeak = m.snapshot();
        assertEquals(r.xenonPeakWorth(), atPeak.xenonWorth(), 0.03 * -r.xenonPeakWorth());
        run(m, peakStep);
        // Past the peak the worth climbs back toward zero.
        assertTrue(m.snapshot().xenonWorth() > atPeak.xenonWorth(), "xenon decays after the peak");
    }

    @Test
    void savedPlantGoesOnTheSameWay() {
        PlantSim a = hot(0.05);
        a.setProtectionEnabled(true);
        a.setRodTargets(0.35, 0);
        run(a, 60);
        // b starts from a different temperature and rod state, so only the loaded array can make
        // it match a.
        PlantSim b = fresh(600, 40);
        b.load(a.save());
        for (int i = 0; i < 200; i++) {
            step(a, 1, 0.9, 0.95, 0);
            step(b, 1, 0.9, 0.95, 0);
        }
        assertEquals(a.snapshot(), b.snapshot());
        // A list of another layout is left unread.
        PlantSim c = fresh(600, 40);
        PlantSnapshot before = c.snapshot();
        c.load(new double[3]);
        assertEquals(before, c.snapshot());
    }

    @Test
    void readingThePlantChangesNothing() {
        PlantSim a = hot(0.05), b = hot(0.05);
        a.setRodTargets(0.3, 0);
        b.setRodTargets(0.3, 0);
        ReactorPhysics.History h = new ReactorPhysics.History();
        for (int i = 0; i < 100; i++) {
            PlantSnapshot s = a.snapshot();
            ReactorPhysics.analyze(a, s, h);
            double last = Double.POSITIVE_INFINITY;
            for (int k = 0; k <= 10; k++) {
                double rho = a.core.reactivityWithRods(k / 10.0, s.rodShutdown());
                assertTrue(rho <= last, "the rod table falls as the rods go in");
                last = rho;
            }
            // With the current rod positions, the rod table must give the snapshot's reactivity to
            // within 1e-12.
            assertEquals(s.reactivityDollars(), a.core.reactivityWithRods(s.rodRegulating(), s.rodShutdown()), 1e-12);
            // shape and fuelTemps are called for nothing but their effects; b is never read in
            // this way, so any change they made to a would show in the final comparison.
            a.core.shape();
            a.core.fuelTemps();
            step(a, 1, 1, 1, 0);
            step(b, 1, 1, 1, 0);
        }
        assertEquals(b.snapshot(), a.snapshot());
    }
}
