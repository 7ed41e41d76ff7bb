/*
 * Advances a lumped steam-generator model one step at a time. Each step turns primary temperature
 * and flow into heat removal and counts that as steam production. Turbine, dump and relief
 * outflows are subtracted to move secondary pressure, and main and auxiliary feed move the water
 * level. Setters latch control inputs such as load demand, condenser loss, isolation and turbine
 * trip in fields that the next step reads. save and load write and read the same twelve values in
 * a fixed order.
 */
package com.example.goingnuclear.sim.engine;

import java.util.List;

/**
 * Secondary side: steam generators fed by primary heat. Steam leaves through the turbine,
 * the steam dump (condenser permitting) or the relief valves; water enters through the main
 * feedwater (AC powered, condenser available, turbine running) or the auxiliary feedwater
 * (AC or DC powered, drawing on condensate storage).
 */
public final class SteamSystem {
    private final PlantConfig cfg;

    private double level = 0.5;   // secondary (steam-drum) water inventory, generator-normalized
    private double pressure;      // bar
    private double steamProduced; // generator-normalized boil-off
    private double turbineFlow;   // generator-normalized steam into the turbine
    private double dumpFlow;
    private double reliefFlow;
    private double qRemoved;      // instantaneous primary->secondary heat removal
    private boolean turbineTripped;
    private boolean condenserAvailable = true;
    private boolean mainFeedAvailable = true;
    private double loadDemand = 1.0;
    private double condensateStorage = 1.0;
    private double sgtrLeak;      // steam generator tube rupture, generator-normalized
    private boolean msivClosed;
    private double electric;

    private boolean afwRunning;
    private double ua;            // primary->secondary conductance

    public SteamSystem(PlantConfig cfg) {
        this.cfg = cfg;
        pressure = cfg.secondaryRatedBar;
        // Divides by the design primary-to-secondary temperature difference, so at rated
        // temperatures with full level and flow the removed heat equals cfg.steamGeneratorUA; the
        // floor of 1.0 keeps the divisor positive if that difference is zero or negative.
        ua = cfg.steamGeneratorUA / Math.max(1.0,
                0.5 * (cfg.ratedCoolantTemp + 13.0 + cfg.inletTemp) - Steam.satTemp(cfg.secondaryRatedBar));
    }

    /** Advances the steam plant one step with problem-time dt. */
    public void step(double dt, double tAvgPrimary, double flowPrimary,
                     boolean acPower, boolean dcPower, boolean tdafwSignal, boolean tripSignal) {
        // Uses the configured time compression for the level integration.
        step(dt, tAvgPrimary, flowPrimary, acPower, dcPower, tdafwSignal, tripSignal, cfg.timeCompression);
    }

    public void step(double dt, double tAvgPrimary, double flowPrimary,
                     boolean acPower, boolean dcPower, boolean tdafwSignal, boolean tripSignal,
                     double compression) {
        double tSat = Steam.satTemp(pressure);
        // Heat transfer falls linearly with level below 0.3 (level 0.15 halves it) and with
        // primary flow below 0.3, but the flow factor never goes under 0.05, so some heat still
        // moves at zero primary flow; the floor at zero keeps the secondary from heating the
        // primary.
        double levFactor = clamp(level / 0.3, 0, 1);      // generator-normalized
        double flowFactor = clamp(flowPrimary / 0.3, 0.05, 1);
        qRemoved = Math.max(0.0, ua * (tAvgPrimary - tSat) * levFactor * flowFactor);
        steamProduced = qRemoved;

        if (tripSignal) turbineTripped = true;
        if (!condenserAvailable) turbineTripped = true; // loss of condenser vacuum
        if (loadDemand <= 0 && !turbineTripped) turbineFlow = 0;

        // Outflows scale with the square root of pressure over rated pressure; the dump opens
        // linearly from 3 to 9 bar above rated pressure, the relief valves over the 6 bar above
        // secondaryReliefBar, and relief is not blocked by a closed MSIV.
        double pRatio = Math.sqrt(Math.max(0, pressure) / cfg.secondaryRatedBar);
        turbineFlow = (turbineTripped || msivClosed) ? 0 : clamp(loadDemand, 0, 1.1) * pRatio;
        double dumpOpen = (!condenserAvailable || msivClosed) ? 0
                : clamp((pressure - (cfg.secondaryRatedBar + 3.0)) / 6.0, 0, 1);
        dumpFlow = dumpOpen * cfg.steamDumpFraction * pRatio;
        double reliefOpen = clamp((pressure - cfg.secondaryReliefBar) / 6.0, 0, 1);
        reliefFlow = reliefOpen * 0.5 * pRatio;

        double out = turbineFlow + dumpFlow + reliefFlow;
        // Pressure rises when production exceeds total outflow; the extra nudge keeps it climbing
        // toward the saturation pressure at 5 below the primary average temperature while steam is
        // still building up.
        pressure += (steamProduced - out) * 2.5 * dt;
        pressure = clamp(pressure, 1.0, 120.0);
        if (steamProduced > 0 && pressure < Steam.satPressure(tAvgPrimary - 5.0) && out < steamProduced) {
            pressure += dt * 0.2;
        }

        double feed = 0;
        // Main feed needs AC, the condenser and a running turbine, and matches boil-off plus a
        // correction toward level 0.5: production 1.0 at level 0.4 feeds 1.2, capped at 1.3.
        mainFeedAvailable = acPower && condenserAvailable && !turbineTripped;
        if (mainFeedAvailable) feed = clamp(steamProduced + 2.0 * (0.5 - level), 0, 1.3);

        afwRunning = false;
        // Auxiliary feed adds to main feed, needs either power source, some condensate and over 3
        // bar, injects only below level 0.55 and grows as level falls; it drains storage in
        // proportion to configured time compression, while AC power refills it.
        if (acPower) condensateStorage = Math.min(1.0, condensateStorage + dt * 0.02);
        if (tdafwSignal && condensateStorage > 0 && (dcPower || acPower) && pressure > 3.0) {
            double afw = cfg.auxFeedwaterFraction * clamp(0.6 + (0.4 - level), 0, 1.5);
            if (level < 0.55) {
                feed += afw;
                afwRunning = true;
                condensateStorage = Math.max(0, condensateStorage - dt * cfg.timeCompression / 10800.0);
            }
        }

        // With little steam production the level change is sped up by the time compression.
        double slow = 1.0 + (compression - 1.0) * clamp(1.0 - steamProduced / 0.1, 0, 1);
        // With compression 10 and production 0.05, slow is 1 + 9 × 0.5 = 5.5; at production 0.1 or
        // more slow is 1 and level moves at the plain rate.
        level += (feed * slow - steamProduced * slow) * dt / 120.0;
        level = clamp(level, 0, 1);

        // Turbine output.
        electric = turbineTripped ? 0 : clamp(turbineFlow, 0, 1.1);
    }

    public void setLoadDemand(double d) { loadDemand = clamp(d, 0, 1.1); }
    /**
     * A trip cannot be reset while the condenser is lost, and an active trip signal re-trips on
     * the next step.
     */
    public void resetTurbine() { if (condenserAvailable) turbineTripped = false; }
    public void tripTurbine() { turbineTripped = true; }
    public void setCondenserAvailable(boolean b) { condenserAvailable = b; }
    public void closeMsiv(boolean b) { msivClosed = b; }
    public void setSgtrLeak(double l) { sgtrLeak = Math.max(0, l); }
    public void refillCondensate() { condensateStorage = 1.0; }
    public void setLevel(double l) { level = clamp(l, 0, 1); }

    public double level() { return level; }
    public double pressure() { return pressure; }
    public double qRemoved() { return qRemoved; }
    public double steamProduced() { return steamProduced; }
    public double turbineFlow() { return turbineFlow; }
    public double dumpFlow() { return dumpFlow; }
    public double reliefFlow() { return reliefFlow; }
    public boolean turbineTripped() { return turbineTripped; }
    public boolean condenserAvailable() { return condenserAvailable; }
    public boolean mainFeedAvailable() { return mainFeedAvailable; }
    public boolean afwRunning() { return afwRunning; }
    public double condensateStorage() { return condensateStorage; }
    public double sgtrLeak() { return sgtrLeak; }
    public double electricFraction() { return electric; }
    public double loadDemand() { return loadDemand; }

    /** 0..1 indicator. */
    public double sinkQuality() {
        // Scales the larger of heat removal and running auxiliary feed by four and adds 0.2 above
        // level 0.25, so qRemoved 0.1 at level 0.5 gives 0.6.
        double sinkNorm = qRemoved / 1.0;
        return clamp(Math.max(sinkNorm, afwRunning() ? cfg.auxFeedwaterFraction : 0) / 1.0 * 4.0
                + (level > 0.25 ? 0.2 : 0), 0, 1);
    }

    public void save(List<Double> out) {
        out.add(level);
        out.add(pressure);
        out.add(condensateStorage);
        out.add(turbineTripped ? 1.0 : 0.0);
        out.add(condenserAvailable ? 1.0 : 0.0);
        out.add(loadDemand);
        out.add(sgtrLeak);
        out.add(msivClosed ? 1.0 : 0.0);
        out.add(qRemoved);
        out.add(steamProduced);
        out.add(turbineFlow);
        out.add(electric);
    }

    /**
     * Reads the twelve values in the order save writes them and returns the index after the last
     * one, so callers can chain further loaders; unsaved flows and flags are recomputed on the
     * next step.
     */
    public int load(double[] data, int k) {
        level = data[k++];
        pressure = data[k++];
        condensateStorage = data[k++];
        turbineTripped = data[k++] > 0.5;
        condenserAvailable = data[k++] > 0.5;
        loadDemand = data[k++];
        sgtrLeak = data[k++];
        msivClosed = data[k++] > 0.5;
        qRemoved = data[k++];
        steamProduced = data[k++];
        turbineFlow = data[k++];
        electric = data[k++];
        return k;
    }

    /**
     * Must match the number of values save adds and load reads.
     */
    public int saveSize() { return 12; }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
