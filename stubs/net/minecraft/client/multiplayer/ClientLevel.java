// Stand-in for Minecraft's ClientLevel: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

// The client's copy of a server level: its connection sets the blocks, block entity data and time
// the server sends; its own block entities tick through the client tickers of their blocks.
public class ClientLevel extends Level {
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension, 0L);
    }

    @Override
    public List<LocalPlayer> players() {
        return players;
    }

    void addPlayer(LocalPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    // Block ticks are scheduled on the server only.
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public void tick() {
        tickBlockEntities();
        tickEntities();
    }
}
