/*
 * Runs meltdowns of plants built by the shared helper, forcing each one by setting fuelDamage to
 * 100. Inside a sealed dome the core becomes corium that sinks into the ground with no fallout. In
 * the open the explosion sequence flashes the client's screen, spawns a poison cloud, lays fallout
 * and contamination, and destroys the plant. A prior blast count leads to aftershocks without a
 * new first blast. With meltdowns off the core scrams instead. Running sequences live in a static
 * ACTIVE list, so restore empties it by reflection, clears fallout and clouds in the area, and
 * resets the config and player.
 */
package com.example.goingnuclear.hazard;

import static com.example.goingnuclear.reactor.ReactorPortBlockEntityTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.reactor.ReactorState;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.world.Fallout;
import host.ExampleHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 16: a meltdown leaves corium in a sealed containment, else sets off the explosion sequence. */
class ReactorExplosionTest {
    /**
     * Recorded per instance, before each test.
     */
    final GameType mode = ContainmentTest.PLAYER.gameMode.getGameModeForPlayer();

    @AfterEach
    void restore() throws Exception {
        // The sequence runs two minutes: it ends here, with its fallout and poison cloud.
        var active = ReactorExplosion.class.getDeclaredField("ACTIVE");
        // ACTIVE is private; emptying it keeps a sequence left over from one test from acting
        // during the next.
        active.setAccessible(true);
        ((List<?>) active.get(null)).clear();
        Fallout.get(LEVEL).clearAround(6500, 500, 700);
        // The box spans x 6000 to 7000 and z 0 to 1000, which holds every plant in these tests.
        LEVEL.getEntitiesOfClass(AreaEffectCloud.class, new AABB(6000, 0, 0, 7000, 200, 1000)).forEach(e -> e.discard());
        Config.MELTDOWN_ENABLED.set(true);
        ContainmentTest.PLAYER.setPos(ExampleHost.SPAWN);
        ContainmentTest.PLAYER.setYRot(0);
        ContainmentTest.PLAYER.setGameMode(mode);
    }

    @Test
    void aContainedMeltdownLeavesCoriumThatMeltsIntoTheGroundAndNoFallout() throws Exception {
        BlockPos o = new BlockPos(6300, 64, 300);
        try {
            var c = plant(o);
            // The dome seals the plant, which is what leads to the contained outcome.
            ContainmentTest.dome(o, c);
            set(c, "fuelDamage", 100f);
            TestGame.tick(5);
            assertEquals(ReactorState.MELTDOWN, c.getState());
            // A meltdown breaks up the assembled structure.
            assertFalse(c.isAssembled());
            // The core's place holds either corium or corium that has already cooled.
            assertTrue(LEVEL.getBlockState(o.offset(2, 1, 2)).getBlock() instanceof CoriumBlock
                    || LEVEL.getBlockState(o.offset(2, 1, 2)).is(ModBlocks.COOLED_CORIUM.get()));
            TestGame.tick(40);
            // Two blocks down, under the plant's floor.
            assertTrue(LEVEL.getBlockState(o.offset(2, -1, 2)).is(ModBlocks.COOLED_CORIUM.get()), "melted into the ground");
            // No fallout is recorded at the plant's column.
            assertEquals(0, Fallout.get(LEVEL).at(o.getX(), o.getZ()));
        } finally {
            clear(o);
        }
    }

    @Test
    void anOpenMeltdownExplodesWithFlashFalloutContaminationAndAPoisonCloud() throws Exception {
        BlockPos o = new BlockPos(6500, 64, 500);
        try {
            var c = plant(o);
            // The player looks north at the plant from 150 blocks.
            ContainmentTest.PLAYER.setGameMode(GameType.CREATIVE);
            ContainmentTest.PLAYER.setPos(o.getX() + 2.5, o.getY(), o.getZ() + 150);
            // Yaw 180 faces north, towards the plant.
            ContainmentTest.PLAYER.setYRot(180);
            // The centre's blue before the flash, the baseline for the check below.
            int before = centre();
            set(c, "fuelDamage", 100f);
            TestGame.tick(8);
            assertEquals(ReactorState.MELTDOWN, c.getState());
            // The blue must rise by more than 0x40, that is 64.
            assertTrue(centre() > before + 0x40, "white flash");
            // Exactly one poison cloud within eight blocks of the plant.
            assertEquals(1, LEVEL.getEntitiesOfClass(AreaEffectCloud.class, new AABB(o).inflate(8)).size());
            TestGame.tick(50);
            assertTrue(Fallout.get(LEVEL).at(o.getX(), o.getZ()) > 1000);
            assertTrue(ContainmentTest.puddles(o) > 0);
            // The controller's block is now air.
            assertTrue(LEVEL.getBlockState(o.offset(1, 2, 4)).isAir(), "the plant is blown away");

            // One left running in the level of a server that has stopped releases nothing more.
            ServerLevel closed = new MinecraftServer(1L).overworld();
            ReactorExplosion.start(closed, o, o, o.offset(4, 5, 4), false);
            TestGame.tick(25);
            // After 25 ticks the other level holds no fallout at the plant's column.
            assertEquals(0, Fallout.get(closed).at(o.getX(), o.getZ()));
        } finally {
            clear(o);
        }
    }

    /** Blue of the drawn frame's centre. */
    static int centre() {
        var image = TestGame.HOST.minecraft.getMainRenderTarget().image();
        // The mask keeps the lowest byte of the pixel, the blue channel.
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFF;
    }

    @Test
    void afterAnEarlierBlastTheSequenceGoesToTheFinalLeadInWithAftershocks() throws Exception {
        BlockPos o = new BlockPos(6800, 64, 500);
        try {
            var c = plant(o);
            set(c, "blastCount", 1);
            set(c, "fuelDamage", 100f);
            // 125 ticks, just over six seconds.
            TestGame.tick(125);
            int craters = 0;
            // Looks for holes in the layer just below ground across a 37 by 37 area.
            for (BlockPos p : BlockPos.betweenClosed(o.offset(-17, -1, -14), o.offset(19, -1, 22)))
                if (LEVEL.getBlockState(p).isAir()) craters++;
            assertTrue(craters > 0, "no aftershock");
            // The controller still stands, so no first blast happened.
            assertTrue(LEVEL.getBlockState(o.offset(1, 2, 4)).is(ModBlocks.REACTOR_CONTROLLER.get()), "no first blast");
        } finally {
            clear(o);
        }
    }

    @Test
    void withMeltdownsOffTheCoreShutsDownInstead() throws Exception {
        BlockPos o = new BlockPos(6300, 64, 100);
        try {
            var c = plant(o);
            // Turned off after the plant is built; restore turns it back on.
            Config.MELTDOWN_ENABLED.set(false);
            set(c, "fuelDamage", 100f);
            TestGame.tick(5);
            assertTrue(c.isScrammed() && c.isAssembled());
            // Fuel damage ends at 60, not at the 100 that was forced.
            assertEquals(60f, c.snapshot().fuelDamage());
            // The fuel channel at the core is still in place.
            assertTrue(LEVEL.getBlockState(o.offset(2, 1, 2)).is(ModBlocks.FUEL_CHANNEL.get()));
        } finally {
            clear(o);
        }
    }
}
