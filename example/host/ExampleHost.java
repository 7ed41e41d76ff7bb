package host;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.example.goingnuclear.GoingNuclear;
import com.simibubi.create.AllBlocks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The example host: it does the loader's and the server's part in starting the mod, and no more.
 * It loads the mod, opens one server level with one player and then, as a dedicated server's
 * console does, runs each line of standard input as a command, ticking the server in between.
 */
public final class ExampleHost {
    public final IEventBus modBus = new EventBus();
    public final ModContainer container = new ModContainer(GoingNuclear.MODID);
    public final MinecraftServer server;
    public final ServerPlayer player;

    private ExampleHost(Path gameDir) throws IOException {
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        Bootstrap.bootStrap();
        AllBlocks.register();
        new GoingNuclear(modBus, container);
        // The registries fill in the game's order, so each entry finds those it refers to.
        for (var key : List.of(NeoForgeRegistries.Keys.FLUID_TYPES, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                Registries.SOUND_EVENT, Registries.FLUID, Registries.BLOCK, Registries.DATA_COMPONENT_TYPE,
                Registries.ARMOR_MATERIAL, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.FEATURE,
                Registries.MENU, Registries.CREATIVE_MODE_TAB))
            modBus.post(new RegisterEvent(key));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModConfig config : container.getConfigs()) loadConfig(config, gameDir.resolve("config"));

        server = new MinecraftServer(0L);
        player = new ServerPlayer(server, server.overworld());
        server.getPlayerList().placeNewPlayer(player);
    }

    /** Starts the mod with its game directory; a JVM holds one started mod, as one game does. */
    public static ExampleHost start(Path gameDir) throws IOException {
        return new ExampleHost(gameDir);
    }

    /** Reads the config file into the spec the mod registered, writing the defaults when it is absent. */
    private static void loadConfig(ModConfig config, Path dir) throws IOException {
        Files.createDirectories(dir);
        // Tables and keys are written in the order the mod defines them, as a loader writes them.
        com.electronwill.nightconfig.core.Config.setInsertionOrderPreserved(true);
        Path file = dir.resolve(config.getFileName());
        boolean fresh = !Files.exists(file);
        try (CommentedFileConfig toml = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
            if (fresh) {
                config.getSpec().save(toml);
                toml.save();
            } else {
                toml.load();
                config.getSpec().load(toml);
            }
        }
    }

    /** The console's command source: full permission, at the world spawn, printing what it is sent. */
    public CommandSourceStack console() {
        return new CommandSourceStack(message -> System.out.println(message.getString()),
                new Vec3(0.5, 64, 0.5), server.overworld(), 4);
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) host.server.getCommands().performPrefixedCommand(host.console(), line.strip());
            host.server.tickServer();
        }
    }
}
