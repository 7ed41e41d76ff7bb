/*
 * Builds a hot reactor with the Reactor Creator, places a physics desk near it, opens the desk's
 * screen and checks both the synced menu snapshot and the colours of the drawn frame. Clicks and
 * key presses go through the client's own mouse and key handlers, in GUI units measured from the
 * corner of the centred W by H panel. Each input helper ticks once afterwards so the next frame
 * shows the result. The player's doses and the sizes of the chat and action bar lists are recorded
 * first and put back in the finally block, because every test shares one game.
 */
package com.example.goingnuclear.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.reactor.PhysicsExt;
import com.example.goingnuclear.registry.ModItems;
import host.ExampleHost;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 18: the physics desk shows the plant model's measurements and works out what-ifs. */
class PhysicsDeskScreenTest {
    /**
     * The one game shared by every test class, so anything this test leaves behind is seen by the
     * others.
     */
    private static final ExampleHost HOST = TestGame.HOST;
    private static final Minecraft MC = HOST.minecraft;
    /**
     * Panel size in GUI units; click and count both centre the panel with these, so they must
     * match the screen's own layout.
     */
    private static final int W = 280, H = 184;
    /**
     * Compared with the low 24 bits of a frame pixel, so alpha is ignored and only an exact RGB
     * match counts.
     */
    private static final int BLUE = 0x8FC8F0, RED = 0xFF7A6E, GREEN = 0x9BE3A0;

    @Test
    void theDeskMeasuresTheRunningReactorAndTheCalculatorWorksOutARodPosition() {
        BlockPos ground = new BlockPos(9060, 63, 10), desk = new BlockPos(9062, 64, 18);
        var doses = List.of(RadiationAttachments.DOSE_MSV, RadiationAttachments.EFFECTIVE_USV, RadiationAttachments.AMBIENT_USV);
        float[] dose = new float[3];
        // Saved so the finally block can undo the dose taken while standing near a running
        // reactor.
        for (int i = 0; i < 3; i++) dose[i] = HOST.player.getData(doses.get(i).get());
        // Sizes rather than copies: cleanup removes only the messages added after this point.
        int chat = HOST.player.chat.size(), actionBar = HOST.player.actionBar.size();
        try {
            // The Creator is used while sneaking, and sneaking ends straight after so the later
            // clicks on the desk are plain ones.
            HOST.player.setShiftKeyDown(true);
            TestGame.rightClick(ground, new ItemStack(ModItems.REACTOR_CREATOR.get()));
            HOST.player.setShiftKeyDown(false);
            // 200 ticks before the desk is placed; the assertion below needs the reactor assembled
            // by then.
            TestGame.tick(200);
            TestGame.rightClick(desk.below(), new ItemStack(ModItems.PHYSICS_DESK.get()));
            // An empty hand makes the next right-click act on the desk rather than use a held
            // item.
            HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            HOST.player.teleportTo(TestGame.level(), desk.getX() + 0.5, 64, desk.getZ() + 2.5, 0, 0);
            TestGame.rightClick(desk, ItemStack.EMPTY);
            // A few ticks for the open-screen message to reach the client and for a first frame to
            // be drawn.
            TestGame.tick(6);
            assertInstanceOf(PhysicsDeskScreen.class, MC.screen);
            var s = ((ControlDeskMenu) MC.player.containerMenu).snapshot;
            assertTrue(s.linked() && s.assembled() && s.ext()[PhysicsExt.BETA] > 0, "plant model readings");
            // Counting matches over an area, rather than testing one pixel, lets the text move a
            // little inside the box.
            assertTrue(count(16, 30, 70, 10, BLUE) > 0, "the kinetics column is drawn");

            // Calc: rods fully out is a short period and a trip; fully in, a falling power.
            click(W - 36, 16);
            // This click must focus a box, because type only writes into the focused one.
            click(87, 38);
            type("0");
            assertTrue(count(16, 44, 120, 48, RED) > 0, "rods out trip");
            // type deletes the earlier "0" first, so the box reads 100 and not 0100.
            type("100");
            assertEquals(0, count(16, 44, 120, 48, RED));
            assertTrue(count(46, 64, 60, 8, GREEN) > 0, "rods in: the period is negative");

            // While a box is focused, keys other than Escape stay with it: E does not close the desk.
            MC.screen.keyPressed(69, 0, 0);
            assertInstanceOf(PhysicsDeskScreen.class, MC.screen);
            // 256 is the GLFW code for Escape, which closes the desk even with a box focused.
            MC.screen.keyPressed(256, 0, 0);
            assertFalse(MC.screen instanceof PhysicsDeskScreen);
        } finally {
            // Checked first because a failed assertion can leave the desk open or already closed.
            if (MC.screen instanceof PhysicsDeskScreen) MC.screen.onClose();
            // The control desk test reads the reactor controller at this same offset from the
            // Creator's ground block. Flag 3 updates the neighbours and sends the change to
            // clients.
            TestGame.level().setBlock(ground.offset(1, 3, 4), Blocks.AIR.defaultBlockState(), 3);
            TestGame.tick(1);
            HOST.player.setPos(ExampleHost.SPAWN);
            for (int i = 0; i < 3; i++) HOST.player.setData(doses.get(i).get(), dose[i]);
            // Clearing the subList removes, in the list itself, only the entries added during the
            // test.
            HOST.player.chat.subList(chat, HOST.player.chat.size()).clear();
            HOST.player.actionBar.subList(actionBar, HOST.player.actionBar.size()).clear();
        }
    }

    /** Empties the focused box and types text into it, then draws a frame. */
    private static void type(String text) {
        // Six GLFW Backspace presses (code 259), so any earlier text of up to six characters is
        // cleared.
        for (int i = 0; i < 6; i++) MC.screen.keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) MC.screen.charTyped(c, 0);
        TestGame.tick(1);
    }

    private static void click(int x, int y) {
        double scale = MC.getWindow().getGuiScale();
        // The panel's corner is half the spare width and height, and onMove takes window pixels,
        // so the sum is multiplied by the GUI scale. Example: a 427-wide screen gives (427 - 280)
        // / 2 = 73, so x = 87 becomes 160, or 320 pixels at scale 2.
        MC.mouseHandler.onMove((x + (MC.screen.width - W) / 2) * scale, (y + (MC.screen.height - H) / 2) * scale);
        MC.mouseHandler.onPress(0, 1);
        MC.mouseHandler.onPress(0, 0);
        // One tick so the frame is redrawn before count reads it.
        TestGame.tick(1);
    }

    /** Pixels of the colour in a box of the desk's drawn frame. */
    private static int count(int x, int y, int w, int h, int rgb) {
        var image = MC.getMainRenderTarget().image();
        // Unlike click, no GUI scale is applied, so the image is indexed in the same GUI units as
        // the panel offset.
        int x0 = (MC.screen.width - W) / 2 + x, y0 = (MC.screen.height - H) / 2 + y, n = 0;
        for (int i = x0; i < x0 + w; i++)
            for (int j = y0; j < y0 + h; j++) if ((image.getRGB(i, j) & 0xFFFFFF) == rgb) n++;
        return n;
    }
}
