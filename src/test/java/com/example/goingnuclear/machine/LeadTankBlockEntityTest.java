/*
 * Places lead tanks, fills them with steam through the block fluid-handler capability and ticks,
 * then reads their contents face by face: steam is held, and the water it condenses into is drawn
 * at the bottom. steamTank() is the shared setup, and at() looks up the handler for one face. One
 * test checks the condensation rate, the sync of the condensate to the client and its goggle
 * tooltip, which fluid each face hands out, and the burn from touching the tank. The other checks
 * that a blaze burner underneath stops condensation and that ice around a tank speeds it up.
 */
package com.example.goingnuclear.machine;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.AllBlocks;
import host.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;

/** Job 20: the lead tank. */
class LeadTankBlockEntityTest {

    /**
     * The face passed in decides which handler comes back, and so which fluid can go in or out.
     */
    private static IFluidHandler at(BlockPos pos, Direction side) {
        return TestGame.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    /** The player sets a lead tank on the ground, and a pump fills it with steam from the side. */
    private static BlockPos steamTank(BlockPos pos, int steam) {
        TestGame.rightClick(pos.below(), new ItemStack(ModItems.LEAD_TANK.get()));
        // The hand is emptied so the tank item is not still held for later clicks.
        TestGame.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The fill must take the whole amount at once, or the setup fails.
        assertEquals(steam, at(pos, Direction.NORTH).fill(new FluidStack(ModFluids.STEAM.get(), steam), FluidAction.EXECUTE));
        return pos;
    }

    @Test
    void theLeadTankHoldsSteamCondensesItToWaterAtItsBottomAndBurnsWhoTouchesIt() {
        ServerPlayer player = TestGame.HOST.player;
        BlockPos tank = steamTank(new BlockPos(12100, 64, 0), 8000);
        IFluidHandler side = at(tank, Direction.EAST), bottom = at(tank, Direction.DOWN);
        // A side face takes no water, even into an empty part of the tank.
        assertEquals(0, side.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        TestGame.tick(60);

        // 20 mB a second for one block: steam becomes as much water, drawn at the bottom.
        int water = bottom.getFluidInTank(0).getAmount();
        // 60 ticks are 3 seconds, so at 20 mB a second at most 60 mB condense; the lower bound of
        // 40 allows for ticks before condensing starts.
        assertTrue(water >= 40 && water <= 60, water + " mB");
        // Condensing keeps the total: the steam left is 8000 minus the water.
        assertEquals(8000 - water, side.getFluidInTank(0).getAmount());
        // The block entity comes from the client level, so its condensate must have been synced.
        var twin = (LeadTankBlockEntity) TestGame.HOST.minecraft.level.getBlockEntity(tank);
        assertEquals(water, twin.condensate().getAmount());
        List<Component> tooltip = new ArrayList<>();
        twin.addToGoggleTooltip(tooltip, false);
        assertTrue(tooltip.stream().anyMatch(c -> c.getString().contains("Condensate: " + water + " mB")), tooltip.toString());
        // The bottom hands out no steam, so a drain that asks for steam comes back empty.
        assertTrue(bottom.drain(new FluidStack(ModFluids.STEAM.get(), 100), FluidAction.EXECUTE).isEmpty());
        // A drain by amount at the bottom gives all the water and no more.
        assertEquals(water, bottom.drain(1000, FluidAction.EXECUTE).getAmount());

        float health = player.getHealth();
        try {
            // With a player hitbox 0.6 wide, x − 0.35 leaves its east edge 0.05 short of the
            // tank's west face.
            player.setPos(tank.getX() - 0.35, 64, tank.getZ() + 0.5);
            TestGame.tick(20);
            assertTrue(player.getHealth() < health, "health " + player.getHealth());
        } finally {
            // Health and position are restored even if the burn check fails.
            player.setHealth(health);
            player.setPos(ExampleHost.SPAWN);
        }
    }

    @Test
    void aTankOverABurnerKeepsItsSteamAndIceAroundOneCondensesFaster() {
        ServerLevel level = TestGame.level();
        BlockPos heated = new BlockPos(12110, 65, 0);
        // The heated tank stands at y 65 so the blaze burner fits under it at y 64.
        level.setBlock(heated.below(), AllBlocks.BLAZE_BURNER.defaultBlockState(), 3);
        steamTank(heated, 1000);
        BlockPos iced = steamTank(new BlockPos(12120, 64, 0), 1000);
        level.setBlock(iced.west(), Blocks.ICE.defaultBlockState(), 3);
        level.setBlock(iced.east(), Blocks.PACKED_ICE.defaultBlockState(), 3);
        // 40 ticks are 2 seconds.
        TestGame.tick(40);

        // The heated tank still holds all 1000 mB of steam, and its bottom holds no water.
        assertEquals(1000, at(heated, Direction.UP).getFluidInTank(0).getAmount());
        assertTrue(at(heated, Direction.DOWN).getFluidInTank(0).isEmpty());
        // The tooltip is read from the client's block entity.
        List<Component> tooltip = new ArrayList<>();
        ((LeadTankBlockEntity) TestGame.HOST.minecraft.level.getBlockEntity(heated)).addToGoggleTooltip(tooltip, false);
        assertTrue(tooltip.stream().anyMatch(c -> c.getString().contains("Heated")), tooltip.toString());
        // 20 + 2 x 120 mB a second; the side can draw the water too when it asks for water.
        int water = at(iced, Direction.DOWN).getFluidInTank(0).getAmount();
        // Ice on each side makes 260 mB a second, so 2 seconds give 520 mB; the upper bound of 780
        // is 3 seconds' worth.
        assertTrue(water >= 520 && water <= 780, water + " mB");
        // Asked for water, the top face also drains the condensate, all of it.
        assertEquals(water, at(iced, Direction.UP).drain(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE).getAmount());
    }
}
