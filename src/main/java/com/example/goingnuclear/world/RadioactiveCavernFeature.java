/*
 * Carves a roughly ellipsoidal cavern in deep stone near the given origin, lines its exposed walls
 * with uranium ore, scatters contamination blocks on its floor and rewrites the nearby biome cells
 * to the radioactive caverns biome. place only gates on the config switch and a per-chunk chance.
 * generate then runs its passes in a fixed order: carve to air, turn stone that touches air into
 * ore, drop contamination onto solid ground, then write the biome. The ore and contamination
 * passes depend on the air the carve pass has just made.
 */
package com.example.goingnuclear.world;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class RadioactiveCavernFeature extends Feature<NoneFeatureConfiguration> {
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "radioactive_caverns"));

    public RadioactiveCavernFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // One random roll per call; with a chance of 0.05, only rolls below 0.05 reach generate.
        if (!Config.ORE_ENABLED.get() || context.random().nextDouble() >= Config.CAVERN_CHANCE_PER_CHUNK.get())
            return false;
        return generate(context.level(), context.origin(), context.random());
    }

    public static boolean generate(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // The centre height stays at least 8 above the build floor, never goes below -52 and tops
        // out at -8. For example, a floor of -64 gives minY -52, so cy is -52 + nextInt(45), which
        // lands in -52..-8.
        int minY = Math.max(level.getMinBuildHeight() + 8, -52);
        int maxY = -8;
        int cy = minY + random.nextInt(maxY - minY + 1);
        // The centre is shifted 8 blocks along X and Z from the origin.
        int cx = origin.getX() + 8;
        int cz = origin.getZ() + 8;
        // Radii: rx and rz fall in 9..14, ry in 5..8.
        double rx = 9 + random.nextInt(6), ry = 5 + random.nextInt(4), rz = 9 + random.nextInt(6);
        double phase = random.nextDouble() * 6.28; // irregular cavity outlines instead of perfect ellipsoids.
        for (int x = (int) -rx - 2; x <= rx + 2; x++)
            for (int y = (int) -ry - 2; y <= ry + 2; y++)
                for (int z = (int) -rz - 2; z <= rz + 2; z++) {
                    // Wobble spans about 0.72..1.28. Values above 1 pull the wall inward at that
                    // spot, and values below 1 let it bulge past the plain ellipsoid.
                    double wobble = 1 + 0.18 * Math.sin(x * 0.7 + phase) * Math.cos(z * 0.6 - phase) + 0.1 * Math.sin(y * 1.3 + x * 0.4);
                    // Normalised ellipsoid distance, which is 1 on the surface and 0 at the
                    // centre.
                    double d = (x * x) / (rx * rx) + (y * y) / (ry * ry) + (z * z) / (rz * rz);
                    if (d * wobble > 1.0) continue;
                    BlockPos p = new BlockPos(cx + x, cy + y, cz + z);
                    BlockState s = level.getBlockState(p);
                    // Bedrock and any block holding fluid are skipped, so only dry ground blocks
                    // from the listed tags and blocks become air.
                    if (!s.is(Blocks.BEDROCK) && s.getFluidState().isEmpty() && (s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.DIRT) || s.is(Blocks.GRAVEL) || s.is(Blocks.TUFF) || s.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES) || s.is(BlockTags.STONE_ORE_REPLACEABLES)))
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }

        int ores = 0;
        // The scan reaches one block beyond the carve bounds so that the shell just outside the
        // cavity is tested too.
        for (int x = (int) -rx - 3; x <= rx + 3; x++)
            for (int y = (int) -ry - 3; y <= ry + 3; y++)
                for (int z = (int) -rz - 3; z <= rz + 3; z++) {
                    BlockPos p = new BlockPos(cx + x, cy + y, cz + z);
                    BlockState s = level.getBlockState(p);
                    boolean stone = s.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES) || s.is(BlockTags.STONE_ORE_REPLACEABLES);
                    if (stone) {
                        boolean touchesAir = false;
                        // Checks all six face neighbours. Any air counts, including air that was
                        // already there before carving.
                        for (BlockPos n : new BlockPos[]{p.above(), p.below(), p.north(), p.south(), p.east(), p.west()})
                            touchesAir |= level.getBlockState(n).isAir();
                        // About 20% of exposed stone becomes ore, and deepslate-replaceable blocks
                        // get the deepslate variant.
                        if (touchesAir && random.nextFloat() < 0.20f) {
                            level.setBlock(p, (s.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES) ? ModBlocks.DEEPSLATE_URANIUM_ORE : ModBlocks.URANIUM_ORE).get().defaultBlockState(), Block.UPDATE_CLIENTS);
                            ores++;
                        }
                    }
                }
        // Picks 40 random columns inside the rx by rz footprint. Each scans down from ry to -ry
        // and places at most one contamination block on the first air block that sits above a
        // solid one.
        for (int i = 0; i < 40; i++) {
            int x = random.nextInt((int) rx * 2 + 1) - (int) rx, z = random.nextInt((int) rz * 2 + 1) - (int) rz;
            for (int y = (int) ry; y >= -ry; y--) {
                BlockPos p = new BlockPos(cx + x, cy + y, cz + z);
                if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).isSolid()) {
                    level.setBlock(p, ModBlocks.CONTAMINATION.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                    break;
                }
            }
        }
        setBiome(level, cx, cy, cz, rx, ry, rz);
        // Reports success only when at least one ore was placed; the carving and biome writes
        // happen either way.
        return ores > 0;
    }

    private static void setBiome(WorldGenLevel level, int cx, int cy, int cz, double rx, double ry, double rz) {
        // If the biome is not in the registry, the biome pass is skipped.
        Holder<Biome> biome = level.registryAccess().registryOrThrow(Registries.BIOME).getHolder(BIOME).orElse(null);
        if (biome == null) return;
        // biomes are stored in 4x4x4 cells, so step by 4 and write one cell per step
        for (int x = (int) -rx - 4; x <= rx + 4; x += 4)
            for (int y = (int) -ry - 4; y <= ry + 4; y += 4)
                for (int z = (int) -rz - 4; z <= rz + 4; z += 4) {
                    // Radii grown by 4 make the biome area reach a little past the cavern.
                    double d = (x * x) / ((rx + 4) * (rx + 4)) + (y * y) / ((ry + 4) * (ry + 4)) + (z * z) / ((rz + 4) * (rz + 4));
                    if (d > 1.0) continue;
                    BlockPos p = new BlockPos(cx + x, cy + y, cz + z);
                    ChunkAccess chunk = level.getChunk(p);
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(p.getY()));
                    // Only a PalettedContainer can take the write. (coord & 15) >> 2 picks cell
                    // 0..3 inside the 16-block section; for example, X = -13 gives 3 and then cell
                    // 0.
                    if (section.getBiomes() instanceof PalettedContainer<Holder<Biome>> container)
                        container.getAndSetUnchecked((p.getX() & 15) >> 2, (p.getY() & 15) >> 2, (p.getZ() & 15) >> 2, biome);
                    // Flags the chunk so the biome change gets saved.
                    chunk.setUnsaved(true);
                }
    }
}
