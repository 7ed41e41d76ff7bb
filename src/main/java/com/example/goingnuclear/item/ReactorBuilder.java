/*
 * Queues reactor-plant build jobs and advances each one on every server tick. start records a Job
 * holding the level, origin, hot flag, player UUID and its own freshly computed plan, and
 * onServerTick calls tick on each queued job until it returns true. A job moves through fixed
 * phases driven by its counters: 30 ticks of particle blueprint, one tick that clears the area, an
 * 8-tick pause, one plan step every 9 ticks, then polling the controller before charging fluids
 * and finishing. Only start and onServerTick read or change the static JOBS list, and every plan
 * coordinate is an offset from the origin.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.machine.LeadTankBlockEntity;
import com.example.goingnuclear.reactor.NuclearFuel;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorPortBlock;
import com.example.goingnuclear.reactor.ReactorPortKind;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.joml.Vector3f;

/**
 * Builds a reactor plant over several server ticks: a blueprint frame is shown first, the
 * area is cleared, then the structure is placed step by step and finally charged.
 */
public final class ReactorBuilder {

    private ReactorBuilder() {
    }

    /**
     * One block to place, at an offset from the job's origin.
     */
    private record Place(int x, int y, int z, BlockState state) {

    }

    private record Step(String key, int index, List<Place> blocks) {

    }

    /**
     * Mutable progress of one build; tick counts every call since start, including blueprint and
     * pause ticks, so the 9-tick step cadence follows the absolute tick count.
     */
    private static final class Job {
        final ServerLevel level;
        final BlockPos origin;
        final boolean hot;
        /**
         * Null when started without a player; messages are then skipped.
         */
        final UUID player;
        final List<Step> steps;
        int tick;
        int stepIndex;
        int waitTicks;
        /**
         * Ticks spent waiting for the controller to assemble, capped at 400 in tick.
         */
        int scanTicks;
        boolean cleared;

        Job(ServerLevel level, BlockPos origin, boolean hot, UUID player, List<Step> steps) {
            this.level = level;
            this.origin = origin;
            this.hot = hot;
            this.player = player;
            this.steps = steps;
        }
    }

    /**
     * Shared by jobs in every level; entries are removed only through the iterator in
     * onServerTick.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    private static final DustParticleOptions BLUE =
            new DustParticleOptions(new Vector3f(0.25f, 0.7f, 1.0f), 1.2f);

    /**
     * Power passed to startHot when a job was started as hot.
     */
    private static final double HOT_START_POWER = 0.05;

    public static void start(ServerLevel level, BlockPos origin, ServerPlayer player, boolean hot) {
        // A new plan is built on each call, so no two jobs share a step list.
        JOBS.add(new Job(level, origin, hot, player == null ? null : player.getUUID(), plan()));
    }

    private static Block create(String name) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", name));
    }

    /**
     * Sets a property by name from its string form; if the block has no such property or the
     * string does not parse, the state comes back unchanged and the block is placed with its
     * defaults.
     */
    private static BlockState with(BlockState state, String name, String value) {
        Property<?> p = state.getBlock().getStateDefinition().getProperty(name);
        if (p == null) return state;
        return set(state, p, value);
    }

    /**
     * Generic so the Optional<T> from getValue can be passed straight to setValue with the same T.
     */
    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }

    private static BlockState nozzle(ReactorPortKind kind) {
        return ModBlocks.REACTOR_NOZZLE.get().defaultBlockState().setValue(ReactorPortBlock.MODE, kind);
    }

    /**
     * The build plan in coordinates relative to the origin: six core layers, then the
     * exchanger tank, then the turbine line. The controller sits at (1,2,4) facing south;
     * the exchanger and turbine are on the east side.
     */
    private static List<Step> plan() {
        BlockState casing = ModBlocks.REACTOR_CASING.get().defaultBlockState();
        BlockState glass = ModBlocks.REACTOR_GLASS.get().defaultBlockState();
        BlockState fuel = ModBlocks.FUEL_CHANNEL.get().defaultBlockState();
        BlockState rod = ModBlocks.CONTROL_ROD.get().defaultBlockState();
        BlockState graphite = ModBlocks.GRAPHITE_MODERATOR.get().defaultBlockState();

        List<Step> steps = new ArrayList<>();
        for (int y = 0; y <= 5; y++) {
            // Keyed by key(x, y, z): a later put at the same position replaces the casing but
            // keeps its first place in the order, e.g. (2,5,2) is first casing and then becomes a
            // control rod.
            Map<Long, Place> layer = new LinkedHashMap<>(); // the shell: 5x6x5 with a hollow middle
            for (int x = 0; x <= 4; x++) {
                for (int z = 0; z <= 4; z++) {
                    // A block is shell if it lies on any outer face, so layers 0 and 5 are solid
                    // 25-block slabs and layers 1..4 are 16-block rings.
                    if (x == 0 || x == 4 || y == 0 || y == 5 || z == 0 || z == 4) {
                        layer.put(key(x, y, z), new Place(x, y, z, casing));
                    }
                }
            }
            // fuel channels in a plus shape at y 1..3, control rods above them in the roof
            int[][] plus = {{2, 2}, {1, 2}, {3, 2}, {2, 1}, {2, 3}};
            for (int[] c : plus) {
                if (y >= 1 && y <= 3) layer.put(key(c[0], y, c[1]), new Place(c[0], y, c[1], fuel));
                if (y == 5) layer.put(key(c[0], y, c[1]), new Place(c[0], y, c[1], rod));
            }
            if (y == 1 || y == 2) {
                // Graphite fills the four inner corners only at y 1 and 2; at y 3 those corners
                // stay empty.
                for (int[] c : new int[][]{{1, 1}, {3, 1}, {1, 3}, {3, 3}}) {
                    layer.put(key(c[0], y, c[1]), new Place(c[0], y, c[1], graphite));
                }
            }
            if (y == 2 || y == 3) { // inspection window in the south face
                for (int x = 2; x <= 3; x++) layer.put(key(x, y, 4), new Place(x, y, 4, glass));
            }
            if (y == 2) { // the controller in the south face
                layer.put(key(1, 2, 4), new Place(1, 2, 4,
                        ModBlocks.REACTOR_CONTROLLER.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH)));
            }
            // Every nozzle replaces a casing block already put in this layer.
            if (y == 0) layer.put(key(2, 0, 2), new Place(2, 0, 2, nozzle(ReactorPortKind.WASTE)));
            if (y == 5) {
                layer.put(key(1, 5, 1), new Place(1, 5, 1, nozzle(ReactorPortKind.FUEL)));
                layer.put(key(3, 5, 3), new Place(3, 5, 3, nozzle(ReactorPortKind.RELIEF)));
            }
            if (y == 3) { // exchanger nozzles on the east wall
                layer.put(key(4, 3, 1), new Place(4, 3, 1, nozzle(ReactorPortKind.HOT_LEG)));
                layer.put(key(4, 3, 2), new Place(4, 3, 2, nozzle(ReactorPortKind.COLD_LEG)));
            }
            // Layers are numbered 1..6 for y 0..5.
            steps.add(new Step("layer", y + 1, new ArrayList<>(layer.values())));
        }

        // The exchanger against the east wall: industrial iron supports with the lead tank on top.
        List<Place> tank = new ArrayList<>();
        // Three rows of 2x2 supports at x 5..6, z 0..1, with the 2x2x2 lead tank above them at y
        // 3..4.
        BlockState pillar = create("industrial_iron_block").defaultBlockState();
        for (int y = 0; y <= 2; y++) {
            for (int x = 5; x <= 6; x++) {
                for (int z = 0; z <= 1; z++) tank.add(new Place(x, y, z, pillar));
            }
        }
        for (int y = 3; y <= 4; y++) {
            for (int x = 5; x <= 6; x++) {
                for (int z = 0; z <= 1; z++) {
                    tank.add(new Place(x, y, z, ModBlocks.LEAD_TANK.get().defaultBlockState()));
                }
            }
        }
        steps.add(new Step("exchanger", 7, tank));

        BlockState pipe = ModBlocks.LEAD_PIPE.get().defaultBlockState();
        List<Place> turbine = new ArrayList<>();
        // steam line: pump at the tank, pipe up and across to the turbines
        turbine.add(new Place(7, 3, 1, with(create("mechanical_pump").defaultBlockState(), "facing", "east")));
        for (int y = 3; y <= 5; y++) turbine.add(new Place(8, y, 1, pipe));
        for (int z = 0; z <= 2; z++) turbine.add(new Place(9, 5, z, pipe));
        for (int z = 0; z <= 2; z++) {
            turbine.add(new Place(9, 7, z, with(ModBlocks.STEAM_TURBINE.get().defaultBlockState(), "axis", "z")));
        }
        // drive train from the turbines down to the cogwheels
        turbine.add(new Place(9, 7, 3, with(create("gearbox").defaultBlockState(), "axis", "x")));
        for (int y = 4; y <= 6; y++) turbine.add(new Place(9, y, 3, with(create("shaft").defaultBlockState(), "axis", "y")));
        turbine.add(new Place(9, 3, 3, with(create("gearbox").defaultBlockState(), "axis", "z")));
        turbine.add(new Place(8, 3, 3, with(create("shaft").defaultBlockState(), "axis", "x")));
        turbine.add(new Place(7, 3, 3, with(create("cogwheel").defaultBlockState(), "axis", "x")));
        turbine.add(new Place(7, 3, 2, with(create("cogwheel").defaultBlockState(), "axis", "x")));
        // return line above the turbines and down the side
        for (int z = 0; z <= 3; z++) turbine.add(new Place(9, 9, z, pipe));
        for (int y = 2; y <= 9; y++) turbine.add(new Place(10, y, 3, pipe));
        // return pump feeding back towards the tank
        turbine.add(new Place(9, 2, 3, pipe));
        turbine.add(new Place(8, 2, 3, pipe));
        turbine.add(new Place(7, 2, 3, with(create("mechanical_pump").defaultBlockState(), "facing", "west")));
        turbine.add(new Place(6, 2, 3, pipe));
        turbine.add(new Place(5, 2, 3, pipe));
        turbine.add(new Place(5, 2, 2, pipe));
        turbine.add(new Place(5, 3, 2, pipe));
        steps.add(new Step("turbine", 8, turbine));
        return steps;
    }

    /**
     * Packs x into bits 40 and up, y into bits 20 and up, z into the low bits; for non-negative
     * values below 2^20 the fields do not overlap, so distinct positions give distinct keys, e.g.
     * key(1,2,3) = 2^40 + 2·2^20 + 3.
     */
    private static long key(int x, int y, int z) {
        return ((long) x << 40) ^ ((long) y << 20) ^ z;
    }

    /**
     * Runs every job once per server tick and drops those that report completion, and those
     * left from a level of a server that has stopped.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        if (JOBS.isEmpty()) return;
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job j = it.next();
            // A job whose level belongs to a different server is dropped without running tick;
            // otherwise tick runs and a true result removes the job.
            if (j.level.getServer() != event.getServer() || tick(j)) it.remove();
        }
    }

    /**
     * Looks the player up by UUID each time, so a player who has logged off simply gets no
     * message.
     */
    private static void message(Job j, String key, Object... args) {
        if (j.player == null) return;
        ServerPlayer p = j.level.getServer().getPlayerList().getPlayer(j.player);
        if (p != null) p.displayClientMessage(Component.translatable(key, args), true);
    }

    private static boolean tick(Job j) {
        ServerLevel level = j.level;
        BlockPos o = j.origin;
        j.tick++;

        // Ticks 1..30 show the blueprint: the core frame every 2 ticks and the plant frame every
        // 4.
        if (j.tick <= 30) {
            if (j.tick == 1) {
                level.playSound(null, o, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.2f, 1.2f);
                message(j, "item.goingnuclear.reactor_creator.blueprint");
            }
            if (j.tick % 2 == 0) frame(level, o, 0, 0, 0, 4, 5, 4); // the core shell
            // This box (x 5..10, y 0..9, z -1..3) encloses the tank, pumps, turbines and pipes
            // placed by the exchanger and turbine steps.
            if (j.tick % 4 == 0) frame(level, o, 5, 0, -1, 10, 9, 3); // and the plant beside it
            return false;
        }

        // Runs once, on tick 31, and checks all 13×11×7 = 1001 positions in that single tick.
        if (!j.cleared) {
            // clear the whole build area, one block beyond the frame on each side
            for (int x = -1; x <= 11; x++) {
                for (int y = 0; y <= 10; y++) {
                    for (int z = -1; z <= 5; z++) {
                        BlockPos p = o.offset(x, y, z);
                        if (!level.getBlockState(p).isAir()) {
                            level.sendParticles(ParticleTypes.POOF, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 2, 0.2, 0.2, 0.2, 0.02);
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        }
                    }
                }
            }
            level.playSound(null, o.offset(2, 2, 2), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.6f, 1.6f);
            j.cleared = true;
            // Trace: ticks 32..39 count this down to 0; tick 40 fails 40 % 9, so layer 1 goes in
            // on tick 45 and the eighth step on tick 108.
            j.waitTicks = 8;
            return false;
        }
        if (j.waitTicks > 0) {
            j.waitTicks--; // a short pause before building starts
            return false;
        }

        if (j.stepIndex < j.steps.size()) {
            // The cadence uses the absolute tick, so the first step waits for the next multiple of
            // 9 after the pause.
            if (j.tick % 9 != 0) return false; // one step every 9 ticks
            Step st = j.steps.get(j.stepIndex++);
            for (Place p : st.blocks()) {
                BlockPos pos = o.offset(p.x(), p.y(), p.z());
                // Blocks later in the same step do not exist yet when each one is placed, so pipe
                // shapes are recomputed in the second pass.
                level.setBlock(pos, p.state(), Block.UPDATE_ALL); // pipes connect in the pass below
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3, 0.35, 0.35, 0.35, 0.1);
            }
            for (Place p : st.blocks()) { // now their neighbours exist
                BlockPos pos = o.offset(p.x(), p.y(), p.z());
                BlockState now = level.getBlockState(pos);
                if (now.getBlock() instanceof FluidPipeBlock pb) {
                    // Asks the Create pipe block to recompute its state now that the whole step is
                    // in place, and writes the result back.
                    level.setBlock(pos, pb.updateBlockState(now, Direction.UP, null, level, pos), Block.UPDATE_ALL);
                }
            }
            // Layer steps put effects at their own height (index 1..6 gives y 0..5); the exchanger
            // and turbine steps use y 3.
            int y = st.index() <= 6 ? st.index() - 1 : 3;
            // a ring around the finished layer
            for (int i = 0; i < 24; i++) {
                // 24 points 15° apart, radius 2.6 around the core column centre (2.5, 2.5).
                double a = i * Math.PI / 12;
                level.sendParticles(ParticleTypes.END_ROD,
                        o.getX() + 2.5 + Math.cos(a) * 2.6, o.getY() + y + 1.05, o.getZ() + 2.5 + Math.sin(a) * 2.6,
                        1, 0, 0.02, 0, 0);
            }
            // Pitch rises with the step: 0.86 for layer 1 up to 1.28 for the turbine step.
            level.playSound(null, o.offset(2, y, 2), SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.0f, 0.8f + 0.06f * st.index());
            level.playSound(null, o.offset(2, y, 2), SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.5f, 1.4f);
            message(j, "item.goingnuclear.reactor_creator.step." + st.key(), st.index());
            return false;
        }

        // structure complete: wait for the controller to assemble, at most 400 ticks
        BlockPos controllerPos = o.offset(1, 2, 4);
        // With no controller block entity there, this whole block is skipped and the job goes
        // straight to steam priming and finishes on the same tick.
        if (level.getBlockEntity(controllerPos) instanceof ReactorControllerBlockEntity c) {
            c.requestScan();
            j.scanTicks++;
            // Keeps waiting while not assembled; after 400 scans it falls through without charging
            // the reactor but still primes steam and finishes.
            if (!c.isAssembled() && j.scanTicks < 400) return false;
            if (c.isAssembled()) {
                // initial charge of cooling water and fuel
                c.coldBuffer.fill(new FluidStack(Fluids.WATER, 6000), IFluidHandler.FluidAction.EXECUTE);
                c.fuel.fill(new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
                // The fuel amount is also reported to the controller, with the reactor-grade fuel
                // kind.
                c.onFuelAdded(4000, NuclearFuel.REACTOR_GRADE);
                // A hot start fills the vessel before starting at HOT_START_POWER.
                if (j.hot) {
                    c.fillVessel();
                    c.startHot(HOT_START_POWER);
                }
                c.setChanged();
            }
        }
        // prime the exchanger tank and the turbines with steam
        if (level.getBlockEntity(o.offset(5, 3, 0)) instanceof LeadTankBlockEntity lead && lead.leadHandler() != null) {
            lead.leadHandler().fill(new FluidStack(ModFluids.STEAM.get(), 24_000), IFluidHandler.FluidAction.EXECUTE);
        }
        // Each of the three turbines at (9,7,0..2) is filled through its bottom face.
        for (int z = 0; z <= 2; z++) {
            IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, o.offset(9, 7, z), Direction.DOWN);
            if (h != null) h.fill(new FluidStack(ModFluids.STEAM.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        }

        // first light
        level.sendParticles(ParticleTypes.FLASH, o.getX() + 2.5, o.getY() + 3.0, o.getZ() + 2.5, 1, 0, 0, 0, 0);
        for (int i = 0; i < 48; i++) {
            double a = i * Math.PI / 24;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    o.getX() + 2.5 + Math.cos(a) * 3.2, o.getY() + 3.0, o.getZ() + 2.5 + Math.sin(a) * 3.2,
                    2, 0.05, 0.4, 0.05, 0.3);
        }
        level.playSound(null, o.offset(2, 3, 2), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.5f, 1.0f);
        level.playSound(null, o.offset(2, 3, 2), SoundEvents.FIREWORK_ROCKET_TWINKLE, SoundSource.BLOCKS, 1.2f, 0.7f);
        message(j, j.hot ? "item.goingnuclear.reactor_creator.built_hot" : "item.goingnuclear.reactor_creator.built");
        // True tells onServerTick to remove this job.
        return true;
    }

    /**
     * Traces the 12 edges of the box whose corners are (x0,y0,z0) and (x1+1,y1+1,z1+1), so the
     * block range is inclusive; each edge gets 13 samples (t from 0 to 1 in twelfths), 156
     * particles per call.
     */
    private static void frame(ServerLevel level, BlockPos o, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int i = 0; i <= 12; i++) {
            double t = i / 12.0;
            double x = o.getX() + x0 + (x1 - x0 + 1) * t;
            double y = o.getY() + y0 + (y1 - y0 + 1) * t;
            double z = o.getZ() + z0 + (z1 - z0 + 1) * t;
            // Edges running along x, one at each pair of y and z corner values; the two loops
            // below do the same for y and z.
            for (int cy : new int[]{y0, y1 + 1}) {
                for (int cz : new int[]{z0, z1 + 1})
                    level.sendParticles(BLUE, x, o.getY() + cy, o.getZ() + cz, 1, 0, 0, 0, 0);
            }
            for (int cx : new int[]{x0, x1 + 1}) {
                for (int cz : new int[]{z0, z1 + 1})
                    level.sendParticles(BLUE, o.getX() + cx, y, o.getZ() + cz, 1, 0, 0, 0, 0);
            }
            for (int cx : new int[]{x0, x1 + 1}) {
                for (int cy : new int[]{y0, y1 + 1})
                    level.sendParticles(BLUE, o.getX() + cx, o.getY() + cy, z, 1, 0, 0, 0, 0);
            }
        }
    }
}
