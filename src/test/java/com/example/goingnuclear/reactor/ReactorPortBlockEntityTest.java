/*
 * Runs a full plant from ReactorBuilder at x 6100 and checks the three outlet nozzles. It tests
 * steam leaving the hot leg for the exchanger, and the relief valve venting into a tank above it
 * by hand, when stuck and by pressure. It also tests waste draining into a pool under the waste
 * nozzle. plant, clear and set are public static, so other tests can reuse them. Each test clears
 * its plant in finally, and config switches changed during a test are put back there too.
 */
package com.example.goingnuclear.reactor;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.item.ReactorBuilder;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;

/** Jobs 12 to 14: steam out of the HOT_LEG nozzle, venting through the RELIEF nozzle, waste out of the WASTE nozzle. */
public class ReactorPortBlockEntityTest {
    /**
     * Resolved once when the class loads; every helper uses this one server level.
     */
    public static final ServerLevel LEVEL = TestGame.level();

    /** A hot plant from the Reactor Creator's builder at o, once it runs. */
    public static ReactorControllerBlockEntity plant(BlockPos o) {
        ReactorBuilder.start(LEVEL, o, null, true);
        // Ticks one at a time, up to 300, until the controller at o.offset(1, 2, 4) reports
        // assembled; the pattern match skips a missing block entity or one of another type.
        for (int t = 0; t < 300; t++) {
            TestGame.tick(1);
            if (LEVEL.getBlockEntity(o.offset(1, 2, 4)) instanceof ReactorControllerBlockEntity c && c.isAssembled()) return c;
        }
        // Running out of ticks fails the calling test instead of returning null.
        throw new AssertionError("no plant at " + o);
    }

    /** Removes the plant (and a dome around it), so it stops ticking. */
    public static void clear(BlockPos o) {
        // The box spans x -2 to 12, y 0 to 11 and z -2 to 6 around o; flag 3 removes each block
        // entity and tells clients.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(-2, 0, -2), o.offset(12, 11, 6)))
            LEVEL.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Sets a field of the controller, to reach a state at once. */
    public static void set(Object o, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass throws NoSuchFieldException.
        var f = o.getClass().getDeclaredField(field);
        // setAccessible lets a private field be written.
        f.setAccessible(true);
        f.set(o, value);
    }

    static IFluidHandler handler(BlockPos p, Direction side) {
        return LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, p, side);
    }

    @Test
    void heatBoilsTheVesselWaterAndTheHotLegPushesTheSteamIntoTheExchanger() {
        BlockPos o = new BlockPos(6100, 64, 700);
        try {
            var c = plant(o);
            // The exchanger at o.offset(5, 3, 1), reached from its west face.
            IFluidHandler exchanger = handler(o.offset(5, 3, 1), Direction.WEST);
            int before = exchanger.getFluidInTank(0).getAmount();
            TestGame.tick(100);
            assertTrue(c.steamRate() > 500, "steam " + c.steamRate());
            // After 100 ticks more than 3000 mB must have arrived, while under 1000 mB may remain
            // in the controller's outBuffer.
            assertTrue(exchanger.getFluidInTank(0).getAmount() > before + 3000);
            assertTrue(c.outBuffer.getFluidAmount() < 1000, "steam left in the reactor " + c.outBuffer.getFluidAmount());
        } finally {
            clear(o);
        }
    }

    @Test
    void theReliefValveVentsThroughTheReliefNozzleByHandByPressureAndWhenStuck() throws Exception {
        BlockPos o = new BlockPos(6100, 64, 800);
        BlockPos relief = o.offset(3, 5, 3);
        try {
            var c = plant(o);
            // A lead tank directly above the relief nozzle catches what is vented.
            LEVEL.setBlock(relief.above(), ModBlocks.LEAD_TANK.get().defaultBlockState(), 3);
            var port = (ReactorPortBlockEntity) LEVEL.getBlockEntity(relief);
            c.toggleManualValve();
            TestGame.tick(20);
            assertTrue(c.isVenting() && port.isVenting());
            // The client's copy of the port must show venting as well.
            assertTrue(((ReactorPortBlockEntity) TestGame.HOST.minecraft.level.getBlockEntity(relief)).isVenting());
            assertTrue(handler(relief.above(), Direction.UP).getFluidInTank(0).getAmount() > 0, "no steam vented");
            c.toggleManualValve();
            TestGame.tick(10);
            assertFalse(c.isVenting() || port.isVenting());

            Config.STUCK_VALVE_CHANCE.set(1.0);
            c.toggleManualValve();
            TestGame.tick(10);
            // With a stuck chance of 1.0 this closing toggle fails, and the valve is still open 20
            // ticks later.
            c.toggleManualValve();
            TestGame.tick(20);
            assertTrue(c.isVenting(), "a stuck valve stays open");
            Config.STUCK_VALVE_CHANCE.set(0.0);
            // Once the chance is back to 0, the valve closes within 10 ticks.
            TestGame.tick(10);
            assertFalse(c.isVenting());

            // Above 175 bar the valve opens by itself: the old model's pressure follows the temperature.
            Config.USE_NEW_MODEL.set(false);
            c.togglePump();
            set(c, "temperature", 1000f);
            // set writes the private temperature field straight to 1000, and five ticks are enough
            // for the valve to open.
            TestGame.tick(5);
            assertTrue(c.isVenting(), "p " + c.snapshot().pressure());
        } finally {
            Config.STUCK_VALVE_CHANCE.set(0.0);
            Config.USE_NEW_MODEL.set(true);
            clear(o);
        }
    }

    @Test
    void wasteLeavesThroughTheWasteNozzleIntoThePoolBelow() {
        BlockPos o = new BlockPos(6100, 64, 900);
        try {
            var c = plant(o);
            BlockPos pool = o.offset(2, -1, 2);
            LEVEL.setBlock(pool, ModBlocks.SPENT_FUEL_POOL.get().defaultBlockState(), 3);
            // Waste is put straight into the controller's waste tank; 4 ticks later all of it must
            // have left for the pool.
            c.waste.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            TestGame.tick(4);
            assertEquals(0, c.waste.getFluidAmount());
            assertTrue(handler(pool, Direction.UP).getFluidInTank(0).getAmount() >= 1000);
        } finally {
            clear(o);
            // The pool sits at y - 1, below clear's box, which starts at y 0, so grass is put back
            // by hand.
            LEVEL.setBlock(o.offset(2, -1, 2), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
    }
}
