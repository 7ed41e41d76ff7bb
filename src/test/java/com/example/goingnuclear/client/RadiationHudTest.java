/*
 * Checks what the client draws for radiation by reading pixels of the last frame: the panel near
 * the top left, a tint over the screen, and a flash. Before each test, reset clears the radiation
 * scene, the player is moved to an empty spot and the game runs 80 ticks, so no earlier flash or
 * reading remains. reset runs again after each test. The tooltip test reads the lines an item
 * stack gives the client player.
 */
package com.example.goingnuclear.client;

import static com.example.goingnuclear.radiation.RadiationAttachments.DOSE_MSV;
import static com.example.goingnuclear.radiation.RadiationScene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.hazard.Flash;
import com.example.goingnuclear.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 31: the radiation panel, the screen flash and the items' tooltip lines, as the client draws them. */
class RadiationHudTest {

    @BeforeEach
    void aQuietScreen() {
        reset();
        PLAYER.setPos(18800.5, 64, 500.5);
        TestGame.tick(80);   // long enough for any flash to fade and for a reading of nothing
    }

    @AfterEach
    void leaveThePlayerAsFound() {
        reset();
    }

    /** The drawn frame's colour at a GUI position, as 0xRRGGBB. */
    private static int pixel(int x, int y) {
        // The mask drops alpha. The coordinates index the frame image directly.
        return TestGame.HOST.minecraft.getMainRenderTarget().image().getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void thePanelShowsWhatTheServerMeasuredAndTheScreenTurnsGreenPastOneHundredMillisievert() {
        standBesideCorium(18600);
        TestGame.tick(1);
        // One tick is too soon for a reading to arrive, so the panel pixel is still black. Twenty
        // more ticks later it is drawn.
        assertEquals(0, pixel(10, 10));
        TestGame.tick(20);
        assertNotEquals(0, pixel(10, 10), "the panel");
        // Before the dose is raised, this point away from the panel is still untinted.
        assertEquals(0, pixel(300, 200));

        // 1500 mSv is far past the 100 mSv in the test's name, so the tint must show.
        PLAYER.setData(DOSE_MSV.get(), 1500f);
        TestGame.tick(20);
        int tint = pixel(300, 200);
        // Green (bits 8 to 15) must be higher than both red and blue. For example 0x2A6B30 passes,
        // because 0x6B is more than 0x2A and more than 0x30.
        assertTrue((tint >> 8 & 0xFF) > (tint >> 16 & 0xFF) && (tint >> 8 & 0xFF) > (tint & 0xFF), Integer.toHexString(tint));

        // In creative mode, both the panel and the tint are gone one tick later.
        PLAYER.setGameMode(GameType.CREATIVE);
        TestGame.tick(1);
        assertEquals(0, pixel(10, 10));
        assertEquals(0, pixel(300, 200));
    }

    @Test
    void aBlastFlashesThePlayerFacingItAndFades() {
        PLAYER.setPos(18700.5, 64, 500.5);
        var eye = PLAYER.getEyePosition();
        // Two blasts 10 blocks away along z on either side of the eye. Only the second is in front
        // of the player, so only it may light the screen.
        Flash.send(TestGame.level(), eye.x, eye.y, eye.z - 10, 50, 20, 1f);
        TestGame.tick(2);
        assertEquals(0, pixel(213, 120), "behind the player");

        Flash.send(TestGame.level(), eye.x, eye.y, eye.z + 10, 50, 20, 1f);
        TestGame.tick(2);
        // The blue byte must be above 200, so the flash is drawn nearly at full strength.
        assertTrue((pixel(213, 120) & 0xFF) > 200, Integer.toHexString(pixel(213, 120)));
        TestGame.tick(20);
        // Twenty ticks later the flash has faded back to black.
        assertEquals(0, pixel(213, 120));
    }

    @Test
    void theModsItemsGetTheirLineUnderTheName() {
        assertEquals(List.of("Geiger Counter", "Hold it to read the dose rate"), lines(ModItems.GEIGER_COUNTER.get()));
        assertEquals(List.of("Lead Ingot"), lines(ModItems.LEAD_INGOT.get()));
    }

    private static List<String> lines(Item item) {
        // Each line is turned into plain text, so the check compares only the words and not their
        // style.
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, TestGame.HOST.minecraft.player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }
}
