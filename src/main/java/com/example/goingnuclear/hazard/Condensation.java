package com.example.goingnuclear.hazard;

import com.example.goingnuclear.machine.LeadTankBlockEntity;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.sim.chain.ChainMath;
import com.simibubi.create.api.boiler.BoilerHeater;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Passive steam condensation, run once a second on the server. Two modes:
 * <ul>
 *   <li><b>Create tanks</b> (not lead tanks) holding steam and not heated from below lose steam
 *       at a rate from {@link ChainMath#condenseRate}, boosted by ice on the side faces. The
 *       condensed amount is counted in the controller's persistent data and turned into water
 *       once the steam is gone.</li>
 *   <li><b>Tracked blocks</b> with a fluid handler have steam drained and refilled as water 1:1,
 *       at {@code BASE_PER_SECOND + PER_ICE_PER_SECOND} per touching ice block.</li>
 * </ul>
 */
public final class Condensation {

    // Rates in mB per second; the tick pass runs once every 20 ticks.
    private static final int BASE_PER_SECOND = 20;
    /**
     * Applied per touching ice block in tracked blocks: two ice faces give 20 + 2*120 = 260 mB per
     * pass.
     */
    private static final int PER_ICE_PER_SECOND = 120;

    /** Positions of non-tank blocks registered via {@link #track}, per dimension, as block longs.
     *  {@link #tickVented} drains these each pass and drops them once their steam is gone. */
    private static final Map<ResourceKey<Level>, Set<Long>> TRACKED = new HashMap<>();
    /** Known Create tank positions, per dimension. Any segment may be stored; the controller is
     *  looked up with {@code getControllerBE()} each pass. Entries in unloaded chunks are dropped. */
    private static final Map<ResourceKey<Level>, Set<Long>> TANKS = new HashMap<>();

    /** Persistent-data key holding the water condensed so far in a Create tank controller. */
    private static final String HIDDEN_WATER = "goingnuclear:condensed_water";

    private Condensation() {}

    /** Remember a block so the next tick passes condense its steam. */
    public static void track(Level level, BlockPos pos) {
        // Stored as packed longs so a set per dimension dedupes repeated registrations.
        TRACKED.computeIfAbsent(level.dimension(), d -> new HashSet<>()).add(pos.asLong());
    }

    private static void trackTank(Level level, BlockPos pos) {
        TANKS.computeIfAbsent(level.dimension(), d -> new HashSet<>()).add(pos.asLong());
    }

    /** Condensation rate in mB/s for a vessel with {@code volumeBlocks} blocks and {@code ice} ice neighbours. */
    public static double ratePerSecond(int volumeBlocks, int ice) {
        return ChainMath.condenseRate(volumeBlocks, ice, BASE_PER_SECOND, PER_ICE_PER_SECOND);
    }

    /** True if any block directly below the {@code width × width} footprint at {@code origin}
     *  provides boiler heat. */
    public static boolean heatedBelow(Level level, BlockPos origin, int width) {
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                BlockPos p = origin.offset(x, -1, z);
                // Only the layer directly beneath the footprint counts; one heated cell blocks the
                // whole vessel.
                if (BoilerHeater.findHeat(level, p, level.getBlockState(p)) > 0) return true;
            }
        }
        return false;
    }

    /** Count of ice-family blocks touching the four side faces of the {@code width × width × height}
     *  vessel at {@code origin}. */
    public static int iceAround(Level level, BlockPos origin, int width, int height) {
        int ice = 0;
        for (int y = 0; y < height; y++) {
            for (int i = 0; i < width; i++) {
                // Each layer and column contributes up to four faces, so a 2-wide, 3-high tank
                // sees at most 2*3*4 = 24 ice blocks; corners and top/bottom are not checked.
                ice += isIce(level.getBlockState(origin.offset(i, y, -1)))             // north face
                        + isIce(level.getBlockState(origin.offset(i, y, width)))         // south face
                        + isIce(level.getBlockState(origin.offset(-1, y, i)))            // west face
                        + isIce(level.getBlockState(origin.offset(width, y, i)));        // east face
            }
        }
        return ice;
    }

    /** 1 if the block at the state is an ice-ish block we recognize, else 0. */
    private static int isIce(BlockState s) {
        return s.is(Blocks.ICE) || s.is(Blocks.PACKED_ICE) || s.is(Blocks.BLUE_ICE) || s.is(Blocks.SNOW_BLOCK) ? 1 : 0;
    }

    /** Ice count over the six faces of a single block. */
    private static int iceAround(Level level, BlockPos pos) {
        int ice = 0;
        for (Direction d : Direction.values()) ice += isIce(level.getBlockState(pos.relative(d)));
        return ice;
    }

    /** Chunk load: register every Create tank (other than lead tanks) in the chunk. */
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client levels and proto-chunks are ignored; only fully loaded server chunks are scanned.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        for (var be : chunk.getBlockEntities().values()) {
            if (be instanceof FluidTankBlockEntity t && !(t instanceof LeadTankBlockEntity)) trackTank(level, be.getBlockPos());
        }
    }

    /** Block placed by an entity: register it if it is a Create tank (other than a lead tank). */
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.getBlockEntity(event.getPos()) instanceof FluidTankBlockEntity be && !(be instanceof LeadTankBlockEntity)) {
            trackTank(level, event.getPos());
        }
    }

    /** Registers Create tanks in loaded chunks within two chunks of each player. */
    private static void scanAroundPlayers(ServerLevel level) {
        for (var p : level.players()) {
            // Shift by 4 turns block coordinates into chunk coordinates, floor-correct for
            // negatives.
            int cx = p.blockPosition().getX() >> 4, cz = p.blockPosition().getZ() >> 4;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                // hasChunk avoids forcing a chunk to load or generate during the scan.
                if (!level.hasChunk(cx + dx, cz + dz)) continue;
                for (var be : level.getChunk(cx + dx, cz + dz).getBlockEntities().values()) {
                    if (be instanceof FluidTankBlockEntity t && !(t instanceof LeadTankBlockEntity)) trackTank(level, be.getBlockPos());
                }
            }
        }
    }

    private static IFluidHandler handlerAt(Level level, BlockPos pos) {
        // Tries the unsided capability first, then each face, returning the first handler found.
        IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        if (h != null) return h;
        for (Direction d : Direction.values()) {
            h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, d);
            if (h != null) return h;
        }
        return null;
    }

    /** Server tick: every 200 ticks (10 s) scan for tanks near players; every 20 ticks (1 s)
     *  condense tracked tanks and tracked blocks. */
    public static void onServerTick(ServerTickEvent.Post event) {
        // Catches tanks placed without an entity place event or missed otherwise; runs before the
        // condense pass on the same tick.
        if (event.getServer().getTickCount() % 200 == 0) {
            for (var level : event.getServer().getAllLevels()) scanAroundPlayers(level);
        }
        if (event.getServer().getTickCount() % 20 != 0) return;
        for (var level : event.getServer().getAllLevels()) { tickTanks(level); tickVented(level); }
    }

    /** One pass over every known tank segment. Each controller is condensed once per pass, and
     *  positions that are unloaded or no longer tanks are removed. */
    private static void tickTanks(ServerLevel level) {
        var set = TANKS.get(level.dimension());
        if (set == null || set.isEmpty()) return;
        // Several segments of one multiblock share a controller; this set keeps it to one drain
        // per pass.
        Set<Long> done = new HashSet<>();
        for (var it = set.iterator(); it.hasNext(); ) {
            BlockPos pos = BlockPos.of(it.next());
            // Removing through the iterator is required; removing from the set directly would
            // break the loop.
            if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank)) {
                it.remove();
                continue;
            }
            FluidTankBlockEntity c = tank.getControllerBE();
            // A missing controller keeps the entry, so the segment is retried next pass.
            if (c == null || c instanceof LeadTankBlockEntity) continue;       // only condensable Create vessels
            if (!done.add(c.getBlockPos().asLong())) continue;                 // same tank, drain once
            condenseCreateTank(level, c);
        }
    }

    /**
     * Condenses one second's worth of steam in a Create tank controller. The drained amount is
     * added to a counter in the controller's persistent data; once the tank holds no more steam,
     * that counter (capped at the tank capacity) is filled in as water. A tank without steam has
     * its counter cleared.
     */
    private static void condenseCreateTank(ServerLevel level, FluidTankBlockEntity c) {
        FluidTank inv = c.getTankInventory();
        FluidStack inside = inv.getFluid();
        CompoundTag data = c.getPersistentData();

        // Any non-steam (or empty) resets the accumulator — we only condense steam into water.
        if (inside.isEmpty() || inside.getFluid() != ModFluids.STEAM.get()) {
            if (data.contains(HIDDEN_WATER)) {
                data.remove(HIDDEN_WATER);
                c.setChanged();
            }
            return;
        }
        // Cold requirement — run a tick of condensation only when no heat source is under the tank.
        if (heatedBelow(level, c.getBlockPos(), c.getWidth())) return;

        int volume = c.getWidth() * c.getWidth() * c.getHeight();
        double rate = ratePerSecond(volume, iceAround(level, c.getBlockPos(), c.getWidth(), c.getHeight()));
        // Rate is truncated to whole mB and never exceeds the steam present, so the last pass
        // empties the tank exactly.
        int mb = (int) Math.min(inside.getAmount(), rate);
        if (mb <= 0) return;

        // Drain `mb` of steam, add the same amount to the hidden water counter, and once the tank
        // is empty fill it with the accumulated water.
        inv.drain(mb, IFluidHandler.FluidAction.EXECUTE);
        // getInt yields 0 when the key is absent, starting a fresh count.
        int water = data.getInt(HIDDEN_WATER) + mb;
        data.putInt(HIDDEN_WATER, water);
        // Water appears only once all steam is gone; anything above the capacity is lost.
        if (inv.isEmpty()) {
            inv.fill(new FluidStack(Fluids.WATER, Math.min(water, inv.getCapacity())), IFluidHandler.FluidAction.EXECUTE);
            data.remove(HIDDEN_WATER);
        }
        // sendData pushes the changed contents to clients; setChanged marks the chunk for saving.
        c.sendData();
        c.setChanged();
    }

    /** One pass over the tracked blocks: tanks are handed to the tank set, other blocks with a
     *  fluid handler have steam drained and refilled as water 1:1. Blocks are dropped once they
     *  are unloaded, have no handler, or have no steam left. */
    private static void tickVented(ServerLevel level) {
        var set = TRACKED.get(level.dimension());
        if (set == null || set.isEmpty()) return;
        for (var it = set.iterator(); it.hasNext(); ) {
            BlockPos pos = BlockPos.of(it.next());
            // Unloaded entries are dropped, not kept for later; the block must be tracked again
            // after reload.
            if (!level.isLoaded(pos)) { it.remove(); continue; }
            // Create tanks are handled by tickTanks; move them there.
            if (level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank) {
                // Lead tanks are dropped entirely and never condensed.
                if (!(tank instanceof LeadTankBlockEntity)) trackTank(level, pos);
                it.remove();
                continue;
            }
            IFluidHandler h = handlerAt(level, pos);
            boolean steamLeft = false;
            if (h != null) {
                // Simulated drain of the maximum reports how much steam the handler holds without
                // touching it.
                FluidStack probe = new FluidStack(ModFluids.STEAM.get(), Integer.MAX_VALUE);
                FluidStack have = h.drain(probe, IFluidHandler.FluidAction.SIMULATE);
                if (!have.isEmpty()) {
                    int rate = BASE_PER_SECOND + PER_ICE_PER_SECOND * iceAround(level, pos);
                    int amount = Math.min(have.getAmount(), rate);
                    FluidStack drained = h.drain(new FluidStack(ModFluids.STEAM.get(), amount), IFluidHandler.FluidAction.EXECUTE);
                    if (!drained.isEmpty()) {
                        // Put the condensed steam back as the same amount of water.
                        h.fill(new FluidStack(Fluids.WATER, drained.getAmount()), IFluidHandler.FluidAction.EXECUTE);
                    }
                    // Decided from the simulated amount, so a handler that drained less than asked
                    // is still pruned once the rate covered its steam.
                    steamLeft = have.getAmount() > amount;
                }
            }
            // Prune only when we truly emptied the handler; otherwise keep ticking.
            if (!steamLeft) it.remove();
        }
    }
}
