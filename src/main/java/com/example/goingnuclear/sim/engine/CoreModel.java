package com.example.goingnuclear.sim.engine;

import java.util.Arrays;
import java.util.List;

/**
 * The reactor core: six-group point kinetics, a regulating and a shutdown bank, fuel, clad and
 * coolant in eight axial nodes (node 0 at the bottom), boron, iodine and xenon per node,
 * promethium and samarium, decay heat, and the damage of an overheated core. Temperatures are
 * kelvin, reactivity is dollars, power a fraction of rated, rod positions insertion fractions.
 */
public final class CoreModel {
    static final int N = 8;
    static final double GEN_TIME = 2.0e-5;            // s, prompt neutron generation time
    // A weak source keeps a shut-down core near 1e-6 of rated, so it can always start again.
    private static final double SOURCE = 1e-3;
    // All feedback is measured from the cold, clean core.
    private static final double T_REF = 293.15;

    // Reactivity budget, in dollars unless named pcm. The fuel's excess grows with the log of the
    // enrichment: 4 % gives about 10 $, which a full regulating bank holds cold; natural uranium
    // is subcritical and 0.1 % deeply so. Going from cold to rated power with equilibrium xenon
    // costs about 7.8 $, so 4 % fuel reaches rated power with the rods out.
    private static final double ENRICHMENT_DOLLARS = 7.2;
    private static final double SHUTDOWN_WORTH = 6.0;
    private static final double DOPPLER_PCM = 120;     // per √K of fuel temperature: -2 pcm/K hot
    // Moderator: -(a·ΔT + b·ΔT²) pcm over the cold state, so the coefficient is -1 pcm/K cold and
    // -10 pcm/K at rated temperature.
    private static final double MODERATOR_PCM = 1.0, MODERATOR_PCM2 = 0.0155;
    static final double VOID_PCM = -120;              // per percent void
    static final double XENON_WORTH = -2.5;           // at rated equilibrium
    private static final double SAMARIUM_WORTH = -0.5;
    // Iodine and xenon are normalised to 1 at rated equilibrium. R is xenon burn-up over xenon
    // decay at rated flux; nearly all xenon comes through iodine.
    static final double XE_R = 3.0, XE_FROM_IODINE = 0.96;
    static final double LAMBDA_I = Math.log(2) / (6.57 * 3600), LAMBDA_X = Math.log(2) / (9.14 * 3600);
    private static final double LAMBDA_PM = Math.log(2) / (53.1 * 3600), SM_BURN = 1.2e-6;
    // Decay heat groups: shares of the fission power and decay constants (1/s), a fit of the
    // Way-Wigner law that sums to 6.5 % after long operation.
    private static final double[] DECAY_SHARE = {0.015, 0.0197, 0.01243, 0.00784, 0.00495, 0.00312, 0.00197};
    private static final double[] DECAY_LAMBDA = {1, 0.1, 0.01, 1e-3, 1e-4, 1e-5, 1e-6};
    /**
     * The shares sum to 0.065, so fission heats promptly by 1 - 0.065 = 0.935. Once decay heat is
     * at equilibrium, thermalPower() equals n.
     */
    private static final double DECAY_SUM = Arrays.stream(DECAY_SHARE).sum();

    // Heat capacities in rated-power seconds per kelvin: rated power heats the fuel at 67 K/s and
    // the whole primary at about 4 K/s.
    private static final double FUEL_CAP = 0.015, CORE_WATER_CAP = 0.03, LOOP_CAP = 0.2;
    // Kelvin from fuel to clad and from clad to water at rated node power: the mean fuel sits
    // about 300 K over the coolant at rated power.
    private static final double R_FUEL = 270, R_CLAD = 30;
    // Natural circulation still moves 5 % of rated flow with the pumps off.
    private static final double NATURAL_FLOW = 0.05;
    // Latent heat over cp, in kelvin: what a kilogram of steam is worth in heating water.
    private static final double HFG_K = 185;
    static final double RADIAL_PEAK = 1.45;
    // Critical heat flux at rated flow and saturated water, in units of the mean rated heat flux;
    // it gives a DNBR near 2 at rated power.
    private static final double CHF = 2.5;
    // Damage: cladding fails above 1100 K, oxidises in steam (0.05 %/s at 1200 °C, releasing 43
    // rated-power seconds when all of it burns), and the fuel melts at 2200 K.
    private static final double T_DAMAGE = 1100, OX_RATE = 2800, OX_ACTIVATION = 22900, OX_HEAT = 43;
    private static final double T_MELT = 2200, MELT_HEAT = 8, T_MOLTEN = 3120;
    private static final double SCRAM_SPEED = 0.5;    // stroke per second: fully in within 2 s
    // Axial shape: a chopped cosine (peak 1.3), tilted by local reactivity, half a neper per
    // dollar, and by the rods, half a neper where a 12 $ bank covers a node.
    static final double[] BASE = new double[N];
    private static final double TILT = 0.5, ROD_TILT = 0.5, SHAPE_TAU = 2.0;

    static {
        double sum = 0;
        // The cosine is chopped at ±0.4π. Scaling it so the eight values sum to N gives a mean of
        // 1, which every shape keeps and which the divisions by N rely on.
        for (int i = 0; i < N; i++) sum += BASE[i] = Math.cos(0.8 * Math.PI * ((i + 0.5) / N - 0.5));
        for (int i = 0; i < N; i++) BASE[i] *= N / sum;
    }

    private final PlantConfig cfg;
    double n = 1e-6;                                   // fission power
    final double[] c;                                  // precursors, scaled so equilibrium is c = n
    /**
     * Positions are insertion fractions with 1 fully in, so a new core starts with both banks
     * inserted.
     */
    double reg = 1, shut = 1, regTarget = 1, shutTarget = 1;
    boolean scram;
    double enrichment = 4.0, bonus, boron;
    final double[] tf = new double[N], tw = new double[N], tc = new double[N];
    double tCold;                                      // cold leg: the rest of the primary loop
    final double[] shape = BASE.clone();
    final double[] iodine = new double[N], xenon = new double[N];
    double pm, sm;
    final double[] decay = new double[DECAY_SHARE.length];
    final double[] voids = new double[N];
    final double[] ox = new double[N], damage = new double[N], melt = new double[N];
    double boilPower;                                  // heat that left as steam on the last step

    CoreModel(PlantConfig cfg) {
        this.cfg = cfg;
        c = new double[cfg.beta.length];
        // Precursors start at equilibrium with the starting power, so the core does not jump on
        // the first step.
        Arrays.fill(c, n);
        setTemperaturesInstant(T_REF, T_REF);
    }

    public double rodRegulating() { return reg; }

    public void setRodsInstant(double regulating, double shutdown) {
        reg = regTarget = clamp01(regulating);
        shut = shutTarget = clamp01(shutdown);
    }

    // The present core with the banks placed elsewhere; nothing moves.
    public double reactivityWithRods(double regulating, double shutdown) {
        return freeDollars() - rodDollars(regulating, shutdown);
    }

    public void setBoronNow(double ppm) { boron = Math.max(0, ppm); }

    public double boronPpm() { return boron; }

    public double power() { return n; }

    public double meanFuelTemp() { return mean(tf); }

    // Heat into the coolant: the prompt part of fission plus decay heat, 1.0 at rated equilibrium.
    public double thermalPower() { return n * (1 - DECAY_SUM) + decayHeat(); }

    public void setTemperaturesInstant(double fuelK, double coolantK) {
        Arrays.fill(tf, fuelK);
        Arrays.fill(tw, coolantK);
        // The clad sits between fuel and water in the ratio of the resistances: 30 / 300, a tenth
        // of the way up from the coolant.
        Arrays.fill(tc, coolantK + (fuelK - coolantK) * R_CLAD / (R_FUEL + R_CLAD));
        tCold = coolantK;
    }

    public void setScram(boolean on) { scram = on; }

    public void setEnrichment(double percent) { enrichment = percent; }

    public void setBonusReactivity(double dollars) { bonus = dollars; }

    public double outletTemp() { return tw[N - 1]; }

    public double meanIodine() { return mean(iodine); }

    public double meanXenon() { return mean(xenon); }

    public double[] shape() { return shape.clone(); }

    public double[] fuelTemps() { return tf.clone(); }

    // Read live: the controller rewrites the worth from the structure before every step.
    public double rodWorthDollars() { return cfg.regulatingRodWorth; }

    // ---- reactivity budget ----

    double pcmPerDollar() { return OperatorCalc.sum(cfg.beta) * 1e5; }

    /**
     * The 0.01 % floor keeps the log finite. 1 % gives exactly 0 $, and natural 0.7 % gives about
     * -2.6 $.
     */
    double fuelDollars() { return ENRICHMENT_DOLLARS * Math.log(Math.max(0.01, enrichment)); }

    // Feedback, weighted by the power shape so that the nodes making the power count most.
    double feedbackDollars() {
        double s = 0;
        for (int i = 0; i < N; i++) s += shape[i] * nodeFeedbackPcm(i);
        // The shape averages 1, so dividing by N gives a power-weighted mean.
        return s / N / pcmPerDollar();
    }

    private double nodeFeedbackPcm(int i) {
        // Moderator feedback counts only above the reference. The Doppler term is not clamped, so
        // fuel below 293.15 K adds reactivity.
        double dt = Math.max(0, tw[i] - T_REF);
        // Voids are a fraction from 0 to 1, and the factor 100 turns that into percent for the
        // per-percent constant.
        return -DOPPLER_PCM * (Math.sqrt(tf[i]) - Math.sqrt(T_REF))
            - (MODERATOR_PCM * dt + MODERATOR_PCM2 * dt * dt) + VOID_PCM * 100 * voids[i];
    }

    double dopplerPcmPerK() {
        double s = 0;
        for (int i = 0; i < N; i++) s -= shape[i] * DOPPLER_PCM / (2 * Math.sqrt(tf[i]));
        return s / N;
    }

    double moderatorPcmPerK() {
        double s = 0;
        for (int i = 0; i < N; i++) s -= shape[i] * (MODERATOR_PCM + 2 * MODERATOR_PCM2 * Math.max(0, tw[i] - T_REF));
        return s / N;
    }

    // Linear in ppm with exactly the configured slope, so a boron trim cancels what it should.
    double boronDollars() { return boron * cfg.boronWorthPerPpm; }

    // Weighted by the base shape, a fixed importance, so the worth of the xenon already in the
    // core does not jump when the flux shape moves (after a scram, say).
    double xenonDollars() {
        double s = 0;
        for (int i = 0; i < N; i++) s += BASE[i] * xenon[i];
        return XENON_WORTH * s / N;
    }

    double samariumDollars() { return SAMARIUM_WORTH * sm; }

    double freeDollars() {
        return fuelDollars() + bonus + feedbackDollars() + boronDollars() + xenonDollars() + samariumDollars();
    }

    // Integral worth of a bank is S-shaped in its insertion: little at either end of the stroke.
    double rodDollars(double regulating, double shutdown) {
        return cfg.regulatingRodWorth * stroke(regulating) + SHUTDOWN_WORTH * stroke(shutdown);
    }

    private static double stroke(double x) {
        x = clamp01(x);
        // stroke(0) = 0, stroke(0.5) = 0.5 and stroke(1) = 1. Its slope is zero at both ends of
        // travel.
        return x - Math.sin(2 * Math.PI * x) / (2 * Math.PI);
    }

    double reactivity() { return reactivityWithRods(reg, shut); }

    double decayHeat() {
        double s = 0;
        for (double d : decay) s += d;
        return s;
    }

    // ---- stepping ----

    void step(double dt, double flow, double coverage, double pressureBar, double sgHeat) {
        // A scram drives both banks to 1 at scram speed but leaves the targets alone, so clearing
        // it lets the banks withdraw toward them at rodSpeed.
        double speed = (scram ? SCRAM_SPEED : cfg.rodSpeed) * dt;
        reg = toward(reg, scram ? 1 : regTarget, speed);
        shut = toward(shut, scram ? 1 : shutTarget, speed);
        // Kinetics runs first because heat() takes the step's mean fission power.
        double fission = kinetics(dt);
        double[] oxRate = new double[N];
        for (int i = 0; i < N; i++) {
            // Zirconium burns in steam faster the hotter it is, and slower as less metal is left.
            oxRate[i] = tc[i] > T_DAMAGE ? OX_RATE * Math.exp(-OX_ACTIVATION / tc[i]) * (1 - ox[i]) : 0;
        }
        heat(dt, fission, flow, coverage, pressureBar, sgHeat, oxRate);
        for (int i = 0; i < N; i++) {
            // A dry node oxidises on the compressed clock, like its heating.
            ox[i] = Math.min(1, ox[i] + oxRate[i] * dt * pace(coverage, i));
            if (tf[i] > T_MELT && melt[i] < 1) {
                // Heat above the melting point goes into melting until the node is molten.
                melt[i] = Math.min(1, melt[i] + FUEL_CAP * (tf[i] - T_MELT) / MELT_HEAT);
                tf[i] = T_MELT;
            }
            // Molten fuel hotter than UO2's melting point runs off and takes its heat with it.
            tf[i] = Math.min(tf[i], T_MOLTEN);
            // Damage only ever rises. Clad reaches full damage at 1800 K, and oxidation does so at
            // 20 %.
            damage[i] = Math.max(damage[i], Math.max(melt[i],
                Math.max(clamp01((tc[i] - T_DAMAGE) / 700), clamp01(ox[i] * 5))));
        }
        // Only the poisons and decay heat run on compressed time; kinetics and heat use real dt.
        poisons(dt * cfg.timeCompression);
        double[] target = targetShape();
        // Capping k at 1 makes a long step land on the target shape rather than overshoot it.
        double k = Math.min(1, dt / SHAPE_TAU);
        for (int i = 0; i < N; i++) shape[i] += (target[i] - shape[i]) * k;
    }

    // Six-group point kinetics by backward Euler, which stays stable however stiff the prompt
    // term is. Sub-steps shrink near and above prompt critical, where the fuel's own heating
    // (Doppler) inside the step is what ends an excursion. Returns the mean power of the step.
    private double kinetics(double dt) {
        double beta = OperatorCalc.sum(cfg.beta);
        double rho0 = reactivity() * beta;
        // This is the reactivity change per rated-power second deposited in the fuel: pcm/K as an
        // absolute value, times kelvin per unit energy (the prompt share over FUEL_CAP).
        double doppler = dopplerPcmPerK() * 1e-5 * (1 - DECAY_SUM) / FUEL_CAP;
        double n0 = n, energy = 0, t = 0;
        // Each sub-step is at least dt/20000, so about 20000 sub-steps cover dt, inside the 30000
        // cap.
        for (int step = 0; t < dt && step < 30000; step++) {
            // Only energy above the step's starting power counts as heating within the step.
            double rho = rho0 + doppler * (energy - n0 * t);
            double over = rho - 0.8 * beta;
            // With ρ at 1.2 β (0.0078 with β = 0.0065), over is 0.0026 and h = 0.1 · 2e-5 / 0.0026
            // ≈ 7.7e-4 s.
            double h = Math.min(dt - t, Math.max(dt / 20000, over > 0 ? Math.min(0.05, 0.1 * GEN_TIME / over) : 0.05));
            // Each precursor's implicit update, (c + hλn)/(1 + hλ), is folded into the power
            // equation, so one division solves the coupled step.
            double num = n + h * SOURCE, den = 1 - h * (rho - beta) / GEN_TIME;
            for (int i = 0; i < c.length; i++) {
                double k = h * cfg.beta[i] / GEN_TIME / (1 + h * cfg.lambda[i]);
                num += k * c[i];
                den -= k * h * cfg.lambda[i];
            }
            // The clamp keeps the power from going below zero.
            n = Math.max(0, num / den);
            for (int i = 0; i < c.length; i++) c[i] = (c[i] + h * cfg.lambda[i] * n) / (1 + h * cfg.lambda[i]);
            energy += n * h;
            t += h;
        }
        return energy / dt;
    }

    // Fuel and water of each node by backward Euler, swept upward with the flow, then the loop
    // from the hot leg through the steam generators back to the cold leg. Water that reaches
    // saturation boils; its heat leaves as steam and its void is what the flow cannot carry.
    private void heat(double dt, double fission, double flow, double coverage, double pressureBar,
                      double sgHeat, double[] oxRate) {
        double tsat = Steam.satTemp(pressureBar);
        // Flow is never taken below natural circulation. fw is the per-node flow in the units of
        // the node heat q, matching the N·m rise in settle().
        double wm = Math.max(NATURAL_FLOW, flow) * ratedFlowHeat(), fw = N * wm;
        // At 155 bar the ratio is about 5.9. At 1 bar or below it is 920, and it is floored at 2
        // above 460 bar.
        double ratio = Math.max(2, 920 / Math.max(1, pressureBar));   // liquid over vapour density
        double tin = tCold, quality = 0, decayHeat = decayHeat();
        boilPower = 0;
        for (int i = 0; i < N; i++) {
            double cov = covered(coverage, i);
            double rc = cladResistance(i, cov, flow, tsat);
            double g = 1 / (R_FUEL + rc);
            double q = fission * (1 - DECAY_SUM) * shape[i] + decayHeat * BASE[i] + OX_HEAT * oxRate[i];
            double cap = FUEL_CAP / pace(coverage, i);
            double a = cap * tf[i] / dt + q, b = cap / dt + g;
            // Substituting tf = (a + g·t)/b solves the fuel and water of the node together,
            // implicitly.
            double t = (CORE_WATER_CAP * tw[i] / dt + fw * tin + g * a / b) / (CORE_WATER_CAP / dt + fw + g - g * g / b);
            tf[i] = (a + g * t) / b;
            // Only nodes at least half covered boil. Quality builds up the channel, so every node
            // above inherits the void.
            if (cov >= 0.5 && t > tsat) {
                double boil = CORE_WATER_CAP * (t - tsat) / dt;
                boilPower += boil / N;
                quality = Math.min(1, quality + boil / (fw * HFG_K));
                t = tsat;
            }
            // This is slip-free void from quality, taking the uncovered part as void if that is
            // larger. For example, quality 0.1 at a ratio of 6 gives 0.6 / 1.5 = 0.4.
            voids[i] = Math.max(1 - cov, quality * ratio / (1 + quality * (ratio - 1)));
            tw[i] = t;
            tc[i] = t + (tf[i] - t) * rc / (R_FUEL + rc);
            tin = t;
        }
        // The loop update is implicit in the flow, so a large wm·dt cannot overshoot the hot leg.
        tCold = (LOOP_CAP * tCold + dt * (wm * tw[N - 1] - sgHeat)) / (LOOP_CAP + dt * wm);
    }

    // Uncovered cladding is cooled by steam alone, and past the critical heat flux by a vapour film.
    private double cladResistance(int i, double cov, double flow, double tsat) {
        // A fully uncovered node has 2000 times the wet clad resistance.
        double rc = R_CLAD / (0.0005 + 0.9995 * cov);
        return dnbr(i, flow, cov, tsat) < 1 ? rc * 8 : rc;
    }

    // Departure from nucleate boiling ratio of the hot rod in node i: the critical heat flux,
    // which grows with flow and subcooling, over the local heat flux. No heat, no limit; an
    // uncovered node has no liquid film left.
    double dnbr(int i, double flow, double cov, double tsat) {
        double q = thermalPower() * shape[i] * RADIAL_PEAK;
        // The heat test comes first, so a dry node making no heat reports no limit rather than 0.
        if (q < 1e-4) return Double.POSITIVE_INFINITY;
        if (cov < 0.5) return 0;
        // The subcooling factor is floored at 0.1 of the saturated value.
        return CHF * Math.sqrt(Math.max(NATURAL_FLOW, flow)) * Math.max(0.1, 1 + 0.015 * (tsat - tw[i])) / q;
    }

    /**
     * The core fills from the bottom. At a coverage of 0.5, nodes 0 to 3 are covered and nodes 4
     * to 7 are dry.
     */
    static double covered(double coverage, int i) { return clamp01(coverage * N - i); }

    // Time in a dry node runs at the compressed pace: it heats on decay heat, which falls at that
    // pace, and an uncovered core takes an hour or so to fail, a slow process like the others.
    private double pace(double coverage, int i) {
        // The pace is 1 when covered and timeCompression when dry, 60 by default.
        return 1 + (cfg.timeCompression - 1) * (1 - covered(coverage, i));
    }

    // Heat the rated flow carries per kelvin: rated power over the rated rise across the core.
    double ratedFlowHeat() { return 1 / (2 * (cfg.ratedCoolantTemp - cfg.inletTemp)); }

    // Decay heat, iodine, xenon, promethium and samarium over dtc physics seconds.
    private void poisons(double dtc) {
        double p = Math.max(0, n);
        for (int k = 0; k < decay.length; k++) {
            // The exact exponential relaxation toward share·p stays stable for any dtc.
            decay[k] = DECAY_SHARE[k] * p + (decay[k] - DECAY_SHARE[k] * p) * Math.exp(-DECAY_LAMBDA[k] * dtc);
        }
        for (int i = 0; i < N; i++) {
            double f = p * shape[i];
            double di = LAMBDA_I * (f - iodine[i]);
            // At f = 1 and iodine = 1 this is λX · 4 · (1 - xenon), so xenon rests at 1, matching
            // settle().
            double dx = LAMBDA_X * ((1 + XE_R) * ((1 - XE_FROM_IODINE) * f + XE_FROM_IODINE * iodine[i])
                - (1 + XE_R * f) * xenon[i]);
            iodine[i] = Math.max(0, iodine[i] + di * dtc);
            xenon[i] = Math.max(0, xenon[i] + dx * dtc);
        }
        // At equilibrium pm = p and sm = 1 whenever p > 0. At zero power samarium only grows from
        // the promethium left.
        double dpm = LAMBDA_PM * (p - pm), dsm = SM_BURN * (pm - p * sm);
        pm = Math.max(0, pm + dpm * dtc);
        sm = Math.max(0, sm + dsm * dtc);
    }

    // The shape the flux settles to: the base cosine, pushed away from nodes with less local
    // reactivity than the mean and from nodes the banks cover from the top.
    private double[] targetShape() {
        double[] t = new double[N];
        double mean = 0, sum = 0;
        for (int i = 0; i < N; i++) mean += nodeDollars(i) / N;
        for (int i = 0; i < N; i++) {
            // Dividing by 12 gives a 12 $ bank covering a node half a neper.
            double rods = cfg.regulatingRodWorth * inserted(reg, i) + SHUTDOWN_WORTH * inserted(shut, i);
            t[i] = BASE[i] * Math.exp(TILT * (nodeDollars(i) - mean) - ROD_TILT * rods / 12);
            sum += t[i];
        }
        for (int i = 0; i < N; i++) t[i] *= N / sum;
        return t;
    }

    private double nodeDollars(int i) { return nodeFeedbackPcm(i) / pcmPerDollar() + XENON_WORTH * xenon[i]; }

    /**
     * The banks enter from the top. An insertion of 0.25 fully covers nodes 7 and 6.
     */
    private static double inserted(double insertion, int i) { return clamp01(insertion * N - (N - 1 - i)); }

    // Steady state at power p with rated flow and the mean coolant at tAvg: temperatures, poisons,
    // precursors and decay heat all at equilibrium, so nothing drifts when stepping starts.
    void settle(double p, double tAvg) {
        n = p;
        Arrays.fill(c, p);
        for (int k = 0; k < decay.length; k++) decay[k] = DECAY_SHARE[k] * p;
        pm = p;
        // At zero power samarium keeps its value.
        sm = p > 0 ? 1 : sm;
        Arrays.fill(voids, 0);
        boilPower = 0;
        // With the defaults at p = 1, the inlet sits 13 K below tAvg.
        double m = ratedFlowHeat(), tin = tAvg - p / (2 * m);
        for (int it = 0; it < 60; it++) {
            if (it > 0) {
                double[] target = targetShape();
                // Moving halfway toward the target damps the swing between shape, temperatures and
                // xenon over the 60 passes.
                for (int i = 0; i < N; i++) shape[i] = 0.5 * (shape[i] + target[i]);
            }
            double t = tin;
            for (int i = 0; i < N; i++) {
                double f = p * shape[i];
                iodine[i] = f;
                xenon[i] = (1 + XE_R) * f / (1 + XE_R * f);
                // Decay heat follows the base shape, as it does in heat().
                double q = p * (1 - DECAY_SUM) * shape[i] + p * DECAY_SUM * BASE[i];
                t += q / (N * m);
                tw[i] = t;
                tf[i] = t + q * (R_FUEL + R_CLAD);
                tc[i] = t + q * R_CLAD;
            }
        }
        tCold = tin;
    }

    // ---- persistence ----

    private double[][] arrays() {
        // This order is the save layout. save() and load() depend on it, and saveSize() counts its
        // lengths.
        return new double[][]{c, tf, tw, tc, shape, iodine, xenon, decay, voids, ox, damage, melt};
    }

    int saveSize() {
        // 13 is the number of scalars that save() writes and load() reads before the arrays.
        int size = 13;
        for (double[] a : arrays()) size += a.length;
        return size;
    }

    void save(List<Double> out) {
        for (double v : new double[]{n, reg, shut, regTarget, shutTarget, scram ? 1 : 0, enrichment, bonus,
            boron, tCold, pm, sm, boilPower}) out.add(v);
        for (double[] a : arrays()) for (double v : a) out.add(v);
    }

    int load(double[] d, int k) {
        n = d[k++];
        reg = d[k++];
        shut = d[k++];
        regTarget = d[k++];
        shutTarget = d[k++];
        // scram is stored as 1 or 0.
        scram = d[k++] > 0.5;
        enrichment = d[k++];
        bonus = d[k++];
        boron = d[k++];
        tCold = d[k++];
        pm = d[k++];
        sm = d[k++];
        boilPower = d[k++];
        for (double[] a : arrays()) for (int i = 0; i < a.length; i++) a[i] = d[k++];
        return k;
    }

    static double mean(double[] v) { return OperatorCalc.sum(v) / v.length; }

    /**
     * An empty array gives 0.
     */
    static double max(double[] v) { return Arrays.stream(v).max().orElse(0); }

    static double clamp01(double v) { return Math.max(0, Math.min(1, v)); }

    private static double toward(double x, double target, double step) {
        // The step never carries the position past the target.
        return x < target ? Math.min(target, x + step) : Math.max(target, x - step);
    }
}
