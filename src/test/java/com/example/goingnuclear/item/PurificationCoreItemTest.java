/*
 * Releases fallout at the player's spot and at a point 400 blocks away on both axes, uses one
 * purification core, then reads the fallout level at set distances: it must be zero 90 blocks out,
 * still present 110 blocks out, and mostly untouched at the far release. The finally block clears
 * a radius of 1000 around the spot, empties the hand and returns the player to spawn, so the
 * shared level and player are left as the test found them.
 */
package com.example.goingnuclear.item;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModItems;
import com.example.goingnuclear.world.Fallout;
import host.ExampleHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 34: the purification core clears the fallout around the player, and only there. */
class PurificationCoreItemTest {
    @Test
    void eachUseClearsTheFalloutAroundThePlayerAndWearsTheCore() {
        BlockPos here = new BlockPos(21700, 64, 700), far = here.offset(-400, 0, -400);
        Fallout fallout = Fallout.get(TestGame.level());
        try {
            TestGame.HOST.player.setPos(here.getX() + 0.5, 64, here.getZ() + 0.5);
            fallout.release(here, 2500);
            fallout.release(far, 2500);
            ItemStack core = new ItemStack(ModItems.PURIFICATION_CORE.get());
            TestGame.use(core);
            assertEquals(0, fallout.at(here.getX() + 90, here.getZ()));
            assertTrue(fallout.at(here.getX() + 110, here.getZ()) > 0, "beyond the core's reach");
            assertTrue(fallout.at(far.getX(), far.getZ()) > 1000, "elsewhere");
            // One use costs the core one point of durability.
            assertEquals(1, core.getDamageValue());
        } finally {
            fallout.clearAround(here.getX(), here.getZ(), 1000);
            TestGame.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            TestGame.HOST.player.setPos(ExampleHost.SPAWN);
        }
    }
}
