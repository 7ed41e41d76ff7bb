// Stand-in for Minecraft's ServerPlayer: only what the mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    // Where an opened menu reaches the client half: the menu, its title and the extra data written for it.
    public static MenuOpened menuOpened = (player, menu, title, extraData) -> {
    };

    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.advancements = new PlayerAdvancements(server.getAdvancements());
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /**
     * Only the stored mode changes here; Minecraft also updates the player's abilities, such as
     * flight, and tells the client.
     */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode.getGameModeForPlayer()) return false;
        gameMode.setGameModeForPlayer(mode);
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Only the level and position change here; unlike Minecraft, neither level's player list
        // is updated.
        setLevel(level);
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    // What the commands this player types run as: at its feet, in its level, answering in its chat;
    // the one player of this game is its operator.
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), serverLevel(), 4);
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        // A menu already open is replaced without being closed here; Minecraft closes it first.
        containerMenu = menu;
        menuOpened.opened(this, menu, provider.getDisplayName(), extraData);
        return OptionalInt.of(containerCounter);
    }

    @FunctionalInterface
    public interface MenuOpened {
        void opened(ServerPlayer player, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData);
    }
}
