/*
 * Checks the Geiger counter beside corium placed by standBesideCorium. Held in a hand, it writes
 * the dose rate to the action bar through GeigerCounterItem.format, and the client player receives
 * the same rate for its clicks. Kept in another inventory slot it writes nothing. reset runs
 * before and after every test.
 */
package com.example.goingnuclear.item;

import static com.example.goingnuclear.radiation.RadiationAttachments.AMBIENT_USV;
import static com.example.goingnuclear.radiation.RadiationScene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 27: the Geiger counter's reading and clicks. */
class GeigerCounterItemTest {

    @BeforeEach
    @AfterEach
    void aPlayerAsFound() {
        reset();
    }

    @Test
    void aHeldCounterReadsTheDoseRateOnTheActionBarAndItsClientCanClick() {
        standBesideCorium(18200);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GEIGER_COUNTER.get()));
        // Two seconds let the rate settle and reach the client.
        TestGame.tick(40);
        float ambient = read(AMBIENT_USV);
        // Above 20, so the corium is close enough to read.
        assertTrue(ambient > 20, "ambient " + ambient);
        assertEquals("Dose rate: " + GeigerCounterItem.format(ambient), PLAYER.actionBar.get(PLAYER.actionBar.size() - 1).getString());
        // The clicks are played on the client from the rate it was sent.
        assertEquals(ambient, TestGame.HOST.minecraft.player.getData(AMBIENT_USV.get()));
    }

    @Test
    void onlyACounterInEitherHandReads() {
        standBesideCorium(18250);
        ItemStack counter = new ItemStack(ModItems.GEIGER_COUNTER.get());
        // A counter merely carried in slot 5 must not read.
        PLAYER.getInventory().setItem(5, counter);
        // Clears earlier messages, so the isEmpty check covers only the next 20 ticks.
        PLAYER.actionBar.clear();
        TestGame.tick(20);
        assertTrue(PLAYER.actionBar.isEmpty());

        PLAYER.getInventory().setItem(5, ItemStack.EMPTY);
        // The same counter moved to the off hand does read.
        PLAYER.setItemInHand(InteractionHand.OFF_HAND, counter);
        TestGame.tick(20);
        assertFalse(PLAYER.actionBar.isEmpty());
    }
}
