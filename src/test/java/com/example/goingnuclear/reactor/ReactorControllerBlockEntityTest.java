/*
 * Builds reactors in the server level, either by hand from casing, channel, rod drive and three
 * nozzles, or through the Reactor Creator's plant. The tests then drive them with fluids, the rod
 * value box, redstone and config switches. They read back the controller's snapshot, goggle text,
 * client-side block entities and action-bar messages. Every controller a test makes is recorded in
 * CONTROLLERS, and tearDown replaces each one with air, restores the dose values captured when the
 * test instance was made, and resets the player and the incidents switch. Each test builds at its
 * own x and z, so reactors never touch.
 */
package com.example.goingnuclear.reactor;

import static net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.item.ReactorCreatorItemTest;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import host.ExampleHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 8 to 11: assembly, coolant, control rods, the core run and scram. */
class ReactorControllerBlockEntityTest {
    /**
     * Shared with the other reactor tests through static import.
     */
    static final ServerPlayer PLAYER = TestGame.HOST.player;
    /**
     * Static so the static helpers can add to it; only tearDown empties it.
     */
    static final List<BlockPos> CONTROLLERS = new ArrayList<>();

    /**
     * Flag 3 updates neighbours and sends the block to clients, which the client-side reads below
     * depend on.
     */
    static void put(BlockPos p, BlockState s) {
        TestGame.level().setBlock(p, s, 3);
    }

    static BlockState state(Supplier<? extends Block> block) {
        return block.get().defaultBlockState();
    }

    /**
     * A default nozzle with its MODE set, which fixes the role it plays in the shell.
     */
    static BlockState nozzle(ReactorPortKind k) {
        return state(ModBlocks.REACTOR_NOZZLE).setValue(ReactorPortBlock.MODE, k);
    }

    /**
     * Fluid handler of the block at p, seen from its top face; null where the block offers none,
     * as the relief nozzle shows.
     */
    static IFluidHandler fluid(BlockPos p) {
        return TestGame.level().getCapability(Capabilities.FluidHandler.BLOCK, p, Direction.UP);
    }

    static FluidStack fuel(int mb) {
        return new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), mb);
    }

    /**
     * All action-bar messages sent since the last clear, as plain strings in the order they came.
     */
    static List<String> said() {
        return PLAYER.actionBar.stream().map(Component::getString).toList();
    }

    /** A 3 x 5 x 3 reactor built by hand: a fuel channel under a rod drive, two cells of vessel above it. */
    static ReactorControllerBlockEntity build(BlockPos o) {
        // Every position becomes casing except the inner column x = 1, z = 1, y = 1 to 3, which is
        // left as air; the placements below then overwrite single blocks.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 5; y++) for (int z = 0; z < 3; z++)
            put(o.offset(x, y, z), x == 1 && z == 1 && y > 0 && y < 4 ? Blocks.AIR.defaultBlockState()
                    : state(ModBlocks.REACTOR_CASING));
        // Channel at the column's bottom, rod drive in the roof above it, hot and cold legs on the
        // west and east faces, fuel nozzle on the south face.
        put(o.offset(1, 1, 1), state(ModBlocks.FUEL_CHANNEL));
        put(o.offset(1, 4, 1), state(ModBlocks.CONTROL_ROD));
        put(o.offset(0, 2, 1), nozzle(ReactorPortKind.HOT_LEG));
        put(o.offset(2, 2, 1), nozzle(ReactorPortKind.COLD_LEG));
        put(o.offset(1, 2, 2), nozzle(ReactorPortKind.FUEL));
        // The controller sits in the north face at o.offset(1, 2, 0) and faces outward to the
        // north.
        put(o.offset(1, 2, 0), state(ModBlocks.REACTOR_CONTROLLER).setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        // One tick lets the placed blocks be processed before the controller is fetched.
        TestGame.tick(1);
        return controller(o.offset(1, 2, 0));
    }

    /**
     * Records pos for tearDown before the cast; a block entity of another type here would throw
     * ClassCastException.
     */
    static ReactorControllerBlockEntity controller(BlockPos pos) {
        CONTROLLERS.add(pos);
        return (ReactorControllerBlockEntity) TestGame.level().getBlockEntity(pos);
    }

    /** Fuel and water pumped in through the nozzles. */
    static void charge(BlockPos o, int water) {
        // The fuel nozzle sits at (1, 2, 2) and the cold leg at (2, 2, 1); water sets the coolant,
        // and fuel is always 4000 mB.
        fluid(o.offset(1, 2, 2)).fill(fuel(4000), EXECUTE);
        fluid(o.offset(2, 2, 1)).fill(new FluidStack(Fluids.WATER, water), EXECUTE);
    }

    /**
     * Create's scroll value box on the controller sets rod insertion in percent: 100 is fully in,
     * and 40 settles the drive at 0.4.
     */
    static ScrollValueBehaviour rodBox(ReactorControllerBlockEntity c) {
        return c.getBehaviour(ScrollValueBehaviour.TYPE);
    }

    /**
     * Trims each line and joins them with "|", so a whole tooltip compares as one string, such as
     * "Reactor Controller|Reactor not assembled|No Control Rod Drive".
     */
    static String goggles(ReactorControllerBlockEntity c) {
        List<Component> lines = new ArrayList<>();
        c.addToGoggleTooltip(lines, false);
        return String.join("|", lines.stream().map(l -> l.getString().strip()).toList());
    }

    static final List<Supplier<AttachmentType<Float>>> DOSE = List.of(
            RadiationAttachments.DOSE_MSV, RadiationAttachments.AMBIENT_USV, RadiationAttachments.EFFECTIVE_USV);
    /**
     * An instance field, read when JUnit creates the test instance before each test; tearDown
     * writes the values back in DOSE order.
     */
    final List<Float> dose = DOSE.stream().map(a -> PLAYER.getData(a.get())).toList();

    /** Shuts every reactor a test built down for good and puts the player back as it was. */
    @AfterEach
    void tearDown() {
        CONTROLLERS.forEach(p -> put(p, Blocks.AIR.defaultBlockState()));
        // Emptied so the next test does not place air over these positions again.
        CONTROLLERS.clear();
        for (int i = 0; i < DOSE.size(); i++) PLAYER.setData(DOSE.get(i).get(), dose.get(i));
        PLAYER.removeAllEffects();
        PLAYER.setPos(ExampleHost.SPAWN);
        PLAYER.actionBar.clear();
        // Incidents are switched back on here rather than in each test's finally.
        Config.RANDOM_INCIDENTS.set(true);
    }

    @Test
    void aHandBuiltReactorAssemblesAndTheGogglesNameWhatIsMissing() {
        BlockPos o = new BlockPos(3000, 64, 0);
        var c = build(o);
        assertTrue(goggles(c).contains("State: Cold"), goggles(c));
        BlockState stone = Blocks.STONE.defaultBlockState();
        // Each row gives a position, the block to put there, and the exact last goggle line
        // expected; o.offset(2, 1, 1) is 3002, 65, 1, as the message states.
        Object[][] faults = {
            {o.offset(1, 4, 1), state(ModBlocks.REACTOR_CASING), "No Control Rod Drive"},
            {o.offset(0, 2, 1), nozzle(ReactorPortKind.WASTE), "No Hot Leg nozzle"},
            {o, state(ModBlocks.REACTOR_GLASS), "Edges and corners must be Reactor Casing: 3000, 64, 0"},
            {o.offset(2, 1, 1), stone, "Hole in the shell at 3002, 65, 1"},
            {o.offset(1, 3, 1), stone, "Foreign block inside at 3001, 67, 1"},
            {o.offset(1, 0, 1), state(ModBlocks.GRAPHITE_MODERATOR), "Core block in the shell at 3001, 64, 1"},
            {o.offset(1, 3, 0), state(ModBlocks.CONTROL_ROD), "Control Rod Drives belong on the roof: 3001, 67, 0"},
        };
        // One fault after another, each mended as the next is made: the client's copy, read by the
        // goggles, names each new problem while the reactor stays unassembled.
        var client = (ReactorControllerBlockEntity) TestGame.HOST.minecraft.level.getBlockEntity(o.offset(1, 2, 0));
        BlockPos last = null;
        BlockState was = null;
        for (Object[] f : faults) {
            BlockPos p = (BlockPos) f[0];
            // Read before the put, so that was holds the original block and not the previous
            // fault.
            BlockState now = TestGame.level().getBlockState(p);
            put(p, (BlockState) f[1]);
            if (last != null) put(last, was);
            last = p;
            was = now;
            TestGame.tick(40);
            assertFalse(c.isAssembled());
            // The goggle text is read from the client's copy, so it also proves the status reached
            // the client.
            assertEquals("Reactor Controller|Reactor not assembled|" + f[2], goggles(client));
        }
        // Only the last fault is still in place after the loop; restoring it leaves an intact
        // shell, which must assemble.
        put(last, was);
        TestGame.tick(40);
        assertTrue(c.isAssembled(), goggles(c));
        assertTrue(goggles(client).contains("State: Cold"), goggles(client));
    }

    @Test
    void coolantThroughTheColdLegFillsTheVesselWithWaterBlocks() {
        BlockPos o = new BlockPos(3000, 64, 100);
        var level = TestGame.level();
        var c = build(o);
        // A tank of water beside the cold leg is pulled empty.
        BlockPos tank = o.offset(3, 2, 1);
        // A Create fluid tank at (3, 2, 1), directly east of the cold leg.
        put(tank, AllBlocks.FLUID_TANK.defaultBlockState());
        fluid(tank).fill(new FluidStack(Fluids.WATER, 1000), EXECUTE);
        TestGame.tick(40);
        assertTrue(fluid(tank).getFluidInTank(0).isEmpty());
        assertEquals(1000, c.snapshot().coolant());
        // With 1000 mB the lower vessel cell at y = 2 shows water on the client while y = 3 stays
        // air.
        assertTrue(TestGame.HOST.minecraft.level.getBlockState(o.offset(1, 2, 1)).is(Blocks.WATER));
        assertTrue(level.getBlockState(o.offset(1, 3, 1)).isAir());
        // A bucket goes in through the item handler; its empty bucket waits to be taken out.
        var items = level.getCapability(Capabilities.ItemHandler.BLOCK, o.offset(2, 2, 1), Direction.EAST);
        assertTrue(items.insertItem(0, new ItemStack(Items.WATER_BUCKET), false).isEmpty());
        // Refused while slot 1 still holds the first empty bucket; the returned stack is the
        // rejected bucket, so it is not empty.
        assertFalse(items.insertItem(0, new ItemStack(Items.WATER_BUCKET), false).isEmpty());
        assertTrue(items.extractItem(1, 1, false).is(Items.BUCKET));
        TestGame.tick(40);
        // 1000 from the tank plus the one accepted bucket; the refused second bucket adds nothing,
        // and now the upper cell shows water too.
        assertEquals(2000, c.snapshot().coolant());
        assertTrue(TestGame.HOST.minecraft.level.getBlockState(o.offset(1, 3, 1)).is(Blocks.WATER));
    }

    @Test
    void theRodValueBoxDrivesTheRodsThatTheClientShowsMoving() {
        BlockPos o = new BlockPos(3000, 64, 200);
        var c = build(o);
        TestGame.tick(20);
        var drive = (ControlRodDriveBlockEntity) TestGame.HOST.minecraft.level.getBlockEntity(o.offset(1, 4, 1));
        // A new reactor starts with its rods fully in: box value 100, drive insertion 1.0, over a
        // depth of 3 blocks.
        assertEquals(100, rodBox(c).getValue());
        assertEquals(1f, drive.insertion(1f));
        assertEquals(3, drive.depth());
        rodBox(c).setValue(40);
        TestGame.tick(10);
        assertEquals(40, c.getInsertion());
        // After 10 ticks the server already reports 40, while the client's drive is still between
        // 0.95 and 0.4, so the rods travel over time rather than jump.
        assertTrue(drive.moving() && drive.insertion(1f) < 0.95f && drive.insertion(1f) > 0.4f, "" + drive.insertion(1f));
        TestGame.tick(60);
        // Seventy ticks in all let the drive settle at 40 / 100 = 0.4.
        assertEquals(0.4f, drive.insertion(1f), 1e-4);
    }

    @Test
    void theCoreRunsOnTheNewModel() {
        Config.RANDOM_INCIDENTS.set(false);
        BlockPos o = new BlockPos(3000, 64, 300);
        var level = TestGame.level();
        var c = ReactorCreatorItemTest.plant(o, true);
        // plant puts the controller at o.offset(1, 2, 4), so it is recorded here for tearDown.
        CONTROLLERS.add(o.offset(1, 2, 4));
        var s0 = c.snapshot();
        assertEquals(ReactorState.CRITICAL, s0.state());
        // ext()[17] reads 1 on the new model and 0 on the legacy model, as the next test checks.
        assertEquals(1f, s0.ext()[17]);
        int signal = level.getBlockState(o.offset(1, 2, 4)).getAnalogOutputSignal(level, o.offset(1, 2, 4));
        // The comparator signal scales temperature over 1800 to the range 0 to 15 and rounds it: a
        // temperature of 900 gives 7.5, which rounds to 8.
        assertEquals(Math.round(s0.temperature() / 1800 * 15), signal);
        assertTrue(signal > 0);
        TestGame.tick(200);
        var s1 = c.snapshot();
        assertTrue(level.getBlockState(o.offset(2, 2, 2)).getValue(FuelChannelBlock.FUELED));
        assertTrue(s1.xenon() > s0.xenon(), s0.xenon() + " -> " + s1.xenon());
        // Burnt fuel becomes waste one for one, so their sum stays at the 4000 mB loaded.
        assertTrue(s1.waste() > 0 && s1.fuel() + s1.waste() == 4000, s1.fuel() + " " + s1.waste());
        assertTrue(s1.enrichment() < 4f);
        // Topping up through the fuel nozzle blends the enrichment by volume.
        int added = fluid(o.offset(1, 5, 1)).fill(fuel(4000), EXECUTE);
        // The nozzle takes only the room that is left, 4000 minus the current fuel.
        assertEquals(4000 - s1.fuel(), added);
        // For example, 3000 mB at 3.5 plus 1000 mB at 4 gives (10500 + 4000) / 4000 = 3.625.
        assertEquals((s1.enrichment() * s1.fuel() + 4f * added) / 4000, c.snapshot().enrichment(), 1e-5);
        rodBox(c).setValue(100);
        TestGame.tick(200);
        var s2 = c.snapshot();
        // With the rods fully in for 200 ticks, flux must fall below a fifth, while decay heat
        // stays above zero.
        assertTrue(s2.flux() < s1.flux() / 5, s1.flux() + " -> " + s2.flux());
        assertTrue(s2.decayHeat() > 0);
    }

    @Test
    void theCoreRunsOnTheLegacyModel() {
        // The legacy model applies to this test only; finally restores the new model even when an
        // assertion fails.
        Config.USE_NEW_MODEL.set(false);
        try {
            BlockPos o = new BlockPos(3000, 64, 400);
            var c = build(o);
            charge(o, 2000);
            TestGame.tick(20);
            // Rods fully out.
            rodBox(c).setValue(0);
            TestGame.tick(20);
            var s = c.snapshot();
            assertEquals(0f, s.ext()[17]);
            // With the rods out of this one-channel legacy core, flux reads exactly 8 and the
            // channel glows at level 3.
            assertEquals(8f, s.flux());
            assertTrue(s.temperature() > 40 && s.decayHeat() > 0 && s.xenon() > 0 && s.waste() > 0, s.toString());
            assertEquals(3, TestGame.level().getBlockState(o.offset(1, 1, 1)).getValue(FuelChannelBlock.GLOW));
            // A broken shell stops the core, and its channels go dark.
            put(o, Blocks.AIR.defaultBlockState());
            TestGame.tick(40);
            assertFalse(TestGame.level().getBlockState(o.offset(1, 1, 1)).getValue(FuelChannelBlock.FUELED));
        } finally {
            Config.USE_NEW_MODEL.set(true);
        }
    }

    @Test
    void redstoneScramsAndHoldsTheRodsInWhileItIsOn() {
        BlockPos o = new BlockPos(3000, 64, 500);
        var level = TestGame.level();
        var c = build(o);
        // Three blocks north of o, in front of the north-facing controller.
        PLAYER.setPos(o.getX(), 64, o.getZ() - 3);
        rodBox(c).setValue(30);
        TestGame.tick(80);
        var drive = (ControlRodDriveBlockEntity) TestGame.HOST.minecraft.level.getBlockEntity(o.offset(1, 4, 1));
        assertEquals(0.3f, drive.insertion(1f), 1e-4);
        // The block just north of the controller; power set here reaches the controller.
        BlockPos lever = o.offset(1, 2, -1);
        try {
            level.setRedstonePower(lever, 15);
            TestGame.tick(5);
            assertTrue(c.isScrammed());
            assertEquals(100, c.getInsertion());
            // Within 5 ticks the scram forces insertion to 100 and sends exactly one message.
            assertEquals(List.of("SCRAM! All control rods in"), said());
            // The rods drop far faster than they are driven.
            TestGame.tick(15);
            assertTrue(drive.scrammed());
            // Twenty ticks after power was applied, the client's drive has gone from 0.3 to fully
            // in.
            assertEquals(1f, drive.insertion(1f));
            rodBox(c).setValue(10);
            TestGame.tick(1);
            // While power stays on, a new box value is pushed back to 100 within a tick.
            assertEquals(100, rodBox(c).getValue());
            level.setRedstonePower(lever, 0);
            // With power off the box is obeyed again at once, and the scram flag clears without a
            // tick.
            rodBox(c).setValue(10);
            assertFalse(c.isScrammed());
            assertEquals(10, c.getInsertion());
        } finally {
            // Power is also dropped in finally, so a failed assertion leaves no powered block for
            // later tests.
            level.setRedstonePower(lever, 0);
        }
    }

    /**
     * Plants a core, pulls all rods out and ticks one at a time, up to 300 ticks, until the
     * controller scrams by itself; it fails if it never does. The action bar is cleared first so
     * that said() holds only this run's messages.
     */
    static ReactorControllerBlockEntity runaway(BlockPos o) {
        var c = ReactorCreatorItemTest.plant(o, true);
        CONTROLLERS.add(o.offset(1, 2, 4));
        PLAYER.setPos(o.getX(), 64, o.getZ() + 8);
        PLAYER.actionBar.clear();
        rodBox(c).setValue(0);
        for (int t = 0; t < 300 && !c.isScrammed(); t++) TestGame.tick(1);
        assertTrue(c.isScrammed());
        return c;
    }

    @Test
    void aShortPeriodTheProtectionOrTheHeatScramARunawayCore() {
        Config.RANDOM_INCIDENTS.set(false);
        try {
            runaway(new BlockPos(3000, 64, 600));
            // With all protection on, the period trip fires first, and its message comes before
            // the automatic scram message.
            assertEquals(List.of("Reactor period too short!", "Automatic SCRAM! All control rods in"), said());
            Config.PERIOD_TRIP.set(false);
            var c = runaway(new BlockPos(3020, 64, 600));
            assertEquals(List.of("Automatic SCRAM! All control rods in"), said());
            // ext()[12] is read as bit flags: & ~512 clears the bit 512 = 1 << 9, and any other
            // set bit passes.
            assertNotEquals(0, (int) c.snapshot().ext()[12] & ~512, "a protection trip besides the manual one");
            Config.USE_PROTECTION.set(false);
            Config.MELTDOWN_ENABLED.set(false);
            c = runaway(new BlockPos(3040, 64, 600));
            // With protection and meltdown off the core still scrams, and by then its temperature
            // is above SCRAM_TEMPERATURE.
            assertTrue(c.getTemperature() > ReactorControllerBlockEntity.SCRAM_TEMPERATURE, "" + c.getTemperature());
        } finally {
            // All three switches are restored even when an assertion fails.
            Config.PERIOD_TRIP.set(true);
            Config.USE_PROTECTION.set(true);
            Config.MELTDOWN_ENABLED.set(true);
        }
    }
}
