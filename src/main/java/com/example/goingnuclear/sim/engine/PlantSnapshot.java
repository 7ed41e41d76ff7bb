package com.example.goingnuclear.sim.engine;

/**
 * The plant at one moment. Reactivity in dollars, temperatures in kelvin, power and heat as a
 * fraction of rated, rod positions as insertion fractions (0 out, 1 in), void in percent.
 * Bit i of tripMask latches trip i and bit i of alarms flags its pre-trip warning, in the order
 * flux high, pressure high, pressure low, flow low, SG level low, over-temperature, flux rate,
 * containment high, turbine trip, manual, no DC.
 */
public record PlantSnapshot(
        double reactivityDollars, double periodSeconds, boolean prompt, double rodReserveDollars,
        double feedbackDollars, double fuelDollars, double boronWorth, double xenonWorth,
        double samariumWorth, double boronPpm, double rodRegulating, double rodShutdown,
        double power, double thermalPower, double decayHeat, double axialOffset,
        double hotLegK, double coldLegK, double meanFuelK, double maxFuelK, double maxCladK,
        double minDnbr, double voidPercent, double sgLevel, double steamFlow, double electricFraction,
        int tripMask, int alarms, boolean tripped, int inesLevel,
        double claddingDamage, double meltFraction, double hydrogenKgTotal, double containmentBar) {
}
