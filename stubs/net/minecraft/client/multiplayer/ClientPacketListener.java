// Stand-in for Minecraft's ClientPacketListener: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

// The client's connection to a server player in the same JVM. Made by whoever starts the client, it
// joins: a client level and a LocalPlayer (same UUID) twin the server's, the mod's payloads for that
// player reach the LocalPlayer, and a menu the server opens for it opens its screen here. Each client
// tick it takes what the server would have sent: changed blocks with their block entities' update
// tags, the game time, and the player's position, game mode and inventory.
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final ClientLevel level;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        level = new ClientLevel(serverPlayer.level().dimension());
        LocalPlayer player = new LocalPlayer(minecraft, level, this);
        player.setUUID(serverPlayer.getUUID());
        level.addPlayer(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode(this);
        PacketDistributor.clientPlayer = p -> p == serverPlayer ? minecraft.player : null;
        PacketDistributor.serverPlayer = () -> serverPlayer;
        ServerPlayer.menuOpened = (p, menu, title, extraData) -> {
            if (p == serverPlayer) openScreen(menu.getType(), menu.containerId, title, extraData);
        };
        minecraft.setScreen(null);
        tick();
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    public void tick() {
        ServerLevel from = serverPlayer.serverLevel();
        level.setGameTime(from.getGameTime());
        for (Map.Entry<BlockPos, CompoundTag> update : from.takeBlockUpdates().entrySet()) {
            BlockPos pos = update.getKey();
            level.setBlock(pos, from.getBlockState(pos), Block.UPDATE_KNOWN_SHAPE);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null && update.getValue() != null) be.handleUpdateTag(update.getValue(), level.registryAccess());
        }
        LocalPlayer player = minecraft.player;
        player.setPos(serverPlayer.position());
        minecraft.gameMode.setLocalMode(serverPlayer.isSpectator() ? GameType.SPECTATOR
                : serverPlayer.isCreative() ? GameType.CREATIVE : GameType.SURVIVAL);
        copy(serverPlayer.getInventory(), player.getInventory());
        player.getInventory().selected = serverPlayer.getInventory().selected;
        // The server closed the menu (it was no longer valid, say): so does the client.
        if (player.containerMenu != null && serverPlayer.containerMenu == null) player.clientSideCloseContainer();
    }

    private static void copy(Container from, Container to) {
        for (int i = 0; i < from.getContainerSize(); i++) to.setItem(i, from.getItem(i).copy());
    }

    private <M extends AbstractContainerMenu> void openScreen(MenuType<M> type, int containerId, Component title,
                                                              RegistryFriendlyByteBuf extraData) {
        MenuScreens.ScreenConstructor<M, ?> factory = MenuScreens.getScreenFactory(type);
        if (factory == null) return;
        LocalPlayer player = minecraft.player;
        M menu = type.create(containerId, player.getInventory(), extraData);
        player.containerMenu = menu;
        minecraft.setScreen(factory.create(menu, player.getInventory(), title));
    }

    public void closeContainer() {
        serverPlayer.containerMenu = null;
    }

    // The click runs on the server's menu; its slots and carried stack then come back to the client's.
    void handleContainerClick(int containerId, int slotId, int button, ClickType type) {
        AbstractContainerMenu server = serverPlayer.containerMenu, client = minecraft.player.containerMenu;
        if (server == null || client == null || server.containerId != containerId) return;
        server.clicked(slotId, button, type, serverPlayer);
        for (int i = 0; i < Math.min(server.slots.size(), client.slots.size()); i++)
            client.slots.get(i).set(server.slots.get(i).getItem().copy());
        client.setCarried(server.getCarried().copy());
    }
}
