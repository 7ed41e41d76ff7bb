/*
 * Runs a steam turbine in Create's kinetic network. Every 5 server ticks, step drains steam up to
 * a per-step cap and, if condensate return is on, puts water in a second tank. It then turns the
 * steam drawn into a rate, eases load toward that rate's share of the maximum, and rounds load to
 * one of 32 speed levels that set the generated speed and stress capacity. Every other tick,
 * pushWater moves water into the block above the turbine. Sides get a fill-only steam inlet or a
 * drain-only water outlet through getHandler. The client shows particles and sound from the synced
 * steamRate and load.
 */
package com.example.goingnuclear.machine;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;
import com.example.goingnuclear.sim.chain.ChainMath;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Steam turbine: drains steam, optionally returns it as condensate water, and generates rotation whose
 * speed follows the steam flow with inertia. Stress capacity is credited only while spinning; an
 * over-stressed turbine accepts no steam.
 */
public class SteamTurbineBlockEntity extends GeneratingKineticBlockEntity {

    /** The rotation this block asks Create's solver for, at full steam. */
    public static final float MAX_RPM = 256F;
    /**
     * speedLevel runs from 0 to LEVELS, so each level adds MAX_RPM / 32 = 8 RPM.
     */
    private static final int LEVELS = 32;
    private static final double DT = 0.25; // steam integration step (s), 5-tick cadence

    /**
     * Holds 4000 mB and accepts only the mod's steam; the inlet fills it and step drains it.
     */
    private final FluidTank steam = new FluidTank(4000, f -> f.getFluid() == ModFluids.STEAM.get());
    private float steamRate; // actual steam drawn this step (mB/s)
    private double load; // spin-up fraction [0,1], carries the inertial lag
    private int speedLevel; // quantised generated rotation
    /**
     * Game time of the last speed-level change; step uses it to allow at most one change per 20
     * ticks.
     */
    private long lastNetworkUpdate;

    /**
     * Condensate buffer of 4000 mB, filled only by step and emptied through the outlet and
     * pushWater.
     */
    private final FluidTank water = new FluidTank(4000, f -> f.getFluid() == Fluids.WATER);
    private final IFluidHandler[] handlers = new IFluidHandler[6];

    public SteamTurbineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STEAM_TURBINE.get(), pos, state);
    }

    /**
     * TurbinePartBlock.fluidHandler forwards here, so the side is the face of the master block
     * being queried.
     */
    @Nullable
    public IFluidHandler getHandler(@Nullable Direction side) {
        if (side == null || side.getAxis() == getBlockState().getValue(SteamTurbineBlock.AXIS)) return null; // no fluid along the shaft axis
        return SteamTurbineBlock.takesSteamFrom(getBlockState(), side) ? inlet : outlet; // steam in, water out
    }

    /**
     * Fill-only view of the steam tank; both drains return empty. It refuses steam while
     * over-stressed, so load coasts down until the network recovers.
     */
    private final IFluidHandler inlet = new IFluidHandler() {
        public int getTanks() { return 1; }
        public FluidStack getFluidInTank(int t) { return steam.getFluid(); }
        public int getTankCapacity(int t) { return steam.getCapacity(); }
        public boolean isFluidValid(int t, FluidStack s) { return steam.isFluidValid(s); }
        public int fill(FluidStack s, FluidAction a) {
            return steam.isFluidValid(s) && !isOverStressed() ? steam.fill(s, a) : 0;
        }
        public FluidStack drain(FluidStack s, FluidAction a) { return FluidStack.EMPTY; }
        public FluidStack drain(int n, FluidAction a) { return FluidStack.EMPTY; }
    };
    /**
     * Drain-only view of the water tank: isFluidValid is false and fill accepts nothing.
     */
    private final IFluidHandler outlet = new IFluidHandler() {
        public int getTanks() { return 1; }
        public FluidStack getFluidInTank(int t) { return water.getFluid(); }
        public int getTankCapacity(int t) { return water.getCapacity(); }
        public boolean isFluidValid(int t, FluidStack s) { return false; }
        public int fill(FluidStack s, FluidAction a) { return 0; }
        public FluidStack drain(FluidStack s, FluidAction a) { return water.drain(s, a); }
        public FluidStack drain(int n, FluidAction a) { return water.drain(n, a); }
    };

    public float steamRate() { return steamRate; }

    public double load() { return load; }

    private static double maxSu() {
        // Full-speed SU: per-steam rate if configured, else this turbine's share of the plant output.
        double suPerSteam = Config.SU_PER_STEAM.get();
        // Example: SU_PER_STEAM 2 with TURBINE_MAX_STEAM 1000 gives 2000 SU at full speed.
        if (suPerSteam > 0) return suPerSteam * Config.TURBINE_MAX_STEAM.get();
        return Config.OUTPUT_BASE_SU.get() * Config.OUTPUT_SCALE.get() / Config.TURBINES_PER_PLANT.get();
    }

    @Override
    public float getGeneratedSpeed() {
        // Example: speedLevel 16 gives 256 * 16 / 32 = 128 RPM.
        return speedLevel > 0 ? MAX_RPM * speedLevel / LEVELS : 0;
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Capacity per RPM, so at full speed the turbine provides maxSu(); nothing while stopped.
        float cap = speedLevel > 0 ? (float) (maxSu() / MAX_RPM) : 0f;
        this.lastCapacityProvided = cap;
        return cap;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        // The simulation and pushing run only on the server; the client sees steamRate and load
        // through sendData and read.
        if (level.isClientSide) { clientEffects(); return; }
        long t = level.getGameTime();
        if (t % 5 == 0) step(t);
        // Push condensate out every other tick.
        if (t % 2 == 0) pushWater();
    }

    private void pushWater() {
        if (water.isEmpty()) return;
        // If a turbine part sits directly above, the target is the block two up, one past that
        // part.
        BlockPos above = level.getBlockState(worldPosition.above()).getBlock() instanceof TurbinePartBlock
                ? worldPosition.above(2) : worldPosition.above();
        IFluidHandler target = level.getCapability(Capabilities.FluidHandler.BLOCK,
                above, Direction.DOWN);
        if (target == null) return;
        // Simulates first and then drains only what the target accepted, so water the target
        // refuses stays in the tank.
        FluidStack offer = water.drain(2000, IFluidHandler.FluidAction.SIMULATE);
        int moved = offer.isEmpty() ? 0 : target.fill(offer, IFluidHandler.FluidAction.EXECUTE);
        if (moved > 0) water.drain(moved, IFluidHandler.FluidAction.EXECUTE);
    }

    private void step(long now) {
        // Per-step cap. Example: TURBINE_MAX_STEAM 1000 mB/s gives ceil(1000 * 0.25) = 250 mB.
        int max = (int) Math.ceil(Config.TURBINE_MAX_STEAM.get() * DT);
        int demand = Math.min(steam.getFluidAmount(), max);
        if (Config.CONDENSATE_RETURN.get()) {
            // Draw no more steam than the water tank can take back as condensate.
            int waterRoom = water.getCapacity() - water.getFluidAmount();
            // Example: 100 mB of room with STEAM_PER_WATER 2 limits demand to 200 mB. A full water
            // tank makes demand 0, and the turbine coasts to a stop.
            demand = Math.min(demand, (int) Math.floor(waterRoom * Config.STEAM_PER_WATER.get()));
        }
        if (demand > 0) {
            steam.drain(demand, IFluidHandler.FluidAction.EXECUTE);
            // Adds round(demand / STEAM_PER_WATER) mB. Since demand was capped by floor(room *
            // ratio), this fits in the room left.
            if (Config.CONDENSATE_RETURN.get())
                water.fill(new FluidStack(Fluids.WATER, (int) Math.round(demand / Config.STEAM_PER_WATER.get())),
                        IFluidHandler.FluidAction.EXECUTE);
        }
        // Example: 250 mB drained in a 0.25 s step gives 1000 mB/s.
        steamRate = (float) (demand / DT);

        // Target spin fraction. Example: 500 mB/s against a 1000 mB/s maximum gives 0.5.
        double target = ChainMath.clamp(steamRate / Config.TURBINE_MAX_STEAM.get(), 0.0, 1.0);
        double inertia = Config.TURBINE_INERTIA.get();
        // turbineLag is used when the target is at or above the current load. turbineCoast takes
        // no target and is used when steam drops.
        load = target >= load ? ChainMath.turbineLag(load, target, inertia, DT) : ChainMath.turbineCoast(load, inertia, DT);
        // Snaps a tiny load to zero so coasting ends at a stop.
        if (load < 0.005) load = 0;
        // Example: load 0.5 rounds to level 16.
        int newLevel = (int) Math.round(load * LEVELS);
        boolean edge = (newLevel == 0) != (speedLevel == 0); // starting or stopping
        // Rate-limit speed changes to once a second, except when starting or stopping.
        if (newLevel != speedLevel && (edge || now - lastNetworkUpdate >= 20)) {
            speedLevel = newLevel;
            lastNetworkUpdate = now;
            // Hands the new speed and capacity to Create's kinetic network.
            updateGeneratedRotation();
        }
        // step runs only when the game time is a multiple of 5, so this syncs on every other step,
        // twice a second.
        if (now % 10 == 0) sendData();
    }

    private void clientEffects() {
        // Driven by the server-synced steamRate; emit only above 5 mB/s.
        if (steamRate < 5f || !Config.STEAM_EFFECTS.get()) return;
        // frac scales the particle count and the particles' upward speed.
        float frac = Math.min(1, steamRate / Config.TURBINE_MAX_STEAM.get());
        Direction.Axis axis = getBlockState().getValue(SteamTurbineBlock.AXIS);

        // Count is 1 to 4. Example: frac 0.5 gives 1 + round(1.5) = 3.
        int count = 1 + Math.round(frac * 3);
        for (int i = 0; i < count; i++) {
            // Radius is between 1.0 and 1.35 blocks from the shaft centre.
            double a = level.random.nextDouble() * Math.PI * 2, r = 1.0 + level.random.nextDouble() * 0.35;
            // Random point on a ring around the shaft axis, kept on the upper side.
            double cx = worldPosition.getX() + 0.5, cy = worldPosition.getY() + 0.5, cz = worldPosition.getZ() + 0.5;
            double along = Math.cos(a) * r, across = Math.sin(a) * r;
            double px, py, pz;

                // For an X shaft the ring lies in Y-Z, for Z in X-Y, with abs(across) keeping it
                // above centre. For a Y shaft it lies flat, 0.1 above centre.
                px = cx + (axis == Direction.Axis.X ? 0 : along);
                py = cy + (axis == Direction.Axis.Y ? 0.1 : Math.abs(across));
                pz = cz + (axis == Direction.Axis.X ? along : (axis == Direction.Axis.Z) ? 0 : across);

            level.addParticle(ParticleTypes.CLOUD, px, py, pz,
                    (level.random.nextDouble() - 0.5) * 0.04, 0.05 + 0.12 * frac, (level.random.nextDouble() - 0.5) * 0.04);
        }
        // About once in 30 client ticks. Volume runs from 0.2 to 0.6 and pitch from 0.6 to 1.8 as
        // load goes from 0 to 1.
        if (level.random.nextInt(30) == 0)
            level.playLocalSound(worldPosition, ModSounds.TURBINE.get(),
                    SoundSource.BLOCKS, 0.2f + 0.4f * (float) load, 0.6f + 1.2f * (float) load, false);

    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        // Header at goggle indent, stats one level deeper.
        tooltip.add(Component.literal("    ").append(Component.translatable("block.goingnuclear.steam_turbine")));
        tooltip.add(row("tank.goingnuclear.steam", steam.getFluidAmount() + " mB", ChatFormatting.WHITE));
        // "actual / max": the steam drawn now over the most this turbine can draw.
        tooltip.add(row("tank.goingnuclear.steam_flow",
                String.format("%.0f / %d mB/s", steamRate, Config.TURBINE_MAX_STEAM.get()), ChatFormatting.GRAY));
        tooltip.add(row("turbine.goingnuclear.load", String.format("%.0f %%", load * 100.0), ChatFormatting.GOLD));
        // Matches the credited capacity: maxSu / MAX_RPM per RPM times the generated speed gives
        // maxSu * speedLevel / LEVELS.
        tooltip.add(row("turbine.goingnuclear.output", String.format("%,.0f SU", maxSu() * speedLevel / LEVELS),
                ChatFormatting.AQUA));
        if (isOverStressed()) tooltip.add(Component.literal("     ")
                .append(Component.translatable("turbine.goingnuclear.overstressed").withStyle(ChatFormatting.RED)));
        return true;
    }

    private static Component row(String key, String value, ChatFormatting color) {
        return Component.literal("     ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": " + value).withStyle(color));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        CompoundTag st = new CompoundTag();
        steam.writeToNBT(registries, st);
        tag.put("Steam", st);
        CompoundTag w = new CompoundTag();
        water.writeToNBT(registries, w);
        tag.put("Water", w);
        tag.putFloat("SteamRate", steamRate);
        tag.putDouble("Load", load);
        tag.putInt("Level", speedLevel);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Restores the fields directly, including speedLevel, without calling
        // updateGeneratedRotation.
        super.read(tag, registries, clientPacket);
        steam.readFromNBT(registries, tag.getCompound("Steam"));
        water.readFromNBT(registries, tag.getCompound("Water"));
        steamRate = tag.getFloat("SteamRate");
        load = tag.getDouble("Load");
        speedLevel = tag.getInt("Level");
    }
}
