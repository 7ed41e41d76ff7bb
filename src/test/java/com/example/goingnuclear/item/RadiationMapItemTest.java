package com.example.goingnuclear.item;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.client.FalloutMapScreen;
import com.example.goingnuclear.registry.ModItems;
import com.example.goingnuclear.world.Fallout;
import host.ExampleHost;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 33: the radiation scanner opens the fallout map, which refreshes while it is open. */
class RadiationMapItemTest {
    /**
     * This is the colour of a map cell with no fallout.
     */
    private static final int SAFE = 0xFF1B2A1B;

    @Test
    void theScannerOpensTheFalloutMapAndTheMapRefreshes() {
        Minecraft mc = TestGame.HOST.minecraft;
        BlockPos here = new BlockPos(21300, 64, 300);
        Fallout fallout = Fallout.get(TestGame.level());
        try {
            TestGame.HOST.player.setPos(here.getX() + 0.5, 64, here.getZ() + 0.5);
            // 300 blocks each way is 15 cells at 20 blocks a cell, which puts the release in map
            // cell (40, 40).
            fallout.release(here.offset(300, 0, 300), 2500);
            TestGame.use(new ItemStack(ModItems.RADIATION_SCANNER.get()));
            assertInstanceOf(FalloutMapScreen.class, mc.screen);
            // One tick lets the opened screen draw before its pixel is read.
            TestGame.tick(1);
            // Fifteen cells south-east of the player's cell, where the release lies, out of his reach.
            assertNotEquals(SAFE, mapPixel(mc), "the map shows the fallout");

            fallout.clearAround(here.getX(), here.getZ(), 1000);
            // With the first tick, 40 ticks have passed since opening. That is enough for the open
            // map to redraw from the cleared fallout.
            TestGame.tick(39);
            assertEquals(SAFE, mapPixel(mc), "refreshed");
        } finally {
            fallout.clearAround(here.getX(), here.getZ(), 1000);
            // The screen is closed and ticked once so it does not stay open into other tests.
            if (mc.screen != null) mc.screen.onClose();
            TestGame.tick(1);
            TestGame.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            TestGame.HOST.player.setPos(ExampleHost.SPAWN);
        }
    }

    /** The map's cell (40, 40), drawn 4 pixels a cell with the player's cell at (25, 25). */
    private static int mapPixel(Minecraft mc) {
        // The 200-pixel map, 50 cells of 4, is centred and then shifted 30 pixels left. The +2
        // reads the middle of the cell.
        int ox = (mc.screen.width - 200) / 2 - 30, oy = (mc.screen.height - 200) / 2;
        return mc.getMainRenderTarget().image().getRGB(ox + 40 * 4 + 2, oy + 40 * 4 + 2);
    }
}
