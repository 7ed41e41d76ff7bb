/*
 * Checks what suit pieces let through by placing the shared test player beside a source or giving
 * it dust to carry, equipping pieces with wear(), ticking the game, and comparing the effective
 * reading with the exposure parts that RadiationHandler reports. reset() runs both before and
 * after each test, so armour, position and inventory left by one test cannot change the next.
 * Movement speed is read as the attribute value after the ticks, so the lead slowdown is checked
 * for each piece worn.
 */
package com.example.goingnuclear.item;

import static com.example.goingnuclear.radiation.RadiationAttachments.*;
import static com.example.goingnuclear.radiation.RadiationScene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 29: hazmat and lead-lined suits protect; lead slows. */
class HazmatArmorItemTest {

    @BeforeEach
    @AfterEach
    void aPlayerAsFound() {
        reset();
    }

    @Test
    void aLeadLinedSuitStopsBetaCutsGammaAndSlowsItsWearer() {
        // x 18400 gives this test a corium scene of its own; the other radiation tests stand the
        // player at other x values along z 500.
        standBesideCorium(18400);
        wear(ModItems.LEAD_HELMET, ModItems.LEAD_CHESTPLATE, ModItems.LEAD_LEGGINGS, ModItems.LEAD_BOOTS);
        TestGame.tick(20);
        double gamma = RadiationHandler.exposure(PLAYER).gamma();
        // A full lead suit lets through 0.2 of the gamma and the expected value has no beta term,
        // so beta must be stopped entirely; the tolerance is a thousandth of the gamma.
        assertEquals(0.2 * gamma, read(EFFECTIVE_USV), 1e-3 * gamma);
        assertTrue(read(EFFECTIVE_USV) < read(AMBIENT_USV) / 4);
        // Each lead piece cuts the base speed of 0.1 by 3.5%: four pieces give 0.1 × (1 − 0.14) =
        // 0.086.
        assertEquals(0.1 * (1 - 4 * 0.035), PLAYER.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        // Taking off the boots must take their slowdown with them on the next ticks: three pieces
        // give 0.1 × 0.895 = 0.0895.
        PLAYER.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        TestGame.tick(20);
        assertEquals(0.1 * (1 - 3 * 0.035), PLAYER.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void onlyAHazmatHelmetStopsInhaledDustAndHazmatNeverSlows() {
        // Only the protection factors are read first; the dust that gives an inhaled dose is added
        // further down.
        PLAYER.setPos(18450.5, 64, 500.5);
        wear(ModItems.HAZMAT_CHESTPLATE, ModItems.HAZMAT_LEGGINGS, ModItems.HAZMAT_BOOTS);
        // Without the helmet no other hazmat piece gives any protection against inhaled alpha.
        assertEquals(0, RadiationHandler.alphaProtection(PLAYER));
        wear(ModItems.HAZMAT_HELMET);
        // The full hazmat suit's factors are the share it blocks: 0.96 of alpha, 0.8 of beta and
        // only 0.1 of gamma.
        assertEquals(0.96, RadiationHandler.alphaProtection(PLAYER), 1e-9);
        assertEquals(0.8, RadiationHandler.betaProtection(PLAYER), 1e-9);
        assertEquals(0.1, RadiationHandler.gammaProtection(PLAYER), 1e-9);
        for (var slot : List.of(EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) PLAYER.setItemSlot(slot, ItemStack.EMPTY);
        // A lone helmet still halves what is breathed in.
        assertEquals(0.5, RadiationHandler.alphaProtection(PLAYER));

        // Crushed ore carried in the inventory is a dust source, so it gives an inhaled dose.
        PLAYER.getInventory().setItem(5, new ItemStack(ModItems.CRUSHED_URANIUM_ORE.get(), 16));
        TestGame.tick(20);
        var ex = RadiationHandler.exposure(PLAYER);
        assertTrue(ex.inhaled() > 0);
        // With only the helmet worn, each part is weighted by what it lets through: 0.975 of
        // gamma, 0.8 of beta and 0.5 of inhaled dust, within a ten-thousandth of the ambient
        // reading.
        assertEquals(ex.gamma() * 0.975 + ex.beta() * 0.8 + ex.inhaled() * 0.5, read(EFFECTIVE_USV), 1e-4 * ex.ambient());
        // Hazmat pieces leave the speed at its base of 0.1.
        assertEquals(0.1, PLAYER.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @SafeVarargs
    private static void wear(DeferredItem<? extends Item>... pieces) {
        // Each piece is equipped by using a fresh stack of it through TestGame.use, one after the
        // other in the order given.
        for (var piece : pieces) TestGame.use(new ItemStack(piece.get()));
    }
}
