package com.example.goingnuclear.sim.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The plant around the core: its boundary (primary flow, heat sink, vessel fill, primary
 * pressure), the steam generators, the protection system with four measuring channels per
 * variable, boil-off and the containment. In DRIVEN mode the owner sets the boundary before each
 * step through setDriven; STANDALONE holds it at rated values.
 */
public final class PlantSim {

    /**
     * DRIVEN reads the values last given to setDriven. STANDALONE ignores them and reads 1 for
     * flow, sink and fill, and cfg.ratedPressure for pressure.
     */
    public enum Mode { STANDALONE, DRIVEN }

    // Trip bits, in the order of the desk's annunciators; bit 10 (no DC) never trips here, as
    // the batteries do not run down.
    static final int MANUAL = 9;
    // Process trips that a cold or idle plant always meets are armed only above 10 % power (the
    // P-7 permissive), so none of them stands in the way of a start-up.
    private static final double PERMISSIVE = 0.10;
    /**
     * Power setpoints are fractions of rated and pressures are bar. HOT_LEG_MARGIN is kelvin above
     * the rated hot leg, and FLUX_RATE_TRIP is rated power per second.
     */
    private static final double FLUX_TRIP = 1.09, PRESSURE_TRIP = 166, PRESSURE_LOW_TRIP = 125,
        LEVEL_TRIP = 0.2, HOT_LEG_MARGIN = 20, FLUX_RATE_TRIP = 0.2, CONTAINMENT_TRIP = 1.3;
    // Where startAtPower puts the regulating bank before boron takes up the rest.
    private static final double REGULATING_POSITION = 0.4;
    // Share of the vessel boiled away per second by rated heat, before time compression.
    private static final double BOIL_OFF = 0.004;
    /**
     * Boiling one whole vessel adds 4 bar to containment, before it bleeds away.
     */
    private static final double CONTAINMENT_BAR_PER_VESSEL = 4.0;
    private static final double RATED_STEAM_KG_S = 1600;

    public final PlantConfig cfg;
    public final CoreModel core;
    private SteamSystem steam;
    /**
     * Reseeded at the start of every step, so the seed it is built with never matters.
     */
    private final Random rng = new Random();
    private Mode mode = Mode.STANDALONE;
    private boolean protection = true;
    private double flow = 1, sink = 1, coolantFrac = 1, pressure;
    private int tripMask, alarms;
    private long steps;
    private double fluxRate, lastPower, containment, boilOff;

    public PlantSim(PlantConfig cfg) {
        this.cfg = cfg;
        core = new CoreModel(cfg);
        steam = new SteamSystem(cfg);
        pressure = cfg.ratedPressure;
        // Starting from the present power keeps the first step's flux rate from seeing a jump up
        // from zero.
        lastPower = core.power();
    }

    public void setMode(Mode m) { mode = m; }

    public void setProtectionEnabled(boolean on) { protection = on; }

    public void setRodTargets(double regulating, double shutdown) {
        core.regTarget = CoreModel.clamp01(regulating);
        core.shutTarget = CoreModel.clamp01(shutdown);
    }

    // Latches the manual trip; calling it again changes nothing.
    public void manualTrip() {
        tripMask |= 1 << MANUAL;
        core.setScram(true);
    }

    // Clears every latched trip. A condition that still stands trips again on the next step.
    public void resetTrip() {
        tripMask = 0;
        core.setScram(false);
        // The turbine has to be reset too. While it stays tripped, the turbine-trip bit latches
        // again on the next step above the permissive.
        steam.resetTurbine();
    }

    /**
     * Stored and saved in either mode, but read only in DRIVEN mode.
     */
    public void setDriven(double flow, double sink, double coolantFrac, double pressureBar) {
        this.flow = flow;
        this.sink = sink;
        this.coolantFrac = coolantFrac;
        this.pressure = pressureBar;
    }

    double flow() { return mode == Mode.DRIVEN ? flow : 1; }

    double sink() { return mode == Mode.DRIVEN ? sink : 1; }

    double pressure() { return mode == Mode.DRIVEN ? pressure : cfg.ratedPressure; }

    // Share of the core under water: all of it above half a vessel, none below a tenth.
    double coverage() { return CoreModel.clamp01(((mode == Mode.DRIVEN ? coolantFrac : 1) - 0.1) / 0.4); }

    public void step(double dt) {
        // The channels' noise depends on the seed and the step count alone, so a plant reloaded
        // from save() draws the same numbers as one that ran on.
        rng.setSeed(cfg.seed + steps++ * 0x9E3779B97F4A7C15L);
        // Runs on the state the previous step left. A condition arising in step n trips at the
        // start of step n+1, before the core moves.
        protect();
        boolean tripped = tripMask != 0;
        // The scram holds while any bit is latched; only resetTrip and startAtPower clear it.
        if (tripped) core.setScram(true);
        // The chain is the generators' only way out: the turbine takes the sinking share of the
        // steam they make, and the primary loses only that share of the heat they would take.
        steam.setLoadDemand(sink() * steam.qRemoved());
        steam.step(dt, 0.5 * (core.outletTemp() + core.tCold), flow(), true, true, tripped, tripped);
        core.step(dt, flow(), coverage(), pressure(), sink() * steam.qRemoved());
        // With boilPower 1 and timeCompression 60 this is 0.004 · 60 = 0.24 of a vessel per real
        // second.
        boilOff = core.boilPower * BOIL_OFF * cfg.timeCompression;
        // Bleeds off with a time constant of 7200 physics seconds. The min(1) stops a long dt from
        // driving it below zero.
        containment += boilOff * dt * CONTAINMENT_BAR_PER_VESSEL
            - containment * Math.min(1, dt * cfg.timeCompression / 7200);
        // dP/dt with a 2 s lag; a dt of 2 s or more takes the raw rate.
        fluxRate += ((core.power() - lastPower) / dt - fluxRate) * Math.min(1, dt / 2);
        lastPower = core.power();
    }

    // Latches the trips of the state the last step left, and sets the alarms, which warn a little
    // before each setpoint and do not latch.
    private void protect() {
        double p = core.power(), pr = pressure(), hot = core.outletTemp(), level = steam.level();
        boolean armed = p > PERMISSIVE;
        // The low-pressure setpoint follows the hot leg down, so a cold plant heating up at low
        // pressure, still far from boiling, does not trip.
        double low = Math.min(PRESSURE_LOW_TRIP, Steam.satPressure(hot + 10));
        // ratedCoolantTemp is the mean of the two legs, so 2 · mean − inlet is the rated hot leg.
        // A mean of 580 K and an inlet of 560 K give 600 K and a setpoint of 620 K.
        double hotSet = 2 * cfg.ratedCoolantTemp - cfg.inletTemp + HOT_LEG_MARGIN;
        // Index i is trip bit i, and sigma is each channel's noise in the variable's units.
        // Skipping draws below the permissive cannot shift later steps, since the seed is reset
        // each step.
        boolean[] trip = {
            vote(p, 0.005, FLUX_TRIP, true),
            vote(pr, 0.3, PRESSURE_TRIP, true),
            armed && vote(pr, 0.3, low, false),
            armed && vote(flow(), 0.005, cfg.tripLowFlow, false),
            armed && vote(level, 0.005, LEVEL_TRIP, false),
            vote(hot, 0.3, hotSet, true),
            vote(fluxRate, 0.002, FLUX_RATE_TRIP, true),
            vote(containmentBar(), 0.005, CONTAINMENT_TRIP, true),
            armed && steam.turbineTripped()};
        // Must stay index-aligned with trip. These thresholds are written out and do not follow a
        // changed setpoint.
        boolean[] warn = {
            p > 1.03, pr > 162, armed && pr < low + 5, armed && flow() < cfg.tripLowFlow + 0.05,
            armed && level < LEVEL_TRIP + 0.1, hot > hotSet - 5, fluxRate > FLUX_RATE_TRIP / 2,
            containmentBar() > 1.15, armed && steam.turbineTripped()};
        alarms = 0;
        for (int i = 0; i < trip.length; i++) {
            if (warn[i]) alarms |= 1 << i;
            // With protection off the alarms still light, nothing new latches and old bits stay.
            if (trip[i] && protection) tripMask |= 1 << i;
        }
    }

    // Two out of four: true when at least two of four channels, each reading the value with its
    // own noise, are past the setpoint on the tripping side.
    private boolean vote(double value, double sigma, double setpoint, boolean high) {
        int past = 0;
        for (int ch = 0; ch < 4; ch++) {
            double r = value + sigma * rng.nextGaussian();
            if (high ? r > setpoint : r < setpoint) past++;
        }
        return past >= 2;
    }

    // Fraction of the vessel's water boiled off per real second.
    public double boilOffRate() { return boilOff; }

    /**
     * A mean of 0.2 in core.ox adds 0.1 bar.
     */
    double containmentBar() { return 1 + containment + 0.5 * CoreModel.mean(core.ox); }

    // Starts the plant at power p0: everything at equilibrium, the regulating bank at its working
    // position and boron taking up the excess. If there is no excess there, the bank goes to the
    // whole percent just outside its critical position, so boron still trims the last of it.
    public void startAtPower(double p0) {
        // Drops the generators' old state, including a turbine trip. Steps, containment and
        // boilOff are kept.
        steam = new SteamSystem(cfg);
        tripMask = 0;
        alarms = 0;
        fluxRate = 0;
        lastPower = p0;
        core.setScram(false);
        // Zero boron and the bank at 0.4 make the settled reactivity the excess boron must take
        // up.
        core.setBoronNow(0);
        core.setRodsInstant(REGULATING_POSITION, 0);
        // At p0 = 0.5 this stands half as far above secondary saturation as at rated power.
        double tAvg = Steam.satTemp(cfg.secondaryRatedBar) + p0 / sgConductance();
        core.settle(p0, tAvg);
        if (core.reactivity() <= 0) {
            double lo = 0, hi = REGULATING_POSITION;
            for (int i = 0; i < 60; i++) {
                double mid = 0.5 * (lo + hi);
                if (core.reactivityWithRods(mid, 0) > 0) lo = mid; else hi = mid;
            }
            // Rounding down withdraws the bank a little, e.g. 0.237 to 0.23, leaving a small
            // excess for boron.
            core.setRodsInstant(Math.floor(lo * 100) / 100, 0);
            core.settle(p0, tAvg);
        }
        core.setBoronNow(-core.reactivity() / cfg.boronWorthPerPpm);
    }

    // The conductance SteamSystem gives the generators: rated heat at the rated mean primary
    // temperature over secondary saturation.
    private double sgConductance() {
        // The max keeps the difference at least 1 K, so it never divides by zero or goes negative.
        return cfg.steamGeneratorUA / Math.max(1.0,
            0.5 * (cfg.ratedCoolantTemp + 13.0 + cfg.inletTemp) - Steam.satTemp(cfg.secondaryRatedBar));
    }

    public PlantSnapshot snapshot() {
        CoreModel c = core;
        double rho = c.reactivity();
        // The stable period of the present reactivity. Below 1e-4 $ it would be longer than a day,
        // and the core counts as steady.
        double period = Math.abs(rho) < 1e-4 ? Double.POSITIVE_INFINITY
            : OperatorCalc.period(rho, cfg.beta, cfg.lambda, CoreModel.GEN_TIME);
        double tsat = Steam.satTemp(pressure()), dnbr = Double.POSITIVE_INFINITY, bottom = 0, top = 0;
        for (int i = 0; i < CoreModel.N; i++) {
            dnbr = Math.min(dnbr, c.dnbr(i, flow(), CoreModel.covered(coverage(), i), tsat));
            // Axial offset: a top of 0.55 and a bottom of 0.45 give +0.1.
            if (i < CoreModel.N / 2) bottom += c.shape[i]; else top += c.shape[i];
        }
        double melt = CoreModel.mean(c.melt), damage = CoreModel.mean(c.damage);
        // Prompt means one dollar or more. The reserve is what pulling the regulating bank fully
        // out would add.
        return new PlantSnapshot(rho, period, rho >= 1, c.reactivityWithRods(0, c.shut) - rho,
            c.feedbackDollars(), c.fuelDollars(), c.boronDollars(), c.xenonDollars(), c.samariumDollars(),
            c.boron, c.reg, c.shut, c.n, c.thermalPower(), c.decayHeat(), (top - bottom) / (top + bottom),
            c.outletTemp(), c.tCold, c.meanFuelTemp(), CoreModel.max(c.tf), CoreModel.max(c.tc),
            dnbr, 100 * CoreModel.mean(c.voids), steam.level(), steam.steamProduced() * RATED_STEAM_KG_S,
            steam.electricFraction(), tripMask, alarms, tripMask != 0, ines(melt, damage),
            damage, melt, CoreModel.mean(c.ox) * cfg.zirconiumHydrogenKg, containmentBar());
    }

    // INES-like rating: an automatic trip is an anomaly, failed cladding an incident, melting fuel
    // an accident.
    private int ines(double melt, double damage) {
        // Checked from worst down, so the first match wins. A manual trip alone rates 0.
        if (melt > 0.5) return 6;
        if (melt > 0.1) return 5;
        if (melt > 0 || damage > 0.5) return 4;
        if (damage > 0.1) return 3;
        if (damage > 0.001) return 2;
        return (tripMask & ~(1 << MANUAL)) != 0 ? 1 : 0;
    }

    // A flat list: the core, the steam generators, then the plant's own state.
    public double[] save() {
        // Core, steam, then the eleven values below, which load reads in the same order.
        List<Double> out = new ArrayList<>();
        core.save(out);
        steam.save(out);
        for (double v : new double[]{flow, sink, coolantFrac, pressure, tripMask, alarms, steps, fluxRate,
            lastPower, containment, boilOff}) out.add(v);
        double[] data = new double[out.size()];
        for (int i = 0; i < data.length; i++) data[i] = out.get(i);
        return data;
    }

    // A list of another length was written by another layout and is not read.
    public void load(double[] data) {
        // 11 is the count of plant values written by save. Mode and protection are never saved.
        if (data.length != core.saveSize() + steam.saveSize() + 11) return;
        int k = steam.load(data, core.load(data, 0));
        flow = data[k++];
        sink = data[k++];
        coolantFrac = data[k++];
        pressure = data[k++];
        tripMask = (int) data[k++];
        alarms = (int) data[k++];
        steps = (long) data[k++];
        fluxRate = data[k++];
        lastPower = data[k++];
        containment = data[k++];
        boilOff = data[k];
    }
}
