package com.example.goingnuclear.sim.engine;

/**
 * Constants of one plant. The fields are public because the controller overrides some of them
 * on every step; standard() hands out a fresh object each time, so no two plants (or a plant and
 * a screen) share one.
 */
public final class PlantConfig {
    // Physics seconds per real second for the slow processes: poisons, decay heat, boil-off.
    public double timeCompression = 60.0;
    // Rod travel per second, as a fraction of the stroke. A scram is much faster.
    public double rodSpeed = 0.015;
    // Primary flow, as a fraction of rated, below which the protection trips the reactor.
    public double tripLowFlow = 0.9;
    // Seeds the measurement noise of the protection channels.
    public long seed;
    // Worth of the whole regulating bank, in dollars.
    public double regulatingRodWorth = 12.0;
    // Dollars per ppm: -10 pcm/ppm at a beta of 650 pcm. Negative, so boron trims a core down.
    public double boronWorthPerPpm = -10.0 / 650.0;
    // Hydrogen made when every bit of the cladding has oxidised.
    public double zirconiumHydrogenKg = 880.0;
    // Rated cold leg and rated mean coolant temperature (K); the hot leg is as far above the mean
    // as the cold leg is below it.
    public double inletTemp = 570.15;
    /**
     * Inlet 570.15 K and a mean of 583.15 K put the hot leg at 596.15 K, a 26 K rise.
     */
    public double ratedCoolantTemp = 583.15;
    public double ratedPressure = 155.0;
    // Pressure the primary gains per kelvin that the hot leg runs above its rated value.
    public double swellBarPerKelvin = 1.5;
    // Six delayed-neutron groups of U-235: yields and decay constants (1/s).
    public double[] beta = {0.0002145, 0.0014235, 0.001274, 0.0025675, 0.0007475, 0.000273};
    /**
     * The yields sum to 0.0065, the 650 pcm that boronWorthPerPpm assumes.
     */
    public double[] lambda = {0.0124, 0.0305, 0.111, 0.301, 1.14, 3.01};
    public double ratedThermalMW = 3000.0;
    // Secondary side: rated drum pressure, the conductance that carries rated heat at rated
    // temperatures, the steam dump's share of rated steam, the relief setpoint and the auxiliary
    // feedwater's share of rated feed.
    public double secondaryRatedBar = 70.0;
    public double steamGeneratorUA = 1.0;
    public double steamDumpFraction = 0.4;
    public double secondaryReliefBar = 82.0;
    public double auxFeedwaterFraction = 0.06;

    /**
     * The constructor is private, so standard() is the only way to make one.
     */
    private PlantConfig() {
    }

    public static PlantConfig standard() {
        // Every call starts again from the field defaults.
        return new PlantConfig();
    }
}
