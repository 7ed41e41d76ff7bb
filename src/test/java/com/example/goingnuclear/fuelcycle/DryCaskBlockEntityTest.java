/*
 * Fills a spent fuel pool with 300 mB through the pool test's helper, applies decay to its store,
 * then places a dry cask beside it. The test checks that the cask took the pool's waste and that
 * the ambient reading dropped to about 3 %. It then removes the pool to see the cask decay on its
 * own and mark its chunk unsaved, and finally breaks the cask to check for spilled puddles. The
 * player's hand, position, dose and the pool advancement are restored afterwards.
 */
package com.example.goingnuclear.fuelcycle;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModItems;
import host.ExampleHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import org.junit.jupiter.api.Test;

/** Job 25: the dry cask stores cooled waste for the long term, shielded, and lets it decay. */
class DryCaskBlockEntityTest {
    private static final ServerPlayer PLAYER = TestGame.HOST.player;

    @Test
    void aCaskTakesCooledWasteFromThePoolShieldsItLetsItDecayAndSpillsItWhenBroken() {
        ServerLevel level = TestGame.level();
        BlockPos at = new BlockPos(15300, 64, 0), beside = at.east();
        // The player stands as far from the pool as from the cask beside it.
        PLAYER.setPos(at.getX() + 1.0, 64, at.getZ() + 6.5);
        float dose = PLAYER.getData(RadiationAttachments.DOSE_MSV.get());
        // Saved so the advancement is revoked only if this test is what granted it.
        boolean awarded = PLAYER.getAdvancements().isDone(SpentFuelPoolBlockEntityTest.SPENT_POOL);
        try {
            SpentFuelPoolBlockEntityTest.pool(at, 300);
            SpentFuelPoolBlockEntity pool = (SpentFuelPoolBlockEntity) level.getBlockEntity(at);
            // Decay is applied before the cask is placed; the cask is then expected to take all
            // 300 mB.
            pool.store.decay(26_000);
            TestGame.tick(40);
            // The reading with the pool open, used as the base for the cask's ratio.
            float open = PLAYER.getData(RadiationAttachments.AMBIENT_USV.get());

            TestGame.rightClick(beside.below(), new ItemStack(ModItems.DRY_CASK.get()));
            TestGame.tick(40);
            DryCaskBlockEntity cask = (DryCaskBlockEntity) level.getBlockEntity(beside);
            assertEquals(300, cask.store.tank.getFluidAmount());
            // The cask lets 3 % of its waste's radiation through.
            assertEquals(0.03, PLAYER.getData(RadiationAttachments.AMBIENT_USV.get()) / open, 0.003);
            String shown = SpentFuelPoolBlockEntityTest.goggles(beside);
            assertTrue(shown.contains("Spent fuel: 300 / 8000 mB"), shown);

            // Alone in its chunk, the cask decays and marks the chunk to be saved with it.
            level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
            // Block coordinates shifted right by 4 give chunk coordinates; x 15301 is chunk 956.
            ChunkAccess chunk = level.getChunk(beside.getX() >> 4, beside.getZ() >> 4);
            // Cleared first, so isUnsaved can only come from the cask's own decay.
            chunk.setUnsaved(false);
            double before = cask.store.totalBq();
            TestGame.tick(20);
            assertTrue(cask.store.totalBq() < before);
            assertTrue(chunk.isUnsaved());

            // Broken, it spills its waste.
            level.setBlock(beside, Blocks.AIR.defaultBlockState(), 3);
            assertTrue(SpentFuelPoolBlockEntityTest.puddlesAround(level, beside) > 0);
        } finally {
            // The cask placement left an item in the hand; it is emptied along with the rest.
            PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            PLAYER.setPos(ExampleHost.SPAWN);
            PLAYER.setData(RadiationAttachments.DOSE_MSV.get(), dose);
            if (!awarded) PLAYER.getAdvancements().revoke(SpentFuelPoolBlockEntityTest.SPENT_POOL, "done");
            TestGame.tick(20);
        }
    }
}
