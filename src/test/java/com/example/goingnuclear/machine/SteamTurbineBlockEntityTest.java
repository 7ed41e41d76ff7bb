/*
 * Places steam turbines the way a player does, against a stone wall, so the master block builds a
 * 3 × 3 casing of turbine parts around itself in the x–y plane, and drives them by filling steam
 * into part faces through the fluid capability. The first test feeds steam for 80 ticks and checks
 * speed, steam rate, stress capacity against the config, client sync and the water pushed into a
 * tank above, then breaks the master to remove the casing. The second checks blocked placement,
 * which faces accept which fluid, the turbine stopping while condensate cannot leave and starting
 * again once it is drained, and the refusal of steam when over-stressed.
 */
package com.example.goingnuclear.machine;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;

/** Job 19: the steam turbine. */
class SteamTurbineBlockEntityTest {

    /** The player places the turbine against the south face of a wall block: its shaft runs along z. */
    private static BlockPos placeAgainst(BlockPos wall) {
        ServerLevel level = TestGame.level();
        // The wall is set first so there is a solid face to click.
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        ItemStack stack = new ItemStack(ModItems.STEAM_TURBINE.get());
        TestGame.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the wall's south face, so the turbine goes into the block south of the
        // wall, which is the position returned below.
        TestGame.HOST.player.gameMode.useItemOn(TestGame.HOST.player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(wall), Direction.SOUTH, wall, false));
        // The hand is emptied so the turbine item is not still held afterwards.
        TestGame.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return wall.south();
    }

    /**
     * The face passed in decides which part's handler comes back; faces with none return null.
     */
    private static IFluidHandler at(BlockPos pos, Direction side) {
        return TestGame.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    private static FluidStack steam(int mb) {
        return new FluidStack(ModFluids.STEAM.get(), mb);
    }

    @Test
    void steamPumpedIntoTheBottomTurnsTheTurbineAndItsWaterLeavesAtTheTop() {
        ServerLevel level = TestGame.level();
        BlockPos turbine = placeAgainst(new BlockPos(12000, 65, 0));
        assertSame(ModBlocks.STEAM_TURBINE.get(), level.getBlockState(turbine).getBlock());
        // Placing on a south face lays the shaft along z.
        assertEquals(Direction.Axis.Z, level.getBlockState(turbine).getValue(SteamTurbineBlock.AXIS));
        int parts = 0;
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                if (level.getBlockState(turbine.offset(x, y, 0)).is(ModBlocks.TURBINE_PART.get())) parts++;
        // Eight parts surround the master in its 3 × 3 square; the master's own block is not
        // counted.
        assertEquals(8, parts);
        // A tank stands on the top part; the pump feeds the bottom part.
        BlockPos tank = turbine.above(2);
        // The tank stands two blocks above the master, on top of the top part.
        level.setBlock(tank, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        // The inlet is the bottom part's downward face.
        IFluidHandler inlet = at(turbine.below(), Direction.DOWN);
        // 150 mB every tick is 3000 mB a second offered, above the 2000 mB a second the check
        // below expects.
        for (int t = 0; t < 80; t++) {
            inlet.fill(steam(150), FluidAction.EXECUTE);
            TestGame.tick(1);
        }

        var be = (SteamTurbineBlockEntity) level.getBlockEntity(turbine);
        assertTrue(be.getSpeed() > 0 && be.steamRate() > 2000, be.getSpeed() + " rpm, " + be.steamRate() + " mB/s");
        // The full output shared out to a single turbine is the base output times the scale,
        // divided by the number of turbines per plant.
        double full = Config.OUTPUT_BASE_SU.get() * Config.OUTPUT_SCALE.get() / Config.TURBINES_PER_PLANT.get();
        // The added capacity times speed must equal full × speed / 256 within 1, so the turbine
        // gives its full share at 256 rpm: with a full share of 2560, 128 rpm gives 1280.
        assertEquals(full * be.getSpeed() / 256, be.calculateAddedStressCapacity() * be.getSpeed(), 1);
        var twin = (SteamTurbineBlockEntity) TestGame.HOST.minecraft.level.getBlockEntity(turbine);
        // The client's copy of the master turns at the same speed.
        assertEquals(be.getSpeed(), twin.getSpeed());
        FluidStack water = at(tank, Direction.DOWN).getFluidInTank(0);
        // More than 4000 mB of water must have reached the tank.
        assertTrue(water.getFluid() == Fluids.WATER && water.getAmount() > 4000, water.toString());

        // Without its master the casing goes.
        level.destroyBlock(turbine, false);
        // All nine blocks of the square, master included, must be air.
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++) assertTrue(level.getBlockState(turbine.offset(x, y, 0)).isAir());
    }

    @Test
    void theTurbineTakesOnlySteamAtItsInletsAndStopsWhenItsCondensateHasNowhereToGo() {
        ServerLevel level = TestGame.level();
        // No room for the casing: the player cannot place it.
        BlockPos blocked = new BlockPos(12010, 65, 0);
        // The stone sits east of where the master would go, on a block the casing needs.
        level.setBlock(blocked.south().east(), Blocks.STONE.defaultBlockState(), 3);
        placeAgainst(blocked);
        // The master's block is left empty, so nothing was placed at all.
        assertTrue(level.getBlockState(blocked.south()).isAir());

        BlockPos turbine = placeAgainst(new BlockPos(12020, 65, 0));
        var be = (SteamTurbineBlockEntity) level.getBlockEntity(turbine);
        // The north face of the master is the shaft end against the wall and gives no handler.
        assertNull(at(turbine, Direction.NORTH), "the shaft end");
        IFluidHandler side = at(turbine.east(), Direction.EAST), top = at(turbine.above(), Direction.UP);
        // The east part has a handler only for its east face; asking it for its top face gives
        // null.
        assertNull(at(turbine.east(), Direction.UP), "a part answers only for its own face");
        // The side inlet refuses water, the top outlet refuses steam, and the inlet has nothing to
        // drain.
        assertEquals(0, side.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        assertEquals(0, top.fill(steam(1000), FluidAction.EXECUTE));
        assertTrue(side.drain(1000, FluidAction.EXECUTE).isEmpty());

        // Nothing above takes the water: once 4000 mB of condensate wait, the turbine draws no more.
        double inertia = Config.TURBINE_INERTIA.get();
        // Zero inertia lets the speed follow the steam supply at once; the old value is put back
        // in the finally block.
        Config.TURBINE_INERTIA.set(0.0);
        try {
            assertEquals(4000, side.fill(steam(4000), FluidAction.EXECUTE));
            TestGame.tick(60);
            // After 60 ticks all 4000 mB have turned into water that waits at the top.
            assertEquals(4000, top.getFluidInTank(0).getAmount());
            assertEquals(4000, side.fill(steam(4000), FluidAction.EXECUTE));
            TestGame.tick(30);
            // The second 4000 mB of steam stays in the inlet, untouched, and the turbine stands
            // still.
            assertEquals(4000, side.getFluidInTank(0).getAmount());
            assertEquals(0, be.getSpeed());
            // The water drawn off at the top lets it run again.
            assertEquals(1200, top.drain(1200, FluidAction.EXECUTE).getAmount());
            // After the 1200 mB are drawn off, ten ticks are enough for it to turn again.
            TestGame.tick(10);
            assertTrue(be.getSpeed() > 0);
        } finally {
            Config.TURBINE_INERTIA.set(inertia);
        }
        // An over-stressed turbine takes no steam.
        be.updateFromNetwork(0, 1, 1);
        // Not even 100 mB of steam is taken.
        assertEquals(0, side.fill(steam(100), FluidAction.EXECUTE));
    }
}
