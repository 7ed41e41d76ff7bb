/*
 * Checks that advancements under the goingnuclear namespace are granted: one by using a dosimeter
 * while a dose is set, one by awarding within a radius of a position. It also checks that awarding
 * an unknown name does not throw. Each test records whether its advancement was already done,
 * revokes it first, and in finally revokes it again only if it was not done before, so the shared
 * player ends as it started.
 */
package com.example.goingnuclear.reactor;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 39: the mod's advancements are awarded by name. */
class RadiationTest {
    private static final ServerPlayer PLAYER = TestGame.HOST.player;
    private static final PlayerAdvancements DONE = PLAYER.getAdvancements();

    /**
     * Looks the advancement up on the server's advancement manager by its goingnuclear id.
     */
    private static AdvancementHolder advancement(String name) {
        return TestGame.HOST.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("goingnuclear", name));
    }

    @Test
    void readingADoseOnTheDosimeterAwardsItsAdvancement() {
        AdvancementHolder dosimeter = advancement("dosimeter");
        boolean before = DONE.isDone(dosimeter);
        float dose = PLAYER.getData(RadiationAttachments.DOSE_MSV.get());
        ItemStack held = PLAYER.getMainHandItem();
        try {
            // Revoking first makes the later assertTrue prove this use awarded it; "done" is the
            // criterion taken away.
            DONE.revoke(dosimeter, "done");
            PLAYER.setData(RadiationAttachments.DOSE_MSV.get(), 5f);
            TestGame.use(new ItemStack(ModItems.DOSIMETER.get()));
            assertTrue(DONE.isDone(dosimeter));
        } finally {
            // The dose and the held item are put back even when the assertion fails.
            PLAYER.setData(RadiationAttachments.DOSE_MSV.get(), dose);
            PLAYER.setItemInHand(InteractionHand.MAIN_HAND, held);
            if (!before) DONE.revoke(dosimeter, "done");
        }
    }

    @Test
    void awardNearReachesOnlyPlayersInRangeAndUnknownNamesAreIgnored() {
        AdvancementHolder scram = advancement("scram");
        boolean before = DONE.isDone(scram);
        try {
            DONE.revoke(scram, "done");
            // 24500 is thousands of blocks from the player, far outside the 24-block radius, so
            // nothing must be awarded.
            Radiation.awardNear(TestGame.level(), new BlockPos(24500, 64, 500), 24, "scram");
            assertFalse(DONE.isDone(scram));
            // Twenty blocks east of the player lies inside the radius of 24, so this call reaches
            // it.
            Radiation.awardNear(TestGame.level(), PLAYER.blockPosition().east(20), 24, "scram");
            assertTrue(DONE.isDone(scram));
            assertDoesNotThrow(() -> Radiation.award(PLAYER, "no_such_advancement"));
        } finally {
            if (!before) DONE.revoke(scram, "done");
        }
    }
}
