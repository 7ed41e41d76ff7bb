// Stand-in for Minecraft's Level: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

// A flat world kept in maps: what was set is stored per chunk, everything else is deepslate below
// y 0, stone up to y 62, a grass block at 63 and air above. Every chunk counts as loaded.
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };
    private DamageSources damageSources;
    protected long gameTime;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<Long, Integer> chunkTops = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<BlockEntity> blockEntityList = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, Integer> redstonePower = new HashMap<>();
    private final Map<BlockPos, CompoundTag> blockUpdates = new LinkedHashMap<>();

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, long seed) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        this.random = RandomSource.create(seed);
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    @Nullable
    public MinecraftServer getServer() {
        // Always null in this stub; the game's server-side level returns its server.
        return null;
    }

    public abstract List<? extends Player> players();

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public int getMinBuildHeight() {
        return MIN_Y;
    }

    private boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() >= MAX_Y;
    }

    private static BlockState flat(int y) {
        return (y < 0 ? Blocks.DEEPSLATE : y <= 62 ? Blocks.STONE : y == 63 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(chunkKey(chunkX, chunkZ));
        if (chunk == null) {
            chunk = new LevelChunk(this, chunkX, chunkZ);
            chunks.put(chunkKey(chunkX, chunkZ), chunk);
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    private LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    protected void onChunkLoaded(LevelChunk chunk) {
    }

    public ChunkSource getChunkSource() {
        // A new ChunkSource on each call, where the game's level keeps a single one.
        return new ChunkSource(this);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = states.get(pos);
        return state != null ? state : flat(pos.getY());
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        states.put(pos, state);
        chunkTops.merge(chunkKey(pos.getX() >> 4, pos.getZ() >> 4), pos.getY(), Math::max);
        chunk.setUnsaved(true);
        boolean moved = (flags & 64) != 0;
        if (!isClientSide) {
            old.onRemove(this, pos, state, moved);
            state.onPlace(this, pos, old, moved);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (state.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(pos);
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        // Only direct neighbours are reshaped here; the game also runs indirect neighbour shape
        // updates, which redstone wire relies on.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos np = pos.relative(d);
                BlockState neighbor = getBlockState(np);
                BlockState updated = neighbor.updateShape(d.getOpposite(), state, this, np, pos);
                if (updated == neighbor) continue;
                // On the client a neighbour whose new shape is air is set to air here, where the
                // game leaves it unchanged.
                if (!updated.isAir()) setBlock(np, updated, flags & ~(Block.UPDATE_NEIGHBORS | 32), recursionLeft - 1);
                else if (!isClientSide) destroyBlock(np, true, null, recursionLeft - 1);
                else setBlock(np, updated, flags & ~(Block.UPDATE_NEIGHBORS | 32), recursionLeft - 1);
            }
        }
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are told at once in Direction.values() order (down, up, north, south, west,
        // east); the game queues them and goes west, east, down, up, north, south.
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        return destroyBlock(pos, drop, breaker, 512);
    }

    // Drops need the loot tables, which the stand-in does not have: nothing drops.
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        if (getBlockState(pos).isAir()) return false;
        // Always leaves air with no break effect; the game puts back the position's fluid, so a
        // waterlogged block leaves water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    public void setBlockEntity(BlockEntity be) {
        // Stores the block entity whatever block stands there; the game's chunk refuses one whose
        // block has no block entity.
        BlockPos pos = be.getBlockPos();
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity old = chunk.getBlockEntities().put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        if (old != be) blockEntityList.add(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        BlockEntity be = chunk == null ? null : chunk.getBlockEntities().remove(pos);
        if (be != null) be.setRemoved();
    }

    public void blockEntityChanged(BlockPos pos) {
        getChunkAt(pos).setUnsaved(true);
    }

    // Keeps the update for the client half; as the game does when it sends the tick's changes, the
    // block entity's update tag (when it sends one) is taken then, so it holds the latest state.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.put(pos.immutable(), null);
    }

    public Map<BlockPos, CompoundTag> takeBlockUpdates() {
        Map<BlockPos, CompoundTag> out = new LinkedHashMap<>();
        for (BlockPos pos : blockUpdates.keySet()) {
            BlockEntity be = getBlockEntity(pos);
            out.put(pos, be != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket p ? p.getTag() : null);
        }
        blockUpdates.clear();
        return out;
    }

    private int columnTop(int x, int z) {
        return Math.max(63, chunkTops.getOrDefault(chunkKey(x >> 4, z >> 4), MIN_Y));
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = columnTop(x, z);
        for (int y = top; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    public boolean canSeeSky(BlockPos pos) {
        // Only occluding blocks count here; the game compares sky light with full brightness, so
        // water or leaves above can also hide the sky.
        for (int y = pos.getY(), top = columnTop(pos.getX(), pos.getZ()); y <= top; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) return false;
        }
        return true;
    }

    public void setRedstonePower(BlockPos pos, int power) {
        if (power > 0) redstonePower.put(pos.immutable(), Math.min(power, 15));
        else redstonePower.remove(pos);
        updateNeighborsAt(pos, getBlockState(pos).getBlock());
    }

    public int getSignal(BlockPos pos, Direction direction) {
        // Strong power does not pass through solid blocks here, unlike the game's getSignal, which
        // adds the direct signal reaching a conducting block.
        return Math.max(redstonePower.getOrDefault(pos, 0), getBlockState(pos).getSignal(this, pos, direction));
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state,
                                  @Nullable BlockEntity be, C context) {
        return capability.getCapability(this, pos, state, be, context);
    }

    // Capabilities are looked up afresh on every call, so there is no cache to drop.
    public void invalidateCapabilities(BlockPos pos) {
    }

    public boolean addFreshEntity(Entity entity) {
        // Always adds and returns true, even for a removed entity or one added twice; the game's
        // server level refuses those.
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Spectators are included here, where the game's two-argument form filters them out.
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        }
        return out;
    }

    // A plain blast: living things within twice the radius are hurt less with distance, and unless
    // the interaction is NONE, blocks within the radius whose resistance the remaining force
    // overcomes are removed.
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        if (isClientSide) return;
        double reach = radius * 2.0;
        for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            double closeness = 1.0 - Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (closeness > 0) e.hurt(damageSources().explosion(source, source), (float) (closeness * radius * 4.0));
        }
        if (interaction == ExplosionInteraction.NONE) return;
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dist > radius) continue;
                    BlockPos p = center.offset(dx, dy, dz);
                    BlockState s = getBlockState(p);
                    if (s.isAir() || s.getDestroySpeed(this, p) < 0) continue;
                    double force = radius * (1.0 - dist / radius) * 1.3;
                    if ((s.getBlock().getExplosionResistance() + 0.3) * 0.3 < force) setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    public List<BlockEntity> blockEntities() {
        return blockEntityList;
    }

    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntityList)) {
            if (be.isRemoved() || be.getLevel() != this) {
                blockEntityList.remove(be);
                continue;
            }
            BlockState state = be.getBlockState();
            if (state.getBlock() instanceof EntityBlock eb && be.getType().isValid(state)) {
                @SuppressWarnings({"unchecked", "rawtypes"})
                BlockEntityTicker<BlockEntity> ticker = (BlockEntityTicker) eb.getTicker(this, state, be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) entities.remove(e);
            else if (!(e instanceof Player)) e.tick();
        }
    }

    /**
     * Does nothing, as do the sound and level-event methods below; the game shows or sends these
     * to players.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }
}
