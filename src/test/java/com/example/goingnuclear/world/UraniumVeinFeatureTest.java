/*
 * Checks ore generation in chunks that the test game generates the first time they are read. With
 * the chances forced to 1 or 0, a vein chunk holds deepslate uranium ore, and a cavern chunk holds
 * ore, contamination and air set to the cavern biome. /nuclearcavern carves a cavern around its
 * source. With ORE_ENABLED off nothing appears, and a height range moved to y 20 puts plain
 * uranium ore there and no deepslate ore anywhere. Each test reads chunks that no other test
 * reads, so each is generated under the config set just before, and restoreConfig puts the
 * defaults back.
 */
package com.example.goingnuclear.world;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 36: uranium veins and radioactive caverns in new chunks, and /nuclearcavern. */
class UraniumVeinFeatureTest {
    private static final ServerLevel LEVEL = TestGame.level();

    @AfterEach
    void restoreConfig() {
        // The defaults the other tests expect, whether or not a test changed them.
        Config.ORE_ENABLED.set(true);
        Config.ORE_CHANCE_PER_CHUNK.set(0.12);
        Config.CAVERN_CHANCE_PER_CHUNK.set(0.03);
        Config.ORE_MIN_Y.set(-64);
        Config.ORE_MAX_Y.set(-40);
    }

    private static void chances(double vein, double cavern) {
        Config.ORE_CHANCE_PER_CHUNK.set(vein);
        Config.CAVERN_CHANCE_PER_CHUNK.set(cavern);
    }

    /** How many blocks of a kind a chunk holds between two heights; reading it generates it. */
    private static int count(int chunkX, int chunkZ, int minY, int maxY, Block block) {
        int n = 0;
        // chunkX << 4 is the chunk's first block, e.g. 1501 gives x from 24016 to 24031.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(chunkX << 4, minY, chunkZ << 4),
                new BlockPos((chunkX << 4) + 15, maxY, (chunkZ << 4) + 15)))
            if (LEVEL.getBlockState(p).is(block)) n++;
        return n;
    }

    /** The deepest air in the middle column of a chunk, where a cavern is centred. */
    private static BlockPos cavity(int chunkX, int chunkZ) {
        // Scans y from -60 up to -1 at block offset 8, 8 and returns the first air, or null when
        // there is none.
        for (int y = -60; y < 0; y++) {
            BlockPos p = new BlockPos((chunkX << 4) + 8, y, (chunkZ << 4) + 8);
            if (LEVEL.getBlockState(p).isAir()) return p;
        }
        return null;
    }

    @Test
    void newChunksGetVeinsAndCavernsAndTheCommandCarvesACavern() {
        chances(1, 0);
        // Vein chance 1, no caverns; the range up to -28 is wider than the default -64 to -40.
        assertTrue(count(1501, 1, -64, -28, ModBlocks.DEEPSLATE_URANIUM_ORE.get()) > 0);

        chances(0, 1);
        BlockPos cavity = cavity(1504, 1);
        assertNotNull(cavity);
        assertTrue(count(1504, 1, -64, 10, ModBlocks.DEEPSLATE_URANIUM_ORE.get()) > 0);
        assertTrue(count(1504, 1, -64, 10, ModBlocks.CONTAMINATION.get()) > 0);
        ChunkAccess chunk = LEVEL.getChunk(cavity);
        // Biomes are stored in 4 by 4 by 4 cells: (y & 15) >> 2 is the cell within the section,
        // and x and z 2 is the cell covering block offsets 8 to 11, the middle column.
        assertSame(BuiltInRegistries.registry(Registries.BIOME).get(RadioactiveCavernFeature.BIOME.location()),
                chunk.getSection(chunk.getSectionIndex(cavity.getY())).getBiomes()
                        .get(2, (cavity.getY() & 15) >> 2, 2).value());

        chances(0, 0);
        List<Component> said = new ArrayList<>();
        // x 24100.5 lies in chunk 24100 >> 4 = 1506 and z 100.5 in chunk 6; permission level 2.
        CommandSourceStack source = new CommandSourceStack(said::add, new Vec3(24100.5, 64, 100.5), LEVEL, 2);
        assertEquals(1, TestGame.HOST.server.getCommands().performPrefixedCommand(source, "/nuclearcavern"));
        assertEquals("Radioactive cavern created around you", said.get(0).getString());
        // With both chances at 0, the cavern in chunk 1506, 6 can only come from the command.
        assertNotNull(cavity(1506, 6));
    }

    @Test
    void oreEnabledOffLeavesNewChunksPlainAndVeinsKeepToTheirHeightInTheRocksOre() {
        chances(1, 1);
        Config.ORE_ENABLED.set(false);
        // With ore off, even chances of 1 leave chunk 1510, 10 with no cavern and no ore of either
        // kind.
        assertNull(cavity(1510, 10));
        assertEquals(0, count(1510, 10, -64, 62, ModBlocks.DEEPSLATE_URANIUM_ORE.get())
                + count(1510, 10, -64, 62, ModBlocks.URANIUM_ORE.get()));

        Config.ORE_ENABLED.set(true);
        chances(1, 0);
        Config.ORE_MIN_Y.set(20);
        Config.ORE_MAX_Y.set(20);
        // A range of exactly y 20 gives plain uranium ore between 8 and 32 and no deepslate ore
        // from -64 to 62.
        assertTrue(count(1513, 10, 8, 32, ModBlocks.URANIUM_ORE.get()) > 0);
        assertEquals(0, count(1513, 10, -64, 62, ModBlocks.DEEPSLATE_URANIUM_ORE.get()));
    }
}
