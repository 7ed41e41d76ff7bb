/*
 * Checks that steam in Create fluid tanks condenses back into water, at 20 mB a second. Adjacent
 * blue ice speeds this up, and a blaze burner below stops it. vent fills steam through the top
 * face and registers the tank with Condensation.track. A tank the player places must be watched
 * without that call. Each test sets blocks far from spawn and then advances the shared game by
 * ticks.
 */
package com.example.goingnuclear.hazard;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;

/** Job 22: steam vented into tanks condenses over time. */
class CondensationTest {

    private static IFluidHandler tank(BlockPos pos) {
        // The fluid handler of the tank as seen from its top face.
        return TestGame.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
    }

    /** Steam is pushed into the tank as a relief nozzle pushes it, and the nozzle marks the tank. */
    private static void vent(BlockPos pos, int mb) {
        assertEquals(mb, tank(pos).fill(new FluidStack(ModFluids.STEAM.get(), mb), FluidAction.EXECUTE));
        Condensation.track(TestGame.level(), pos);
    }

    @Test
    void steamVentedIntoACreateTankTurnsToWaterOnceItHasAllCondensed() {
        ServerLevel level = TestGame.level();
        BlockPos vented = new BlockPos(12300, 64, 0);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(vented, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        vent(vented, 100);
        // A tank the player sets down is watched from the start.
        BlockPos placed = new BlockPos(12310, 64, 0);
        TestGame.rightClick(placed.below(), new ItemStack(AllBlocks.FLUID_TANK));
        // Empties the hand so later code does not start out holding a tank.
        TestGame.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // There is no track call here: the placed tank must condense on its own.
        tank(placed).fill(new FluidStack(ModFluids.STEAM.get(), 100), FluidAction.EXECUTE);

        // 20 mB a second: the steam goes, and the water comes when the last of it has gone.
        TestGame.tick(60);
        for (BlockPos pos : new BlockPos[] {vented, placed}) {
            FluidStack left = tank(pos).getFluidInTank(0);
            assertTrue(left.getFluid() == ModFluids.STEAM.get() && left.getAmount() >= 40 && left.getAmount() <= 60, left.toString());
        }
        // Three more seconds remove the rest. The full 100 mB reappears as water only once no
        // steam is left.
        TestGame.tick(60);
        for (BlockPos pos : new BlockPos[] {vented, placed})
            assertEquals("100 mB minecraft:water", tank(pos).getFluidInTank(0).toString());
        // The client's copy of the tank must show the same water, so the change was synced.
        var twin = (FluidTankBlockEntity) TestGame.HOST.minecraft.level.getBlockEntity(vented);
        assertEquals("100 mB minecraft:water", twin.getTankInventory().getFluid().toString());
    }

    @Test
    void iceHastensCondensationAndABurnerBelowStopsIt() {
        ServerLevel level = TestGame.level();
        BlockPos iced = new BlockPos(12320, 64, 0), heated = new BlockPos(12330, 65, 0);
        level.setBlock(iced, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        // The blue ice goes on the north side of the iced tank.
        level.setBlock(iced.north(), Blocks.BLUE_ICE.defaultBlockState(), 3);
        // This tank stands at y 65, so the burner fits under it at ground level.
        level.setBlock(heated.below(), AllBlocks.BLAZE_BURNER.defaultBlockState(), 3);
        level.setBlock(heated, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        vent(iced, 1000);
        vent(heated, 1000);
        // Two seconds of ticks.
        TestGame.tick(40);
        // 20 + 120 mB a second with one ice block beside it.
        int steam = tank(iced).getFluidInTank(0).getAmount();
        // At 140 mB a second, two seconds remove about 280 mB, leaving about 720. Up to 860 is
        // accepted to allow for a slower start.
        assertTrue(steam >= 720 && steam <= 860, steam + " mB");
        // The tank over the burner keeps all 1000 mB.
        assertEquals(1000, tank(heated).getFluidInTank(0).getAmount());
    }
}
