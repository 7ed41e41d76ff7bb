/*
 * Checks the dosimeter. Held in the off hand it shows the banked dose on the action bar, and each
 * use adds two chat lines: the dose, then a symptom stage. The dose is set directly in mSv; 1500
 * is shown as 1.50 Sv and 40 as 40.0 mSv, with a different stage for each. reset runs before and
 * after every test.
 */
package com.example.goingnuclear.item;

import static com.example.goingnuclear.radiation.RadiationAttachments.DOSE_MSV;
import static com.example.goingnuclear.radiation.RadiationScene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 28: the dosimeter's reading, and its report on a right-click. */
class DosimeterItemTest {

    @BeforeEach
    @AfterEach
    void aPlayerAsFound() {
        reset();
    }

    @Test
    void aHeldDosimeterReadsTheBankedDoseAndARightClickTellsItsStage() {
        PLAYER.setPos(18300.5, 64, 500.5);
        PLAYER.setData(DOSE_MSV.get(), 1500f);
        ItemStack dosimeter = new ItemStack(ModItems.DOSIMETER.get());
        PLAYER.setItemInHand(InteractionHand.OFF_HAND, dosimeter);
        TestGame.tick(10);
        // Ten ticks are enough for the held dosimeter to write its reading.
        assertEquals("Total dose: 1.50 Sv", last(PLAYER.actionBar, 1));

        TestGame.use(dosimeter);
        assertEquals("Total dose: 1.50 Sv", last(PLAYER.chat, 2));
        assertEquals("Acute radiation sickness: wounds no longer heal", last(PLAYER.chat, 1));

        PLAYER.setData(DOSE_MSV.get(), 40f);
        TestGame.use(dosimeter);
        assertEquals("Total dose: 40.0 mSv", last(PLAYER.chat, 2));
        assertEquals("No symptoms", last(PLAYER.chat, 1));
    }

    /**
     * back counts from the end: 1 is the last line, 2 the one before it.
     */
    private static String last(List<Component> lines, int back) {
        return lines.get(lines.size() - back).getString();
    }
}
