/*
 * Releases fallout with /nuclearfallout in the test game and follows the field it leaves. The
 * fallout must decay where it was released, spread to a cell further out, clear plants and turn
 * lawns to coarse dirt, bank dose on the player, and give a lower ambient reading under a roof. A
 * second test shows that a source at permission level 0 is refused. After each test, restore
 * clears the field, returns the player to spawn, and zeroes the radiation attachments, effects and
 * health, so no test carries dose into the next.
 */
package com.example.goingnuclear.world;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationAttachments;
import host.ExampleHost;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 32 and 37: fallout released with /nuclearfallout drifts, decays, blights plants and doses the player. */
class FalloutTest {
    private static final ServerPlayer PLAYER = TestGame.HOST.player;
    private static final BlockPos HERE = new BlockPos(21500, 64, 500);

    @AfterEach
    void restore() {
        // Clears everything within 1000 blocks of HERE, which covers the spread seen here.
        Fallout.get(TestGame.level()).clearAround(HERE.getX(), HERE.getZ(), 1000);
        PLAYER.setPos(ExampleHost.SPAWN);
        for (var a : List.of(RadiationAttachments.DOSE_MSV, RadiationAttachments.AMBIENT_USV,
                RadiationAttachments.EFFECTIVE_USV)) PLAYER.setData(a.get(), 0f);
        PLAYER.removeAllEffects();
        PLAYER.setHealth(PLAYER.getMaxHealth());
    }

    @Test
    void falloutThePlayerReleasesDosesHimDriftsDecaysAndBlightsPlants() {
        ServerLevel level = TestGame.level();
        PLAYER.setPos(HERE.getX() + 0.5, 64, HERE.getZ() + 0.5);
        // A 31 by 31 square of short grass at y 64 around HERE; flag 3 updates both neighbours and
        // clients.
        for (BlockPos p : BlockPos.betweenClosed(HERE.offset(-15, 0, -15), HERE.offset(15, 0, 15)))
            level.setBlock(p, Blocks.SHORT_GRASS.defaultBlockState(), 3);

        // The command must report success with 1 and confirm the release on the player's last chat
        // line.
        assertEquals(1, TestGame.HOST.server.getCommands().performPrefixedCommand(
                PLAYER.createCommandSourceStack(), "/nuclearfallout"));
        assertEquals("Fallout released at your position", PLAYER.chat.get(PLAYER.chat.size() - 1).getString());
        Fallout fallout = Fallout.get(level);
        // HERE is at positive coordinates, so plain division by CELL gives its cell; the cell 7 to
        // the east starts empty.
        int cx = HERE.getX() / Fallout.CELL, cz = HERE.getZ() / Fallout.CELL;
        double released = fallout.at(PLAYER.getX(), PLAYER.getZ());
        assertEquals(0, fallout.cell(cx + 7, cz));

        // 100 ticks is 5 s of game time.
        TestGame.tick(100);
        assertTrue(fallout.at(PLAYER.getX(), PLAYER.getZ()) < released, "decays");
        assertTrue(fallout.cell(cx + 7, cz) > 0, "spreads");
        int plants = 0, bare = 0;
        for (BlockPos p : BlockPos.betweenClosed(HERE.offset(-48, 0, -48), HERE.offset(48, 0, 48))) {
            // Air inside the grass square counts as a plant killed, and coarse dirt under any
            // block of the 97 by 97 square counts as a lawn killed.
            if (Math.abs(p.getX() - HERE.getX()) <= 15 && Math.abs(p.getZ() - HERE.getZ()) <= 15
                    && level.getBlockState(p).isAir()) plants++;
            if (level.getBlockState(p.below()).is(Blocks.COARSE_DIRT)) bare++;
        }
        assertTrue(plants > 0 && bare > 0, plants + " plants and " + bare + " lawns killed");
        float open = PLAYER.getData(RadiationAttachments.AMBIENT_USV.get());
        assertTrue(PLAYER.getData(RadiationAttachments.DOSE_MSV.get()) > 1000, "dose banked");

        // A roof keeps most of the fallout's dose off.
        level.setBlock(HERE.above(3), Blocks.STONE.defaultBlockState(), 3);
        TestGame.tick(20);
        // Stone at y 67 covers the player at y 64; 20 ticks later the ambient reading must still
        // be positive but below 30 % of the open one.
        float roofed = PLAYER.getData(RadiationAttachments.AMBIENT_USV.get());
        assertTrue(roofed > 0 && roofed < open * 0.3, open + " open, " + roofed + " under a roof");
    }

    @Test
    void onlyAnOperatorMayReleaseFallout() {
        // The last argument, 0, is the permission level; the command must fail with 0, and HERE
        // must get no fallout.
        CommandSourceStack player = new CommandSourceStack(PLAYER::sendSystemMessage,
                net.minecraft.world.phys.Vec3.atCenterOf(HERE), TestGame.level(), 0);
        assertEquals(0, TestGame.HOST.server.getCommands().performPrefixedCommand(player, "/nuclearfallout"));
        assertEquals(0, Fallout.get(TestGame.level()).at(HERE.getX(), HERE.getZ()));
    }
}
