/*
 * Checks the per-player radiation update through the values read(): ambient and effective readings
 * in µSv and the banked dose in mSv, with reset() before and after each test. One test stands the
 * player beside corium and then switches to creative and builds a lead wall; one sets a dry cask
 * of fuel nearby; one sets the banked dose directly and checks the sickness effects and healing at
 * each level.
 */
package com.example.goingnuclear.radiation;

import static com.example.goingnuclear.radiation.RadiationAttachments.*;
import static com.example.goingnuclear.radiation.RadiationScene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.fuelcycle.DryCaskBlockEntity;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 26: dose from the sources around a player. */
class RadiationHandlerTest {

    @BeforeEach
    @AfterEach
    void aPlayerAsFound() {
        reset();
    }

    @Test
    void aSourceNearbyBanksDoseThatLeadCutsAndThatFadesAway() {
        // standBesideCorium returns the corium's position, which the lead wall below is built
        // from.
        BlockPos corium = standBesideCorium(18100);
        TestGame.tick(20);
        float open = read(AMBIENT_USV), dose = read(DOSE_MSV);
        assertTrue(open > 50, "ambient " + open);
        // With nothing worn, the effective reading equals the ambient one.
        assertEquals(open, read(EFFECTIVE_USV));
        assertTrue(dose > 0, "dose " + dose);

        // Creative players read nothing and keep their dose.
        PLAYER.setGameMode(GameType.CREATIVE);
        // In creative the ambient reading drops to 0 and the banked dose stays exactly as it was.
        TestGame.tick(20);
        assertEquals(0, read(AMBIENT_USV));
        assertEquals(dose, read(DOSE_MSV));
        PLAYER.setGameMode(GameType.SURVIVAL);

        // A column of three lead blocks on the corium's west side must bring the ambient reading
        // under 1% of the open value.
        for (int y = 0; y < 3; y++) TestGame.level().setBlock(corium.west().above(y), ModBlocks.LEAD_BLOCK.get().defaultBlockState(), 3);
        TestGame.tick(20);
        assertTrue(read(AMBIENT_USV) < open / 100, "behind lead " + read(AMBIENT_USV));
        // With less exposure, the banked dose falls below what it was.
        assertTrue(read(DOSE_MSV) < dose, "dose fades " + read(DOSE_MSV));
    }

    @Test
    void storedFuelInACaskNearbyDosesThePlayer() {
        // The cask stands 9.5 blocks east of the player's centre.
        PLAYER.setPos(18180.5, 64, 500.5);
        BlockPos cask = new BlockPos(18190, 64, 500);
        TestGame.level().setBlock(cask, ModBlocks.DRY_CASK.get().defaultBlockState(), 3);
        ((DryCaskBlockEntity) TestGame.level().getBlockEntity(cask)).store.addFresh(8000, false);
        // The cask's 8000 units of fresh fuel are enough to give a reading above 0.
        TestGame.tick(20);
        assertTrue(read(AMBIENT_USV) > 0);
    }

    @Test
    void sicknessFollowsTheBankedDoseAndHealingStopsFromOneSievert() {
        PLAYER.setPos(18150.5, 64, 500.5);
        // 150 mSv are banked directly; no source is near.
        PLAYER.setData(DOSE_MSV.get(), 150f);
        TestGame.tick(20);
        assertTrue(PLAYER.hasEffect(MobEffects.CONFUSION));
        // Weakness is at its first level, amplifier 0.
        assertEquals(0, PLAYER.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertFalse(PLAYER.hasEffect(MobEffects.HUNGER));
        PLAYER.setHealth(10);
        // At this dose healing still works: 10 + 2 = 12.
        PLAYER.heal(2);
        assertEquals(12, PLAYER.getHealth());

        PLAYER.setData(DOSE_MSV.get(), 1500f);
        TestGame.tick(20);
        // At 1500 mSv weakness rises to amplifier 1, hunger is added, and there is still no
        // wither.
        assertEquals(1, PLAYER.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertTrue(PLAYER.hasEffect(MobEffects.HUNGER));
        assertFalse(PLAYER.hasEffect(MobEffects.WITHER));
        PLAYER.heal(2);
        // From one sievert healing stops, so the player stays at 12.
        assertEquals(12, PLAYER.getHealth());

        PLAYER.setData(DOSE_MSV.get(), 6500f);
        TestGame.tick(20);
        // At 6500 mSv wither is given at amplifier 1.
        assertEquals(1, PLAYER.getEffect(MobEffects.WITHER).getAmplifier());
    }
}
