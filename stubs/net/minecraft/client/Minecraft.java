// Stand-in for Minecraft's Minecraft: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

// The client: made once by whoever starts it, which then joins a server player through a
// ClientPacketListener, calls tick() once per game tick and gameRenderer.render(...) to draw a frame.
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    private final Window window = new Window(854, 480, this::resizeDisplay);
    private final RenderTarget mainRenderTarget;
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(this);
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        // The target here is sized in GUI units, one pixel per unit, while the game's main render
        // target has the window's size in real pixels.
        mainRenderTarget = new RenderTarget(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        setScreen(null);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // With no world open, "no screen" is the title screen.
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        // The game also swaps a null screen for the death screen when the player is dead or dying,
        // which this stub does not do.
        if (screen == null && level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // One client tick: what the server sent, the open screen, the client level's block entities and entities.
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        ClientPacketListener connection = getConnection();
        if (connection != null) connection.tick();
        if (screen != null) screen.tick();
        if (level != null && !isPaused()) level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // A single-player game pauses while a pausing screen is open.
    public boolean isPaused() {
        // Worked out at each call here; the game decides it once per tick and also does not pause
        // a single-player world that is open to LAN.
        return getSingleplayerServer() != null && screen != null && screen.isPauseScreen();
    }

    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        mainRenderTarget.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return player == null ? null : player.connection.getServerPlayer().server;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
