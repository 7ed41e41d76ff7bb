/*
 * Loads the mod into one shared game host and checks that each side has joined up. The checks
 * cover the registered blocks, items and network payloads, a block capability, a command, the
 * radiation sampling, the client's renderers and models, the flash layer and the desk screen.
 * Further tests cover how the config file is written and read, and which creative tabs list which
 * items. The host and its world persist across tests, so each test undoes what it changes: fallout
 * is cleared, the held item and dose are reset, the screen is closed and the config value is
 * restored.
 */
package com.example.goingnuclear;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.client.ControlDeskScreen;
import com.example.goingnuclear.client.LeadPipeAttachmentModel;
import com.example.goingnuclear.client.SteamTurbineRenderer;
import com.example.goingnuclear.net.DeskActionPayload;
import com.example.goingnuclear.net.DeskStatePayload;
import com.example.goingnuclear.net.FalloutMapPayload;
import com.example.goingnuclear.net.FalloutRequestPayload;
import com.example.goingnuclear.net.FlashPayload;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;
import com.example.goingnuclear.world.Fallout;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import host.ExampleHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** Job 1 (loading the mod, both sides), job 2 (its config file) and job 3 (the creative tabs). */
class GoingNuclearTest {
    /**
     * A single host is shared by all tests, so blocks placed at different positions here do not
     * collide with each other.
     */
    private static final ExampleHost HOST = TestGame.HOST;

    @Test
    void loadingTheModFillsItsRegistriesAndJoinsItsServerParts() {
        ServerLevel level = HOST.server.overworld();
        // assertSame checks that the registry holds the very instance the mod's holder returns,
        // not merely an equal one.
        assertSame(ModBlocks.REACTOR_NOZZLE.get(), BuiltInRegistries.BLOCK.get(id("reactor_nozzle")));
        assertSame(ModItems.GEIGER_COUNTER.get(), BuiltInRegistries.ITEM.get(id("geiger_counter")));
        // The mod's first registered config must be the one built on Config.SPEC.
        assertSame(Config.SPEC, HOST.container.getConfigs().get(0).getSpec());
        for (var type : List.of(DeskStatePayload.TYPE, DeskActionPayload.TYPE, FalloutMapPayload.TYPE,
                FalloutRequestPayload.TYPE, FlashPayload.TYPE))
            assertDoesNotThrow(() -> PayloadRegistrar.get(type));

        // Flag 3 updates neighbours and sends the change to clients, the same as a normal
        // placement.
        BlockPos nozzle = new BlockPos(300, 64, 300);
        level.setBlock(nozzle, ModBlocks.REACTOR_NOZZLE.get().defaultBlockState(), 3);
        assertNotNull(level.getCapability(Capabilities.FluidHandler.BLOCK, nozzle, Direction.NORTH));

        // The command must succeed with a result of 1 and leave fallout in the level, which
        // clearAround then removes around the origin.
        assertEquals(1, HOST.server.getCommands().performPrefixedCommand(HOST.console(), "/nuclearfallout"));
        assertFalse(Fallout.get(level).isEmpty());
        Fallout.get(level).clearAround(0, 0, 200);

        // The player tick listener samples the dose rate once a second.
        HOST.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.RAW_URANIUM.get(), 64));
        // Twenty ticks make one second, so the listener takes exactly one sample while the stack
        // of 64 raw uranium is held.
        TestGame.tick(20);
        float ambient = HOST.player.getData(RadiationAttachments.AMBIENT_USV.get());
        // The hand and the dose are reset before the assertion, so a failed check still leaves the
        // player clean for later tests.
        HOST.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        HOST.player.setData(RadiationAttachments.DOSE_MSV.get(), 0f);
        assertTrue(ambient > 0, "ambient " + ambient);
    }

    @Test
    void theClientDrawsTheModsLayersRenderersAndModelsAndOpensTheDeskScreen() {
        Minecraft mc = HOST.minecraft;
        ServerLevel level = HOST.server.overworld();
        BlockPos turbine = new BlockPos(310, 64, 300);
        level.setBlock(turbine, ModBlocks.STEAM_TURBINE.get().defaultBlockState(), 3);
        BlockPos pipe = turbine.above(3);
        level.setBlock(pipe, ModBlocks.LEAD_PIPE.get().defaultBlockState(), 3);
        // One tick sends the placed blocks to the client before its level is read.
        TestGame.tick(1);
        assertInstanceOf(SteamTurbineRenderer.class, BlockEntityRenderers.get(mc.level.getBlockEntity(turbine)));
        assertInstanceOf(LeadPipeAttachmentModel.class, mc.getBlockRenderer().getBlockModel(mc.level.getBlockState(pipe)));

        // The flash layer whites out the frame.
        PacketDistributor.sendToPlayer(HOST.player, new FlashPayload(40, 1f));
        // Four ticks let the flash packet arrive and a frame render while the flash is still at
        // full strength.
        TestGame.tick(4);
        var image = mc.getMainRenderTarget().image();
        // The mask drops the alpha byte, so only a pure white centre pixel passes.
        assertEquals(0xFFFFFF, image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF);

        BlockPos desk = new BlockPos(320, 64, 300);
        level.setBlock(desk, ModBlocks.CONTROL_DESK.get().defaultBlockState(), 3);
        // An empty-hand right-click on the desk must open its screen; the screen is closed again
        // so later tests draw without it.
        TestGame.rightClick(desk, ItemStack.EMPTY);
        TestGame.tick(1);
        assertInstanceOf(ControlDeskScreen.class, mc.screen);
        mc.screen.onClose();
        TestGame.tick(1);
    }

    @Test
    void theConfigFileIsWrittenWithItsDefaultsAndTheModReadsItsValues() throws Exception {
        Path file = TestGame.GAME_DIR.resolve("config/goingnuclear-common.toml");
        var spec = HOST.container.getConfigs().get(0).getSpec();
        try (var toml = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
            toml.load();
            assertEquals(true, toml.get("reactor.meltdownEnabled"));
            assertEquals(true, toml.get("reactor.useNewModel"));
            // The default of 60 must appear in the file as written.
            assertEquals(60.0, (double) toml.get("reactor.timeCompression"));
            toml.set("reactor.meltdownEnabled", false);
            toml.set("reactor.timeCompression", 5000.0);   // outside 10..1000: not taken
            // Reloading takes the new meltdown value but rejects 5000, so time compression stays
            // at its earlier 60.
            spec.load(toml);
            assertFalse(Config.MELTDOWN_ENABLED.get());
            assertEquals(60.0, Config.TIME_COMPRESSION.get());
            toml.set("reactor.meltdownEnabled", true);
            // Meltdown is switched back on and reloaded, and the check after the file closes
            // confirms the restore.
            spec.load(toml);
        }
        assertTrue(Config.MELTDOWN_ENABLED.get());
    }

    @Test
    void theTabListsTheModsItemsInOrderAndOnlyTheIngredientsTabGetsThePatterns() {
        // The game builds every tab when the creative inventory opens, and asks the mods for more.
        CreativeModeTab tab = GoingNuclear.MAIN_TAB.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        List<Item> items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // Fluid buckets follow the dry cask directly: if the cask is at index 9, the buckets fill
        // 10 to 10+n-1 and lead ore sits at 10+n.
        int buckets = items.indexOf(ModItems.DRY_CASK.get()) + 1;
        assertEquals(ModItems.REACTOR_CASING.get(), items.get(0));
        assertEquals(ModItems.FLUID_BUCKETS.stream().map(b -> (Item) b.get()).toList(),
                items.subList(buckets, buckets + ModItems.FLUID_BUCKETS.size()));
        assertEquals(ModItems.LEAD_ORE.get(), items.get(buckets + ModItems.FLUID_BUCKETS.size()));
        assertEquals(ModItems.PURIFICATION_CORE.get(), items.get(items.size() - 1));
        // The atom pattern must not appear in the main tab, since it belongs to the ingredients
        // tab.
        assertFalse(items.contains(ModItems.ATOM_BANNER_PATTERN.get()));

        // Posting the event for the ingredients tab collects what the mod adds there: exactly the
        // three banner patterns and the smithing template, in this order.
        var ingredients = HOST.modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.INGREDIENTS));
        assertEquals(List.of(ModItems.RADIATION_BANNER_PATTERN.get(), ModItems.COOLING_TOWERS_BANNER_PATTERN.get(),
                        ModItems.ATOM_BANNER_PATTERN.get(), ModItems.FALLOUT_ARMOR_TRIM_SMITHING_TEMPLATE.get()),
                ingredients.getEntries().stream().map(ItemStack::getItem).toList());
        // The mod adds nothing through the event to its own main tab, whose items come from
        // buildContents above.
        assertTrue(HOST.modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(
                Registries.CREATIVE_MODE_TAB, id("main")))).getEntries().isEmpty());
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, path);
    }
}
