/*
 * Keeps a sparse grid of fallout contamination for the Overworld as saved world data, mapping
 * packed cell coordinates to values. release deposits a Gaussian patch and records its source. The
 * level-tick handler runs an update every 100 ticks that moves values downwind, spreads them to
 * neighbours, decays them and drops weak cells or cells far from all sources. Every four ticks it
 * samples around each player, using the interpolated value from at to decide whether to wither
 * vegetation and to send dust and ash particles to that player. save and load keep cells, sources
 * and wind in world storage.
 */
package com.example.goingnuclear.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

/**
 * Radioactive fallout: a saved-data grid of contamination values, one per 20-block cell.
 * Contamination is deposited by releases, advects along a drifting wind, diffuses slightly
 * and decays. Around players it withers vegetation and shows glowing dust and ash.
 */
public class Fallout extends SavedData {
    private static final String NAME = "goingnuclear_fallout";
    public static final int CELL = 20;          // blocks per grid cell
    private static final int UPDATE_INTERVAL = 100;
    public static final int MAX_RADIUS_CELLS = 25;

    /**
     * Cells absent from the map read as zero; an update removes entries that fall below 0.4.
     */
    private final Map<Long, Float> cells = new HashMap<>();
    /**
     * Each release appends its position, duplicates included; the update keeps only cells within
     * range of some source, and the list is cleared once no cells remain.
     */
    private final List<BlockPos> sources = new ArrayList<>();
    private float windAngle = 0.7f;
    private float windSpeed = 0.5f;

    public static Fallout get(ServerLevel level) {
        // Returns the instance stored under NAME in this level's data storage, creating an empty
        // one or loading it from saved tags on first access.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Fallout::new, Fallout::load, null), NAME);
    }

    /**
     * Packs cx into the high 32 bits and cz into the low 32; masking cz stops a negative cz from
     * sign-extending over cx, and keyX and keyZ undo this by shifting and by truncating to int.
     */
    private static long key(int cx, int cz) { return ((long) cx << 32) | (cz & 0xffffffffL); }
    private static int keyX(long k) { return (int) (k >> 32); }
    private static int keyZ(long k) { return (int) k; }

    /** Contamination at a world position, bilinearly interpolated between cells. */
    public double at(double x, double z) {
        if (cells.isEmpty()) return 0;
        // Values sit at cell centres, (cx + 0.5) × CELL, so subtracting 0.5 aligns the
        // interpolation with them: x = 30 gives fx = 1.0 and exactly cell 1's value, while x = 40
        // gives an even mix of cells 1 and 2.
        double fx = x / CELL - 0.5, fz = z / CELL - 0.5;
        int x0 = Mth.floor(fx), z0 = Mth.floor(fz);
        double tx = fx - x0, tz = fz - z0;
        double v00 = cell(x0, z0), v10 = cell(x0 + 1, z0);
        double v01 = cell(x0, z0 + 1), v11 = cell(x0 + 1, z0 + 1);
        return Mth.lerp(tz, Mth.lerp(tx, v00, v10), Mth.lerp(tx, v01, v11));
    }

    public float cell(int cx, int cz) { return cells.getOrDefault(key(cx, cz), 0f); }

    /** Removes all cells whose centre lies within radius of a point. Returns how many were removed. */
    public int clearAround(double x, double z, int radius) {
        int removed = 0;
        var it = cells.entrySet().iterator();
        while (it.hasNext()) {
            long k = it.next().getKey();
            // Distance is taken from each cell's centre, so a cell only partly inside the radius
            // stays unless its centre is within.
            double cx = (keyX(k) + 0.5) * CELL, cz = (keyZ(k) + 0.5) * CELL;
            if (Math.hypot(cx - x, cz - z) <= radius) { it.remove(); removed++; }
        }
        // Sources are dropped only once the whole grid is empty, since remaining cells still need
        // them in withinRange.
        if (cells.isEmpty()) sources.clear();
        if (removed > 0) setDirty();
        return removed;
    }

    public boolean isEmpty() { return cells.isEmpty(); }
    public float windX() { return Mth.cos(windAngle) * windSpeed; }
    public float windZ() { return Mth.sin(windAngle) * windSpeed; }
    public List<BlockPos> sources() { return sources; }

    /** Deposit contamination in a Gaussian patch around a point. */
    public void release(BlockPos pos, double strength) {
        sources.add(pos);
        // Spreads over a 13 by 13 cell square around the release cell with sigma 2.2 cells,
        // skipping contributions of 0.5 or less: with strength 100 a cell 6 away on an axis gets
        // about 2.4, while the far corner, about 0.06, gets nothing.
        int ccx = Math.floorDiv(pos.getX(), CELL), ccz = Math.floorDiv(pos.getZ(), CELL);
        double sigma = 2.2;
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                double d2 = dx * dx + dz * dz;
                float v = (float) (strength * Math.exp(-d2 / (2 * sigma * sigma)));
                if (v > 0.5f) cells.merge(key(ccx + dx, ccz + dz), v, Float::sum);
            }
        }
        setDirty();
    }

    /** One advection / diffusion / decay step. Wind drifts slowly so patterns keep moving. */
    private void update(ServerLevel level) {
        if (cells.isEmpty()) return;
        // Direction random-walks by up to 0.06 radians per update and speed by up to 0.03, kept
        // within 0.15 to 0.9.
        windAngle += (level.random.nextFloat() - 0.5f) * 0.12f;
        windSpeed = Mth.clamp(windSpeed + (level.random.nextFloat() - 0.5f) * 0.06f, 0.15f, 0.9f);

        // Advected share is split between the downwind x and z neighbours by direction.
        double ox = Math.cos(windAngle), oz = Math.sin(windAngle);
        // Cosine and sine are never both zero, so sum is positive and wx plus wz equals 1.
        double sum = Math.abs(ox) + Math.abs(oz);
        double wx = Math.abs(ox) / sum, wz = Math.abs(oz) / sum;
        int sx = ox >= 0 ? 1 : -1, sz = oz >= 0 ? 1 : -1;
        float adv = 0.16f * windSpeed, diff = 0.012f;

        Map<Long, Float> next = new HashMap<>();
        for (var e : cells.entrySet()) {
            long k = e.getKey();
            float v = e.getValue();
            int cx = keyX(k), cz = keyZ(k);
            // Each cell keeps 1 − adv − 4 × diff and hands the rest downwind and to its four
            // neighbours, so the total is unchanged before decay; at wind speed 0.5 adv is 0.08
            // and the cell keeps 0.872. Writing into a fresh map bases every move on the old
            // values.
            float stay = 1f - adv - 4f * diff;
            next.merge(k, v * stay, Float::sum);
            next.merge(key(cx + sx, cz), (float) (v * adv * wx), Float::sum);
            next.merge(key(cx, cz + sz), (float) (v * adv * wz), Float::sum);
            next.merge(key(cx + 1, cz), v * diff, Float::sum);
            next.merge(key(cx - 1, cz), v * diff, Float::sum);
            next.merge(key(cx, cz + 1), v * diff, Float::sum);
            next.merge(key(cx, cz - 1), v * diff, Float::sum);
        }
        cells.clear();
        for (var e : next.entrySet()) {
            float v = e.getValue() * 0.9975f; // decay per update
            long k = e.getKey();
            // Cells outside every source's range are dropped too, so with an empty sources list
            // the whole grid is cleared here.
            if (v < 0.4f || !withinRange(keyX(k), keyZ(k))) continue;
            cells.put(k, v);
        }
        if (cells.isEmpty()) sources.clear();
        setDirty();
    }

    private boolean withinRange(int cx, int cz) {
        for (BlockPos s : sources) {
            int sx = Math.floorDiv(s.getX(), CELL), sz = Math.floorDiv(s.getZ(), CELL);
            // Range is a square reaching 25 cells each way from a source cell, a 51 by 51 cell
            // area rather than a circle.
            if (Math.abs(cx - sx) <= MAX_RADIUS_CELLS && Math.abs(cz - sz) <= MAX_RADIUS_CELLS) return true;
        }
        return false;
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Runs only on the server Overworld and does nothing while the grid is empty; the update
        // runs at game times divisible by 100 and the player effects every fourth tick.
        if (level.dimension() != Level.OVERWORLD) return;
        Fallout data = get(level);
        if (data.isEmpty()) return;
        long t = level.getGameTime();
        if (t % UPDATE_INTERVAL == 0) data.update(level);
        if (t % 4 == 0) data.blightAroundPlayers(level, t);
    }

    private void blightAroundPlayers(ServerLevel level, long time) {
        for (ServerPlayer player : level.players()) {
            // Random columns around the player may wither, more likely the higher the contamination.
            for (int i = 0; i < 10; i++) {
                // Samples 10 columns per player within 48 blocks on each axis; columns under 4
                // contamination or in unloaded chunks are skipped.
                int x = player.getBlockX() + level.random.nextInt(97) - 48;
                int z = player.getBlockZ() + level.random.nextInt(97) - 48;
                double c = at(x + 0.5, z + 0.5);
                if (c < 4) continue;
                if (!level.hasChunkAt(new BlockPos(x, 64, z))) continue;
                // WORLD_SURFACE minus one gives the topmost non-air block of the column, which
                // wither scans downward from.
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                // The chance rises linearly and caps at 0.8 from contamination 240: c = 150 gives
                // 0.5.
                double p = Math.min(0.8, c / 300.0);
                if (level.random.nextDouble() > p) continue;
                wither(level, new BlockPos(x, y, z), c);
            }
            // Glowing dust and occasional ash over contaminated ground, sent to this player only.
            if (time % 8 == 0) {
                for (int i = 0; i < 18; i++) {
                    double x = player.getX() + (level.random.nextDouble() - 0.5) * 40;
                    double z = player.getZ() + (level.random.nextDouble() - 0.5) * 40;
                    double c = at(x, z);
                    // Chance is c/80 + 0.15 once contamination reaches 2, so c = 20 gives 0.4 and
                    // c of 68 or more always shows; about a third of shown points also get ash.
                    if (c < 2 || level.random.nextDouble() > Math.min(1.0, c / 80.0 + 0.15)) continue;
                    double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z))
                            + 0.4 + level.random.nextDouble() * 2.5;
                    level.sendParticles(player, new DustParticleOptions(
                            new Vector3f(0.45f, 1.0f, 0.2f), 1.3f), false, x, y, z, 1, 0.1, 0.1, 0.1, 0.0);
                    if (level.random.nextInt(3) == 0) {
                        level.sendParticles(player, ParticleTypes.ASH, false, x, y, z, 1, 0.2, 0.2, 0.2, 0.0);
                    }
                }
            }
        }
    }

    /** Kill the living surface where it stands: leaves drop off, grass dies, lawns go bare. */
    public static void wither(ServerLevel level, BlockPos top, double c) {
        // Checks the top block and the three below and changes only the first match before
        // returning; above 40 grass and podzol become coarse dirt, and above 20 small plants
        // vanish rather than turning into dead bushes.
        for (int dy = 0; dy < 4; dy++) {
            BlockPos pos = top.below(dy);
            BlockState s = level.getBlockState(pos);
            if (s.is(BlockTags.LEAVES)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
            if (s.is(Blocks.GRASS_BLOCK)) {
                level.setBlock(pos, (c > 40 ? Blocks.COARSE_DIRT : Blocks.PODZOL).defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
            if (s.is(Blocks.PODZOL) && c > 40) {
                level.setBlock(pos, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
            if (s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS) || s.is(Blocks.SHORT_GRASS)
                    || s.is(Blocks.FERN) || s.is(Blocks.TALL_GRASS) || s.is(Blocks.LARGE_FERN)
                    || s.is(BlockTags.CROPS)) {
                level.setBlock(pos, c > 20 ? Blocks.AIR.defaultBlockState() : Blocks.DEAD_BUSH.defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Cells go into two parallel lists at matching indices, and sources are stored as packed
        // block positions.
        ListTag keys = new ListTag(), values = new ListTag();
        for (var e : cells.entrySet()) {
            keys.add(LongTag.valueOf(e.getKey()));
            values.add(FloatTag.valueOf(e.getValue()));
        }
        tag.put("Keys", keys);
        tag.put("Values", values);
        tag.putLongArray("Sources", sources.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putFloat("WindAngle", windAngle);
        tag.putFloat("WindSpeed", windSpeed);
        return tag;
    }

    public static Fallout load(CompoundTag tag, HolderLookup.Provider registries) {
        Fallout f = new Fallout();
        // Reading stops at the shorter list if the two ever differ in length.
        ListTag keys = tag.getList("Keys", Tag.TAG_LONG), values = tag.getList("Values", Tag.TAG_FLOAT);
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            f.cells.put(((LongTag) keys.get(i)).getAsLong(), values.getFloat(i));
        }
        for (long l : tag.getLongArray("Sources")) f.sources.add(BlockPos.of(l));
        f.windAngle = tag.getFloat("WindAngle");
        // A missing wind speed falls back to 0.5, the same starting value as a new instance.
        f.windSpeed = tag.contains("WindSpeed") ? tag.getFloat("WindSpeed") : 0.5f;
        return f;
    }
}
