/*
 * Tracks spent-fuel solution volume together with three activity totals kept in step with it.
 * Adding fresh solution raises each total by a fixed amount per mB, take and give move a
 * proportional share, and decay shrinks each total on its own timescale. Heat, per-mB activity and
 * emission are derived from the totals, and save and load persist the tank and totals under fixed
 * keys.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.registry.ModFluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * A tank of used fuel whose three radionuclide families decay separately
 * (short 5 min, medium 10 h, long 1000 h). Emission from the tank is the
 * sum of what the families still hold, so spent fuel cools over time.
 */
public class SpentFuelStore {

    public static final long HALF_LIFE_SHORT = 6_000;     // 5 min
    public static final long HALF_LIFE_MEDIUM = 720_000;  // 10 h
    public static final long HALF_LIFE_LONG = 72_000_000; // 1000 h

    // concentration per mB of waste added to the tank
    public static final double FRESH_SHORT_BQ = 2.0e10;
    public static final double FRESH_MEDIUM_BQ = 4.0e8;
    public static final double FRESH_LONG_BQ = 4.0e6;

    // decay-heat weights per family
    private static final double HEAT_SHORT = 6.0e-12;
    private static final double HEAT_MEDIUM = 3.0e-11;
    private static final double HEAT_LONG = 5.0e-11;

    public final FluidTank tank;
    /**
     * These are whole-tank totals, not concentrations; shortPerMb derives the concentration.
     */
    public double shortBq, mediumBq, longBq;

    public SpentFuelStore(int capacity) {
        tank = new FluidTank(capacity, f -> f.getFluid() == ModFluids.SPENT_FUEL_SOLUTION.get());
    }

    /**
     * Activity is added for the mB actually filled, not the amount requested, and only on execute;
     * a simulated call changes nothing.
     */
    public int addFresh(int amount, boolean simulate) {
        int filled = tank.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), amount),
                simulate ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE);
        if (!simulate && filled > 0) {
            shortBq += filled * FRESH_SHORT_BQ;
            mediumBq += filled * FRESH_MEDIUM_BQ;
            longBq += filled * FRESH_LONG_BQ;
        }
        return filled;
    }

    public record Transfer(int amount, double shortBq, double mediumBq, double longBq) {}

    /** Remove up to amount mB, carrying its share of the inventory. */
    public Transfer take(int amount) {
        int have = tank.getFluidAmount();
        int taken = Math.min(have, amount);
        if (taken <= 0) return new Transfer(0, 0, 0, 0);
        // Share in proportion to volume: taking 250 of 1000 mB with shortBq 1e12 carries 2.5e11
        // and leaves 7.5e11, because the exact carried values are subtracted.
        double frac = taken / (double) have;
        Transfer t = new Transfer(taken, shortBq * frac, mediumBq * frac, longBq * frac);
        tank.drain(taken, IFluidHandler.FluidAction.EXECUTE);
        shortBq -= t.shortBq;
        mediumBq -= t.mediumBq;
        longBq -= t.longBq;
        return t;
    }

    /** Add a transfer's carried inventory; returns mB actually filled. */
    public int give(Transfer t) {
        int filled = tank.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), t.amount),
                IFluidHandler.FluidAction.EXECUTE);
        if (filled > 0) {
            // A partial fill keeps only the matching share: filling 200 of 500 mB keeps 40% of
            // each carried activity. The max avoids dividing by zero for a zero-amount transfer.
            double frac = filled / (double) Math.max(1, t.amount);
            shortBq += t.shortBq * frac;
            mediumBq += t.mediumBq * frac;
            longBq += t.longBq * frac;
        }
        return filled;
    }

    public void decay(long ticks) {
        // Each family decays as 0.5^(ticks/halfLife); 20 ticks multiply the short family by about
        // 0.9977.
        shortBq *= Math.pow(0.5, ticks / (double) HALF_LIFE_SHORT);
        mediumBq *= Math.pow(0.5, ticks / (double) HALF_LIFE_MEDIUM);
        longBq *= Math.pow(0.5, ticks / (double) HALF_LIFE_LONG);
    }

    public double totalBq() { return shortBq + mediumBq + longBq; }

    /** Decay power in arbitrary units. */
    public double heat() {
        // For 1000 mB of fresh waste this gives 120 + 12 + 0.2 = 132.2.
        return shortBq * HEAT_SHORT + mediumBq * HEAT_MEDIUM + longBq * HEAT_LONG;
    }

    public double shortPerMb() {
        int mb = tank.getFluidAmount();
        // An empty tank reports 0, so callers must also check volume before treating waste as
        // cooled.
        return mb <= 0 ? 0 : shortBq / mb;
    }

    public RadioSources.Emission emission(double shielding) {
        double total = totalBq();
        // An empty store emits NONE; otherwise the full activity is emitted, with the caller's
        // shielding factor passed through.
        if (total <= 0) return RadioSources.Emission.NONE;
        return new RadioSources.Emission(total, 0, 0.0, 0.1 * shielding, shielding, false);
    }

    public void save(CompoundTag tag, HolderLookup.Provider reg) {
        CompoundTag t = new CompoundTag();
        tank.writeToNBT(reg, t);
        tag.put("Waste", t);
        tag.putDouble("ShortBq", shortBq);
        tag.putDouble("MediumBq", mediumBq);
        tag.putDouble("LongBq", longBq);
    }

    public void load(CompoundTag tag, HolderLookup.Provider reg) {
        tank.readFromNBT(reg, tag.getCompound("Waste"));
        shortBq = tag.getDouble("ShortBq");
        mediumBq = tag.getDouble("MediumBq");
        longBq = tag.getDouble("LongBq");
    }
}
