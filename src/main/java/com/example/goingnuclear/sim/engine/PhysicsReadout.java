package com.example.goingnuclear.sim.engine;

/**
 * Derived quantities for the physics pages, in the order the sync buffer holds them. Units:
 * reactivity in pcm here (the coefficients per K, per % void and per ppm), the period in s,
 * powers in MW, linear heat rates in kW/m, temperatures in K (subcooling and pellet rise are
 * differences), times in seconds or hours as named, xenon in dollars on the curve.
 */
public record PhysicsReadout(
        double rhoPcm, double period, double startupRate, double kEff, double multiplication,
        boolean prompt, double sdm, double ecp,
        double alphaDoppler, double alphaModerator, double alphaVoid, double boronPcmPerPpm,
        double betaEff, double genTime, double[] groups,
        double thermalMW, double fissionRate, double moderatorK, double sigmaFBarn, double n235,
        double sigmaF, double flux, double neutronDensity,
        double massFlow, double cp, double qCalorimetric, double satTempK, double subcooling,
        double qLinAvg, double qLinMax, double peaking, double pelletRise,
        double carnot, double efficiency, double electricMW,
        double decayHeat, double wayWigner, double sinceShutdown, double operatingSeconds,
        double xenon, double iodine, double xenonEquilibrium, double xenonPeakHours,
        double xenonPeakWorth, double deadFromHours, double deadToHours, double restartMargin,
        double timeCompression, double[] xenonCurve) {
}
