package host;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.example.goingnuclear.GoingNuclear;
import com.example.goingnuclear.GoingNuclearClient;
import com.simibubi.create.AllBlocks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The example host: it does the loader's, the server's and the client's part in starting the mod,
 * and no more. It loads the mod on the physical client, opens one server level with one player and
 * that player's client, and then, as a server console does, runs each line of standard input as a
 * command, ticking the server and then the client in between.
 */
public final class ExampleHost {
    /** The world spawn: on the grass of the flat world, at the centre of block 0, 64, 0. */
    public static final Vec3 SPAWN = new Vec3(0.5, 64, 0.5);

    /**
     * The mod's own event bus. Every registration and setup event below is posted here, and the
     * mod and its client class subscribe to it.
     */
    public final IEventBus modBus = new EventBus();
    /**
     * Holds the configs the mod registers while it is constructed; they are read from disk further
     * down.
     */
    public final ModContainer container = new ModContainer(GoingNuclear.MODID);
    public final Minecraft minecraft;
    public final MinecraftServer server;
    public final ServerPlayer player;

    private ExampleHost(Path gameDir) throws IOException {
        // Set before the mod is constructed, so any code that checks the dist sees the physical
        // client.
        FMLEnvironment.dist = Dist.CLIENT;
        // Run from the sources, as a development launch is.
        FMLEnvironment.production = false;
        // Vanilla comes first, then Create's blocks, then the mod, whose entries may refer to
        // both.
        Bootstrap.bootStrap();
        AllBlocks.register();
        new GoingNuclear(modBus, container);
        // Registering the class subscribes its static handlers, not an instance.
        modBus.register(GoingNuclearClient.class);
        minecraft = new Minecraft(gameDir.toFile());
        // The registries fill in the game's order, so each entry finds those it refers to.
        for (var key : List.of(NeoForgeRegistries.Keys.FLUID_TYPES, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                Registries.SOUND_EVENT, Registries.FLUID, Registries.BLOCK, Registries.DATA_COMPONENT_TYPE,
                Registries.ARMOR_MATERIAL, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.FEATURE,
                Registries.MENU, Registries.CREATIVE_MODE_TAB))
            modBus.post(new RegisterEvent(key));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // Configs are read after the common events and before client setup, so the client setup
        // handlers already see the values from the file.
        for (ModConfig config : container.getConfigs()) loadConfig(config, gameDir.resolve("config"));

        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterMenuScreensEvent());
        // Every layer the mod registers is added to the client's GUI.
        modBus.post(new RegisterGuiLayersEvent()).getLayers().values().forEach(minecraft.gui.layers::add);
        modBus.post(new EntityRenderersEvent.RegisterRenderers()).getBlockEntityRenderers()
                .forEach(BlockEntityRenderers::register);
        // Every block state has a baked model (an empty one here) before the mod may wrap it.
        var models = new HashMap<ModelResourceLocation, BakedModel>();
        for (Block block : BuiltInRegistries.BLOCK)
            for (BlockState state : block.getStateDefinition().getPossibleStates())
                models.put(BlockModelShaper.stateToModelLocation(state), BakedModel.EMPTY);
        // Whatever the mod puts back in the map, wrapped or not, replaces the empty models in the
        // block renderer.
        minecraft.getBlockRenderer().models.putAll(modBus.post(new ModelEvent.ModifyBakingResult(models)).getModels());

        server = new MinecraftServer(0L);
        player = new ServerPlayer(server, server.overworld());
        player.setPos(SPAWN);
        // The position is set before the player joins, so it joins at the spawn.
        server.getPlayerList().placeNewPlayer(player);
        new ClientPacketListener(minecraft, player);
        // The client starts on the title screen, where its tick listeners see it first; then the
        // world is opened from it, as a player would, unless a listener has opened it already.
        minecraft.setScreen(new TitleScreen());
        minecraft.tick();
        if (minecraft.screen instanceof TitleScreen) minecraft.setScreen(null);
    }

    /** Starts the mod with its game directory; a JVM holds one started mod, as one game does. */
    public static ExampleHost start(Path gameDir) throws IOException {
        return new ExampleHost(gameDir);
    }

    /** One game tick: the server, then the client, which draws its frame. */
    public void tick() {
        server.tickServer();
        minecraft.tick();
        // With a zero delta, the frame is drawn with no partial-tick progress between ticks.
        minecraft.gameRenderer.render(DeltaTracker.ZERO);
    }

    /** Reads the config file into the spec the mod registered, writing the defaults when it is absent. */
    private static void loadConfig(ModConfig config, Path dir) throws IOException {
        // This does nothing when the directory already exists.
        Files.createDirectories(dir);
        // Tables and keys are written in the order the mod defines them, as a loader writes them.
        com.electronwill.nightconfig.core.Config.setInsertionOrderPreserved(true);
        Path file = dir.resolve(config.getFileName());
        // This is checked before the file config is built, while the file's absence still tells
        // whether defaults are needed.
        boolean fresh = !Files.exists(file);
        // In sync mode, save() writes the file before it returns, so the file is complete when the
        // block closes.
        try (CommentedFileConfig toml = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
            if (fresh) {
                // Defaults are written only when there is no file. An existing file is never
                // rewritten here, even if it lacks keys the spec defines.
                config.getSpec().save(toml);
                toml.save();
            } else {
                toml.load();
                // The spec is filled only after the file has been read into the config.
                config.getSpec().load(toml);
            }
        }
    }

    /** The console's command source: full permission, at the world spawn, printing what it is sent. */
    public CommandSourceStack console() {
        // Permission level 4 is the highest operator level, so every command is allowed.
        return new CommandSourceStack(message -> System.out.println(message.getString()),
                SPAWN, server.overworld(), 4);
    }

    public static void main(String[] args) throws IOException {
        // With no argument, the game directory is "run", relative to the working directory.
        ExampleHost host = start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop stops at the end of input or once the client stops running. Running is checked
        // first, so no line is read after a stop.
        for (String line; host.minecraft.isRunning() && (line = in.readLine()) != null; ) {
            // A blank line runs no command but still ticks once. A leading slash is accepted as
            // well as left out.
            if (!line.isBlank()) host.server.getCommands().performPrefixedCommand(host.console(), line.strip());
            host.tick();
        }
    }
}
