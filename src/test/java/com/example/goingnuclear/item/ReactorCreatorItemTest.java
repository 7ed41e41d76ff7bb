/*
 * Builds two plants with the Reactor Creator 20 blocks apart, one cold and one hot-started, and
 * checks each controller's snapshot for structure counts, fuel, coolant, rod insertion, flux and
 * temperature. plant() is public and static so other tests can use it to get a charged controller.
 * Random incidents are off for the whole test and are turned back on in the finally block, which
 * also removes both controllers and clears the collected action bar messages.
 */
package com.example.goingnuclear.item;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 5: the Reactor Creator builds, charges and (sneaking) hot-starts a whole plant. */
public class ReactorCreatorItemTest {
    /**
     * The shared host player; its actionBar list keeps every message sent to it.
     */
    static final ServerPlayer PLAYER = TestGame.HOST.player;

    /** The player right-clicks the ground under o with the Creator and waits until the plant is charged. */
    public static ReactorControllerBlockEntity plant(BlockPos o, boolean hot) {
        // Sneaking during the click asks for a hot start; the flag is cleared right after, so
        // later clicks are not made sneaking.
        PLAYER.setShiftKeyDown(hot);
        TestGame.rightClick(o.below(), new ItemStack(ModItems.REACTOR_CREATOR.get()));
        PLAYER.setShiftKeyDown(false);
        // 130 ticks allow the build and charge to finish; the controller stands at offset (1, 2,
        // 4) from o.
        TestGame.tick(130);
        return (ReactorControllerBlockEntity) TestGame.level().getBlockEntity(o.offset(1, 2, 4));
    }

    @Test
    void rightClickBuildsAndChargesThePlantAndSneakingStartsItHot() {
        Config.RANDOM_INCIDENTS.set(false);
        BlockPos o = new BlockPos(3100, 64, 10);
        try {
            var cold = plant(o, false);
            var hot = plant(o.offset(20, 0, 0), true);
            // Both the last build step and the final message must have been sent, so the list is
            // searched for one and its last entry is read for the other.
            assertTrue(PLAYER.actionBar.stream().anyMatch(m -> m.getString().equals("Step 8 of 8: pumps, pipes and turbines")));
            assertEquals("Plant built: the reactor is running at low power", PLAYER.actionBar.get(PLAYER.actionBar.size() - 1).getString());

            var s = cold.snapshot();
            assertTrue(s.assembled());
            assertEquals(15, s.channels());
            assertEquals(5, s.rods());
            assertEquals(8, s.graphite());
            assertEquals(4000, s.fuel());
            assertEquals(4f, s.enrichment());
            // The 6000 units of coolant are split between the vessel and the cold buffer, so only
            // their sum is fixed.
            assertEquals(6000, s.coolant() + cold.coldBuffer.getFluidAmount());
            // The cold plant's rods are fully inserted, which keeps its flux below 1e-4.
            assertEquals(100, s.insertion());
            assertTrue(s.flux() < 1e-4, "cold plant stays shut down: " + s.flux());
            assertTrue(TestGame.level().getBlockState(o.offset(9, 7, 1)).is(ModBlocks.STEAM_TURBINE.get()));
            assertTrue(TestGame.level().getBlockState(o.offset(1, 3, 1)).is(Blocks.WATER));

            s = hot.snapshot();
            assertFalse(s.scram());
            // The hot plant has its rods partly withdrawn and holds a flux of about 0.05, give or
            // take 0.01.
            assertTrue(s.insertion() > 0 && s.insertion() < 100, "rods at " + s.insertion());
            assertEquals(0.05, s.flux(), 0.01);
            assertTrue(s.temperature() > 250, "hot: " + s.temperature());
            assertTrue(s.coolant() > 12000, "vessel filled: " + s.coolant());

            // A build left running in the level of a server that has stopped places nothing more.
            ServerLevel closed = new MinecraftServer(1L).overworld();
            // The build is started on a level that belongs to a new server that has not run.
            ReactorBuilder.start(closed, o, null, false);
            TestGame.tick(60);
            // Sixty game ticks later, even the origin block is still air.
            assertTrue(closed.getBlockState(o).isAir());
        } finally {
            // Only the two controllers are removed; the rest of both plants is left standing.
            for (BlockPos c : new BlockPos[] {o.offset(1, 2, 4), o.offset(21, 2, 4)})
                TestGame.level().setBlock(c, Blocks.AIR.defaultBlockState(), 3);
            Config.RANDOM_INCIDENTS.set(true);
            PLAYER.actionBar.clear();
        }
    }
}
