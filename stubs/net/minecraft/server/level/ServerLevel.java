// Stand-in for Minecraft's ServerLevel: only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final GameRules gameRules = new GameRules();
    private final Map<ScheduledTick, Long> blockTicks = new LinkedHashMap<>();
    private final long seed;
    private final ChunkGenerator generator = new ChunkGenerator();
    private final Set<LevelChunk> undecorated = new HashSet<>();
    private boolean decorating;

    private record ScheduledTick(BlockPos pos, Block block) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(false, dimension, seed);
        this.server = server;
        this.seed = seed;
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    // A new chunk is generated (its features placed) and loaded when it is first asked for, a read
    // included; blocks that a neighbour's features write into it before then do not generate it.
    @Override
    protected void onChunkLoaded(LevelChunk chunk) {
        undecorated.add(chunk);
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = super.getChunk(chunkX, chunkZ);
        if (!decorating && undecorated.remove(chunk)) {
            decorating = true;
            try {
                generator.applyBiomeDecoration(this, seed, chunkX, chunkZ);
            } finally {
                decorating = false;
            }
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
        }
        return chunk;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return super.getBlockState(pos);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.putIfAbsent(new ScheduledTick(pos.immutable(), block), gameTime + delay);
    }

    // The time of day and the weather are not simulated here; nothing reads them.
    public void setDayTime(long time) {
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
    }

    /**
     * No random ticks, fluid ticks or weather run here, unlike Minecraft's level tick.
     */
    public void tick() {
        gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<Map.Entry<ScheduledTick, Long>> it = blockTicks.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ScheduledTick, Long> e = it.next();
            if (e.getValue() <= gameTime) {
                due.add(e.getKey());
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        // Block entities tick before entities here; Minecraft ticks entities first and block
        // entities after.
        tickBlockEntities();
        tickEntities();
    }

    // Particles are not drawn here; the count is the players near enough to have been sent them.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                        double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players) {
            // Distance is from the player's exact position here; Minecraft measures from the
            // centre of the block the player stands in.
            if (p.distanceToSqr(x, y, z) < 32 * 32) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                            double x, double y, double z, int count,
                                                            double dx, double dy, double dz, double speed) {
        return player.level() == this && player.distanceToSqr(x, y, z) < (longDistance ? 512 * 512 : 32 * 32);
    }
}
