package com.example.goingnuclear.sim.engine;

/**
 * Derives the physics pages' numbers from a plant and its snapshot without touching either:
 * kinetics, coefficients, the neutron balance, thermal hydraulics, decay heat and the xenon
 * forecast.
 */
public final class ReactorPhysics {
    // Energy per fission (J), U atoms per cm³ of UO2, fuel volume (cm³), fuel rods times their
    // length (m), pellet conductivity (W/m·K), condenser temperature (K), plant efficiency at
    // rated, and the thermal neutron speed at 293.6 K (cm/s).
    private static final double FISSION_J = 3.204e-11, U_ATOMS = 2.32e22, FUEL_CM3 = 9.6e6;
    /**
     * qAvg below is kW per metre: 3000 MW gives 3e6 / 186500 ≈ 16.1 kW/m.
     */
    private static final double ROD_METRES = 186500, PELLET_K = 3.0, CONDENSER_K = 308.15;
    private static final double ETA = 0.33, V_THERMAL = 2.2e5;
    /**
     * 32 points over 48 h, one every 48/31 ≈ 1.55 h. The dead time is searched over 72 h.
     */
    private static final int CURVE = 32;
    private static final double SPAN_H = 48, DEAD_SPAN_H = 72;

    private ReactorPhysics() {
    }

    /**
     * Running statistics for decay heat: physics seconds at power, the power-weighted mean of
     * that power, and physics seconds since the last shutdown.
     */
    public static class History {
        /**
         * Below 1 % of rated power the plant counts as shut down.
         */
        private static final double RUNNING = 0.01;
        public double operatingSeconds;
        public double sinceShutdown;
        public double p0;
        public boolean running;

        public void step(double dt, double power, double timeCompression) {
            double dtc = dt * timeCompression;
            if (power >= RUNNING) {
                // Time-weighted mean: 3600 s at 1.0 then 3600 s at 0.5 gives 0.75.
                p0 = (p0 * operatingSeconds + power * dtc) / (operatingSeconds + dtc);
                operatingSeconds += dtc;
                running = true;
            } else {
                // Restarts from zero on the first step below RUNNING and keeps counting until
                // power returns.
                if (running) sinceShutdown = 0;
                running = false;
                sinceShutdown += dtc;
            }
        }
    }

    public static PhysicsReadout analyze(PlantSim plant, PlantSnapshot snap, History h) {
        CoreModel core = plant.core;
        PlantConfig cfg = plant.cfg;
        double beta = OperatorCalc.sum(cfg.beta), rho = snap.reactivityDollars();
        double period = snap.periodSeconds();
        double k = OperatorCalc.kEff(rho, beta);
        double[] groups = new double[cfg.beta.length];
        double emitted = 0;
        for (int i = 0; i < groups.length; i++) emitted += groups[i] = cfg.beta[i] * core.c[i];
        // Weighted by what each group emits now; with no precursors left, by the β fractions.
        for (int i = 0; i < groups.length; i++) groups[i] = emitted > 0 ? groups[i] / emitted : cfg.beta[i] / beta;

        // Critical position of the regulating bank with the shutdown bank where it is.
        double shut = snap.rodShutdown(), ecp;
        // -1 means subcritical even fully withdrawn, 2 means supercritical even fully inserted.
        if (core.reactivityWithRods(0, shut) < 0) {
            ecp = -1;
        } else if (core.reactivityWithRods(1, shut) > 0) {
            ecp = 2;
        } else {
            double lo = 0, hi = 1;
            for (int i = 0; i < 50; i++) {
                double mid = 0.5 * (lo + hi);
                if (core.reactivityWithRods(mid, shut) > 0) lo = mid; else hi = mid;
            }
            ecp = 0.5 * (lo + hi);
        }

        // Neutron balance: σf falls as 1/v with the moderator temperature.
        double thermalMW = snap.thermalPower() * cfg.ratedThermalMW;
        double fissionRate = Math.max(0, snap.power()) * cfg.ratedThermalMW * 1e6 / FISSION_J;
        double tMod = CoreModel.mean(core.tw);
        // The √π/2 is the Maxwellian average of a 1/v cross-section. At 580 K this gives about 369
        // b.
        double sigmaBarn = 585 * Math.sqrt(Math.PI) / 2 * Math.sqrt(293.6 / tMod);
        double n235 = core.enrichment / 100 * U_ATOMS;
        double sigmaF = n235 * sigmaBarn * 1e-24;
        double flux = sigmaF > 0 ? fissionRate / (sigmaF * FUEL_CM3) : 0;

        // Thermal hydraulics: the rated flow carries rated heat over the rated rise at rated cp.
        double hot = snap.hotLegK(), cold = snap.coldLegK();
        double riseRated = 2 * (cfg.ratedCoolantTemp - cfg.inletTemp);
        // Kilowatts over kJ/kg·K times kelvin gives kg/s. A rated 3000 MW over a 30 K rise at cp
        // 5.4 is about 18 500 kg/s.
        double massFlow = Math.max(0, plant.flow()) * cfg.ratedThermalMW * 1000 / (cp(cfg.ratedCoolantTemp) * riseRated);
        double cp = cp(0.5 * (hot + cold));
        double satK = Steam.satTemp(plant.pressure());
        double qAvg = thermalMW * 1000 / ROD_METRES;
        double peaking = CoreModel.max(core.shape) * CoreModel.RADIAL_PEAK;
        double electricMW = snap.electricFraction() * ETA * cfg.ratedThermalMW;
        double wayWigner = h.running ? -1
            : h.p0 * OperatorCalc.decayHeat(h.sinceShutdown / 3600, h.operatingSeconds);

        // Xenon if the core were shut down now: X(t) = A·e^-λI·t + B·e^-λX·t, from iodine and
        // xenon weighted as the core weighs them.
        double i0 = 0, x0 = 0;
        for (int i = 0; i < CoreModel.N; i++) {
            i0 += CoreModel.BASE[i] * core.iodine[i] / CoreModel.N;
            x0 += CoreModel.BASE[i] * core.xenon[i] / CoreModel.N;
        }
        double li = CoreModel.LAMBDA_I, lx = CoreModel.LAMBDA_X;
        // b = x0 − a makes X(0) the present xenon.
        double a = (1 + CoreModel.XE_R) * CoreModel.XE_FROM_IODINE * lx * i0 / (lx - li), b = x0 - a;
        double[] curve = new double[CURVE];
        for (int i = 0; i < CURVE; i++) curve[i] = xenonAfter(a, b, i * SPAN_H / (CURVE - 1));
        // The peak is where dX/dt = 0; it exists only if xenon still rises after the shutdown.
        double ratio = -lx * b / (li * a);
        // t = ln(ratio) / (λX − λI). A ratio outside (0, 1) gives -1.
        double peakH = ratio > 0 && ratio < 1 ? Math.log(ratio) / (lx - li) / 3600 : -1;
        double peakWorth = peakH > 0 ? xenonAfter(a, b, peakH) : curve[0];
        // A rise of less than a thousandth of a dollar is no peak worth showing.
        if (peakWorth > curve[0] - 1e-3) {
            peakH = -1;
            peakWorth = curve[0];
        }
        // Dead time: where the rods-out margin, less the xenon added since now, falls below zero.
        double restart = core.reactivityWithRods(0, 0), from = -1, to = -1;
        // The 1e-9 lets the drifting 0.1 h steps still reach 72 h. Only the first window below
        // zero is kept, and from and to stay -1 without one.
        for (double t = 0; t <= DEAD_SPAN_H + 1e-9; t += 0.1) {
            if (restart + xenonAfter(a, b, t) - curve[0] < 0) {
                if (from < 0) from = t;
                to = t;
            } else if (from >= 0) {
                break;
            }
        }

        double p = Math.max(0, snap.power());
        // 26.06 = 60 / ln 10 turns a period in seconds into decades per minute. rho · beta · 1e5
        // is pcm.
        return new PhysicsReadout(rho * beta * 1e5, period, Double.isFinite(period) ? 26.06 / period : 0, k,
            k < 1 ? 1 / (1 - k) : Double.POSITIVE_INFINITY, snap.prompt(), core.reactivityWithRods(1, 1), ecp,
            core.dopplerPcmPerK(), core.moderatorPcmPerK(), CoreModel.VOID_PCM, cfg.boronWorthPerPpm * beta * 1e5,
            beta, CoreModel.GEN_TIME, groups,
            thermalMW, fissionRate, tMod, sigmaBarn, n235, sigmaF, flux, flux / (V_THERMAL * Math.sqrt(tMod / 293.6)),
            massFlow, cp, massFlow * cp * (hot - cold) / 1000, satK, satK - hot,
            qAvg, qAvg * peaking, peaking, qAvg * 1000 / (4 * Math.PI * PELLET_K),
            hot > CONDENSER_K ? 1 - CONDENSER_K / hot : 0, thermalMW > 1e-6 ? electricMW / thermalMW : 0, electricMW,
            snap.decayHeat(), wayWigner, h.sinceShutdown, h.operatingSeconds,
            core.meanXenon(), core.meanIodine(), (1 + CoreModel.XE_R) * p / (1 + CoreModel.XE_R * p), peakH,
            peakWorth, from, to, restart, cfg.timeCompression, curve);
    }

    // Xenon reactivity in dollars, hours after a shutdown now.
    private static double xenonAfter(double a, double b, double hours) {
        double t = hours * 3600;
        return CoreModel.XENON_WORTH * (a * Math.exp(-CoreModel.LAMBDA_I * t) + b * Math.exp(-CoreModel.LAMBDA_X * t));
    }

    // Specific heat of pressurised water in kJ/kg·K: 4.2 up to 100 °C, 5.4 at 310 °C.
    private static double cp(double kelvin) {
        // Clamped at x = 1.2 (625.15 K), so cp never exceeds 5.928.
        double x = Math.max(0, Math.min(1.2, (kelvin - 373.15) / 210));
        return 4.2 + 1.2 * x * x;
    }
}
