/*
 * Drives a reactor built by the shared plant helper into three failures. A forced temperature
 * ruptures the primary circuit; hydrogen explosions pressurise a sealed lead dome until it fails;
 * random incidents are fired directly. Private fields are forced with set, and the private
 * randomIncident method is reached by reflection. The explosion tests reuse dome and puddles.
 * restore puts back the config switches, position, game mode, dose and action bar after each test,
 * and each test clears its plant in a finally block.
 */
package com.example.goingnuclear.hazard;

import static com.example.goingnuclear.reactor.ReactorPortBlockEntityTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.registry.ModBlocks;
import host.ExampleHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 15: primary rupture, hydrogen explosions, the sealed containment's pressure and failure, random incidents. */
class ContainmentTest {
    static final ServerPlayer PLAYER = TestGame.HOST.player;
    final float dose = PLAYER.getData(RadiationAttachments.DOSE_MSV.get());
    /**
     * Recorded per instance, before each test, so restore can put it back.
     */
    final GameType mode = PLAYER.gameMode.getGameModeForPlayer();

    /** The player watches from a few blocks south of the plant, safe in creative mode. */
    static void watch(BlockPos o) {
        PLAYER.setGameMode(GameType.CREATIVE);
        // Two blocks east of the origin and ten south, at origin height.
        PLAYER.setPos(o.getX() + 2.5, o.getY(), o.getZ() + 10.5);
    }

    /** A lead dome over the plant, on the ground, and the controller's scan of it. */
    static void dome(BlockPos o, ReactorControllerBlockEntity c) {
        // Fills only the shell of a 15 by 12 by 9 box: four walls and a roof eleven up, with the
        // ground as floor.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(-2, 0, -2), o.offset(12, 11, 6)))
            if (p.getX() == o.getX() - 2 || p.getX() == o.getX() + 12 || p.getZ() == o.getZ() - 2
                    || p.getZ() == o.getZ() + 6 || p.getY() == o.getY() + 11)
                LEVEL.setBlock(p, ModBlocks.LEAD_BLOCK.get().defaultBlockState(), 3);
        // The controller rescans so it finds the dome; ten ticks give the scan time to finish.
        c.requestScan();
        TestGame.tick(10);
    }

    static String seen() {
        // The whole action bar history as one string, for contains checks.
        return PLAYER.actionBar.toString();
    }

    static int puddles(BlockPos o) {
        int n = 0;
        // Counts contamination in a 37 by 13 by 37 box around the plant.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(-16, -2, -16), o.offset(20, 10, 20)))
            if (LEVEL.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) n++;
        return n;
    }

    @AfterEach
    void restore() {
        Config.USE_NEW_MODEL.set(true);
        Config.ACCIDENTS_ENABLED.set(true);
        PLAYER.setPos(ExampleHost.SPAWN);
        PLAYER.setGameMode(mode);
        PLAYER.setData(RadiationAttachments.DOSE_MSV.get(), dose);
        // Clears the whole action bar, not just this test's messages.
        PLAYER.actionBar.clear();
    }

    @Test
    void aPrimaryRuptureBlowsOutTheVesselAndSpillsContamination() throws Exception {
        BlockPos o = new BlockPos(6300, 64, 700);
        try {
            var c = plant(o);
            watch(o);
            // 1150 °C in the old model gives 210 bar with a full vessel: past the 195 bar rupture.
            Config.USE_NEW_MODEL.set(false);
            c.togglePump();
            set(c, "temperature", 1150f);
            TestGame.tick(5);
            assertTrue(seen().contains("Primary circuit rupture!"), seen());
            // The rupture leaves less than a fifth of the coolant.
            assertTrue(c.snapshot().coolant() < c.snapshot().coolantMax() * 0.2f);
            // More than 20 contamination blocks are spilled.
            assertTrue(puddles(o) > 20);
        } finally {
            clear(o);
        }
    }

    @Test
    void hydrogenBlastsPressuriseTheSealedDomeUntilItFailsUnlessAccidentsAreOff() throws Exception {
        BlockPos o = new BlockPos(6300, 64, 900);
        try {
            ReactorControllerBlockEntity c = plant(o);
            dome(o, c);
            // A sealed dome reads 0 bar; after failure the reading is -1.
            assertEquals(0f, c.snapshot().containment(), "sealed at 0 bar");
            watch(o);

            Config.USE_NEW_MODEL.set(false);
            // With accidents off, the forced hydrogen and pressure must cause nothing.
            Config.ACCIDENTS_ENABLED.set(false);
            c.togglePump();
            set(c, "hydrogen", 61f);
            set(c, "temperature", 1600f);
            set(c, "containmentPressure", 6.5f);
            TestGame.tick(10);
            // Both values are still above their thresholds after ten ticks.
            assertTrue(c.snapshot().hydrogen() > 60 && c.snapshot().containment() > 6, "no accident while switched off");
            assertFalse(seen().contains("Hydrogen"), seen());

            set(c, "containmentPressure", 5f);
            // Pressure is lowered to 5 bar before accidents are turned on, so the hydrogen blast
            // itself must push it to failure.
            Config.ACCIDENTS_ENABLED.set(true);
            TestGame.tick(5);
            assertTrue(seen().contains("Hydrogen explosion!") && seen().contains("Containment failure!"), seen());
            // -1 marks a failed containment.
            assertEquals(-1f, c.snapshot().containment());
            assertTrue(puddles(o) > 0);
            // The contained blast broke nothing.
            assertTrue(LEVEL.getBlockState(o.offset(1, 2, 4)).is(ModBlocks.REACTOR_CONTROLLER.get()));
        } finally {
            clear(o);
        }
    }

    @Test
    void randomIncidentsHeatTripOrVentTheReactor() throws Exception {
        BlockPos o = new BlockPos(6300, 64, 500);
        try {
            var c = plant(o);
            watch(o);
            // Reflection reaches the private randomIncident(ServerLevel) so the test can fire
            // incidents without waiting on chance.
            var incident = ReactorControllerBlockEntity.class.getDeclaredMethod("randomIncident", ServerLevel.class);
            incident.setAccessible(true);
            // The dice of an incident (1 in 900 per step) are skipped; each call is one incident.
            for (int i = 0; i < 100 && !(c.isScrammed() && seen().contains("stuck") && seen().contains("surge")); i++) {
                float before = c.snapshot().temperature();
                incident.invoke(c, LEVEL);
                // Each surge raises the temperature by exactly 90.
                if (seen().endsWith("surge in the core]")) assertEquals(before + 90, c.snapshot().temperature(), 0.01);
            }
            assertTrue(seen().contains("spurious protection trip"), seen());
            // Five ticks let the trip take effect.
            TestGame.tick(5);
            assertTrue(c.isScrammed() && c.isVenting(), "tripped, and the valve bursts open");
        } finally {
            clear(o);
        }
    }
}
