package com.example.goingnuclear.desk;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.client.ControlDeskScreen;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import host.ExampleHost;

import java.util.List;
import java.util.function.Supplier;

import net.createmod.catnip.data.Couple;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.attachment.AttachmentType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: the control desk runs the nearest reactor from its screen, and a Redstone Link scrams it. */
class ControlDeskBlockEntityTest {
    private static final ExampleHost HOST = TestGame.HOST;
    private static final Minecraft MC = HOST.minecraft;
    private static final BlockPos GROUND = new BlockPos(9010, 63, 10);
    private static final BlockPos DESK = new BlockPos(9012, 64, 18);
    /**
     * The three dose attachments whose values are saved in doses and written back after every
     * test.
     */
    private static final List<Supplier<AttachmentType<Float>>> DOSES = List.of(RadiationAttachments.DOSE_MSV,
            RadiationAttachments.EFFECTIVE_USV, RadiationAttachments.AMBIENT_USV);
    /**
     * Set once in buildPlant and shared by both tests, so rod moves or a scram from one test can
     * still be in effect when the other starts.
     */
    private static ReactorControllerBlockEntity reactor;
    private static final float[] doses = new float[3];
    /**
     * List sizes taken before any test; restorePlayer cuts the lists back to them.
     */
    private static int chat, actionBar;

    /** A reactor built hot by the Reactor Creator, and the desk beside it. */
    @BeforeAll
    static void buildPlant() {
        for (int i = 0; i < 3; i++) doses[i] = HOST.player.getData(DOSES.get(i).get());
        chat = HOST.player.chat.size();
        actionBar = HOST.player.actionBar.size();
        HOST.player.setShiftKeyDown(true);
        TestGame.rightClick(GROUND, new ItemStack(ModItems.REACTOR_CREATOR.get()));
        HOST.player.setShiftKeyDown(false);
        TestGame.tick(200);
        // The controller's position relative to the clicked ground block. The cast fails here if
        // the Creator did not build it.
        reactor = (ReactorControllerBlockEntity) TestGame.level().getBlockEntity(GROUND.offset(1, 3, 4));
        assertTrue(reactor.isAssembled());
        // Clicking the block below DESK places the desk at DESK.
        TestGame.rightClick(DESK.below(), new ItemStack(ModItems.CONTROL_DESK.get()));
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @AfterAll
    static void removePlant() {
        TestGame.level().setBlock(reactor.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        TestGame.level().setBlock(DESK, Blocks.AIR.defaultBlockState(), 3);
        TestGame.tick(1);
    }

    @AfterEach
    void restorePlayer() {
        if (MC.screen instanceof ControlDeskScreen) MC.screen.onClose();
        // One tick so both the client and the server drop the closed menu before the player is
        // moved.
        TestGame.tick(1);
        HOST.player.setPos(ExampleHost.SPAWN);
        for (int i = 0; i < 3; i++) HOST.player.setData(DOSES.get(i).get(), doses[i]);
        HOST.player.chat.subList(chat, HOST.player.chat.size()).clear();
        HOST.player.actionBar.subList(actionBar, HOST.player.actionBar.size()).clear();
    }

    @Test
    void theScreenShowsTheLiveReactorAndItsControlsActOnIt() {
        ControlDeskMenu menu = openDesk();
        assertTrue(menu.snapshot.linked() && menu.snapshot.assembled());
        assertEquals(reactor.getInsertion(), menu.snapshot.insertion());
        // Events are kept as translation keys, so the check compares keys and not translated text.
        assertTrue(menu.events.stream().anyMatch(e -> e.key().equals("event.goingnuclear.linked")));

        // The Plant tab opens its page: the open tab gets the white top edge.
        int tabX = 8 + Math.round(MC.font.width(Component.translatable("gui.goingnuclear.desk.tab.overview")) * 0.75f) + 8 + 2;
        click(tabX + 4, 15);
        TestGame.tick(1);
        // Read two units into the tab on row 14, where the open tab's top edge is drawn.
        assertEquals(0xFFFFFF, pixel(tabX + 2, 14));

        // The rod slider sends where its knob is let go: pressed at 20 %, dragged to 70 %.
        press(253 + 4 + 17.2, 143);
        move(253 + 4 + 60.2, 143);
        release();
        // Checked only after the release, which is when the slider sends its position.
        assertEquals(70, reactor.getInsertion());

        // Read first, because the shared reactor may come in with either setting, and each click
        // must flip it.
        boolean pump = reactor.snapshot().pump(), valve = reactor.snapshot().manualValve();
        click(275, 115);   // PUMP
        click(324, 115);   // VALVE
        assertEquals(!pump, reactor.snapshot().pump());
        assertEquals(!valve, reactor.snapshot().manualValve());

        click(300, 95);    // SCRAM
        assertTrue(reactor.isScrammed());
        // 25 ticks for the scram and fresh history to reach the client menu.
        TestGame.tick(25);
        assertTrue(menu.snapshot.scram());
        // Going by the message, unfilled history is padded with 20 °C, so a value over 100 can
        // only be a real sample.
        assertTrue(menu.histTemp[59] > 100, "the history holds the hot core, not the 20 °C padding");
        assertTrue(menu.events.stream().anyMatch(e -> e.key().equals("event.goingnuclear.scram")));

        click(273, 74);    // START
        assertFalse(reactor.isScrammed());
        click(320, 74);    // STOP
        // STOP puts the rods fully in, at 100.
        assertEquals(100, reactor.getInsertion());
    }

    @Test
    void aRedstoneLinkOnTheDesksFrequencyScramsTheReactor() {
        // The shared reactor may still be scrammed from the other test, and the first assertion
        // below needs it running.
        reactor.powerOn();
        // Slot 9 is the first main-inventory slot after the nine hotbar slots. Its item is put
        // back in finally.
        ItemStack before = HOST.player.getInventory().getItem(9);
        // Two frequencies, keyed on graphite and on lead ingot, each with an empty second item.
        // Only the lead one matches what the desk will hold.
        Transmitter other = new Transmitter(Couple.create(Frequency.of(new ItemStack(ModItems.GRAPHITE.get())), Frequency.EMPTY));
        Transmitter link = new Transmitter(Couple.create(Frequency.of(new ItemStack(ModItems.LEAD_INGOT.get())), Frequency.EMPTY));
        try {
            HOST.player.getInventory().setItem(9, new ItemStack(ModItems.LEAD_INGOT.get()));
            openDesk();
            // Pick the ingot up, set it in the first frequency slot, put it back.
            click(DeskLayout.INV_X + 9, DeskLayout.INV_Y + 9);
            click(DeskLayout.FREQ_X1 + 9, DeskLayout.FREQ_Y + 9);
            click(DeskLayout.INV_X + 9, DeskLayout.INV_Y + 9);
            MC.screen.onClose();
            var desk = (ControlDeskBlockEntity) TestGame.level().getBlockEntity(DESK);
            assertTrue(desk.frequency.getStackInSlot(0).is(ModItems.LEAD_INGOT.get()));
            // The ingot went back to the inventory while the frequency slot still holds lead, so
            // the desk keeps its own copy.
            assertEquals(1, HOST.player.getInventory().getItem(9).getCount());

            // A link on another frequency does nothing; one on the desk's scrams the reactor.
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(TestGame.level(), other);
            // Twenty ticks with only the graphite link on the network must leave the reactor
            // running.
            TestGame.tick(20);
            assertFalse(reactor.isScrammed());
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(TestGame.level(), link);
            TestGame.tick(10);
            assertTrue(reactor.isScrammed());
        } finally {
            HOST.player.getInventory().setItem(9, before);
            // Marked dead, then updateNetworkOf makes Create drop both transmitters, so they stop
            // transmitting into later tests.
            other.alive = link.alive = false;
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(TestGame.level(), other);
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(TestGame.level(), link);
        }
    }

    /** A powered Redstone Link transmitter, as Create keeps one on its network. */
    private static final class Transmitter implements IRedstoneLinkable {
        final Couple<Frequency> key;
        boolean alive = true;

        Transmitter(Couple<Frequency> key) {
            this.key = key;
        }

        /**
         * Always sends full strength 15 and never listens, so it acts only as a transmitter.
         */
        @Override public int getTransmittedStrength() { return 15; }
        @Override public void setReceivedStrength(int power) { }
        @Override public boolean isListening() { return false; }
        @Override public boolean isAlive() { return alive; }
        @Override public Couple<Frequency> getNetworkKey() { return key; }
        /**
         * Its position is fixed eight blocks east of the desk.
         */
        @Override public BlockPos getLocation() { return DESK.east(8); }
    }

    private static ControlDeskMenu openDesk() {
        HOST.player.teleportTo(TestGame.level(), DESK.getX() + 0.5, 64, DESK.getZ() + 2.5, 0, 0);
        TestGame.rightClick(DESK, ItemStack.EMPTY);
        // Six ticks for the screen to open on the client; the cast below relies on the menu
        // already being synced.
        TestGame.tick(6);
        assertInstanceOf(ControlDeskScreen.class, MC.screen);
        return (ControlDeskMenu) MC.player.containerMenu;
    }

    // The mouse, in GUI units from the desk screen's corner.
    private static void move(double x, double y) {
        double scale = MC.getWindow().getGuiScale();
        // Same conversion as in the physics desk test: the centred panel's corner, then the GUI
        // scale, because onMove takes window pixels.
        MC.mouseHandler.onMove((x + (MC.screen.width - DeskLayout.WIDTH) / 2) * scale,
                (y + (MC.screen.height - DeskLayout.HEIGHT) / 2) * scale);
    }

    private static void press(double x, double y) {
        move(x, y);
        MC.mouseHandler.onPress(0, 1);
    }

    private static void release() {
        MC.mouseHandler.onPress(0, 0);
    }

    private static void click(double x, double y) {
        press(x, y);
        release();
    }

    private static int pixel(int x, int y) {
        // No GUI scale here: the frame image is indexed in the same units as the panel offset.
        return MC.getMainRenderTarget().image().getRGB(x + (MC.screen.width - DeskLayout.WIDTH) / 2,
                y + (MC.screen.height - DeskLayout.HEIGHT) / 2) & 0xFFFFFF;
    }
}
