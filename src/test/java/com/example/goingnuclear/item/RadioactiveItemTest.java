/*
 * Puts radioactive stacks in the shared player's inventory, ticks, and reads the radiation
 * attachments and the exposure split to check that carried items count as sources; reset() before
 * and after each test restores the player. The first test also reads the tooltip from the client's
 * copy of the stack and turns item radiation off in the config. The second test checks that ore
 * blocks add gamma but no inhaled dose, while yellowcake adds an inhaled dose.
 */
package com.example.goingnuclear.item;

import static com.example.goingnuclear.radiation.RadiationAttachments.*;
import static com.example.goingnuclear.radiation.RadiationScene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.radiation.RadioactiveData;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 30: radioactive items irradiate whoever carries them and show their activity. */
class RadioactiveItemTest {

    @BeforeEach
    @AfterEach
    void aPlayerAsFound() {
        reset();
    }

    @Test
    void carriedUraniumBanksDoseAndItsTooltipShowsItsActivity() {
        PLAYER.setPos(18500.5, 64, 500.5);
        // Slot 9 lies past the hotbar in the main inventory, so the stack counts without being
        // held; raw uranium is solid and adds nothing to the inhaled part.
        PLAYER.getInventory().setItem(9, new ItemStack(ModItems.RAW_URANIUM.get(), 64));
        TestGame.tick(40);
        assertTrue(read(AMBIENT_USV) > 50, "ambient " + read(AMBIENT_USV));
        assertTrue(read(DOSE_MSV) > 0);
        assertEquals(0, RadiationHandler.exposure(PLAYER).inhaled());

        // The stack is read from the client-side player, so the data component and tooltip must
        // have been synced to the client.
        ItemStack seen = TestGame.HOST.minecraft.player.getInventory().getItem(9);
        assertNotNull(seen.get(RadioactiveData.TYPE.get()));
        // The tooltip lines, joined with " | ", are the name, then the activity of the 64-item
        // stack, the enrichment and the form.
        assertEquals("Raw Uranium | Activity: 16000 MBq | Enrichment: 0.711% U-235 | Form: solid", String.join(" | ",
                seen.getTooltipLines(Item.TooltipContext.EMPTY, TestGame.HOST.minecraft.player, TooltipFlag.NORMAL)
                        .stream().map(Component::getString).toList()));

        // With item radiation switched off, the carried stack stops counting and the ambient
        // reading falls to 0 within the next 20 ticks.
        Config.ITEM_RADIATION.set(false);
        TestGame.tick(20);
        assertEquals(0, read(AMBIENT_USV));
    }

    @Test
    void oreBlocksCountAsSolidSourcesAndOnlyDustIsBreathedIn() {
        PLAYER.setPos(18550.5, 64, 500.5);
        PLAYER.getInventory().setItem(9, new ItemStack(ModItems.URANIUM_ORE.get(), 10));
        TestGame.tick(1);
        var ore = RadiationHandler.exposure(PLAYER);
        assertTrue(ore.gamma() > 0 && ore.inhaled() == 0);
        PLAYER.getInventory().setItem(10, new ItemStack(ModItems.YELLOWCAKE.get(), 10));
        // No tick runs before this read, so exposure() works from the inventory as it is at the
        // moment of the call.
        assertTrue(RadiationHandler.exposure(PLAYER).inhaled() > 0);
        // Ore blocks carried as items get the radioactive data component too.
        assertNotNull(PLAYER.getInventory().getItem(9).get(RadioactiveData.TYPE.get()));
    }
}
