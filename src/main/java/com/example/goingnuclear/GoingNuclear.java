/*
 * Entry point of the mod, run by the loader through the constructor below. The constructor
 * attaches every deferred register and the creative tab to the mod event bus, then adds mod-bus
 * listeners for capabilities, vanilla tab contents and networking. It also adds game-bus listeners
 * for radiation, condensation, reactor explosions, reactor building and fallout, plus two operator
 * test commands. Finally it registers the common config. The mod id constant is shared as the
 * namespace for the registers and for resource paths.
 */
package com.example.goingnuclear;

import com.example.goingnuclear.client.ModPartials;
import com.example.goingnuclear.hazard.Condensation;
import com.example.goingnuclear.hazard.ReactorExplosion;
import com.example.goingnuclear.item.ReactorBuilder;
import com.example.goingnuclear.machine.TurbinePartBlock;
import com.example.goingnuclear.net.ModNetwork;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.radiation.RadioactiveData;
import com.example.goingnuclear.registry.ModArmorMaterials;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFeatures;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.example.goingnuclear.registry.ModMenus;
import com.example.goingnuclear.registry.ModSounds;
import com.example.goingnuclear.world.Fallout;
import com.example.goingnuclear.world.RadioactiveCavernFeature;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GoingNuclear.MODID)
public class GoingNuclear {
    /**
     * Namespace for every deferred register created with it and for resource locations such as the
     * tab background and the GUI layer ids.
     */
    public static final String MODID = "goingnuclear";

    /**
     * Deferred register for this mod's creative tabs; it only takes effect once attached to the
     * mod bus in the constructor.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The tab's supplier runs only when the registry resolves, so the item holders used inside it
     * are already bound by then. The tab shows items in the order they are accepted here.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.goingnuclear"))
                    .icon(() -> ModItems.GEIGER_COUNTER.get().getDefaultInstance())
                    .backgroundTexture(ResourceLocation.fromNamespaceAndPath(MODID,
                            "textures/gui/container/creative_inventory/tab_goingnuclear.png"))
                    .displayItems((params, out) -> {
                        // Machines and reactor parts come first, then the uranium processing
                        // chain, with the storage blocks last.
                        for (var i : List.of(ModItems.REACTOR_CASING, ModItems.REACTOR_GLASS,
                                ModItems.GRAPHITE_MODERATOR, ModItems.FUEL_CHANNEL, ModItems.CONTROL_ROD,
                                ModItems.REACTOR_NOZZLE, ModItems.REACTOR_CONTROLLER,
                                ModItems.LEAD_PIPE, ModItems.LEAD_TANK, ModItems.STEAM_TURBINE,
                                ModItems.CONTROL_DESK, ModItems.PHYSICS_DESK, ModItems.REACTOR_CREATOR,
                                ModItems.URANIUM_ORE, ModItems.DEEPSLATE_URANIUM_ORE, ModItems.RAW_URANIUM,
                                ModItems.CRUSHED_URANIUM_ORE, ModItems.INCOMPLETE_YELLOWCAKE, ModItems.YELLOWCAKE,
                                ModItems.URANYL_NITRATE_BOTTLE, ModItems.ENRICHED_URANYL_NITRATE_BOTTLE,
                                ModItems.GAS_CENTRIFUGE, ModItems.GRAPHITE, ModItems.SPENT_FUEL_POOL,
                                ModItems.DRY_CASK)) out.accept(i.get());
                        // Fluid buckets sit between the uranium group and the lead/armor/tool
                        // group, in the iteration order of FLUID_BUCKETS.
                        ModItems.FLUID_BUCKETS.forEach(b -> out.accept(b.get()));
                        for (var i : List.of(ModItems.LEAD_ORE, ModItems.DEEPSLATE_LEAD_ORE, ModItems.RAW_LEAD,
                                ModItems.LEAD_INGOT, ModItems.LEAD_BLOCK,
                                ModItems.HAZMAT_HELMET, ModItems.HAZMAT_CHESTPLATE,
                                ModItems.HAZMAT_LEGGINGS, ModItems.HAZMAT_BOOTS,
                                ModItems.LEAD_HELMET, ModItems.LEAD_CHESTPLATE,
                                ModItems.LEAD_LEGGINGS, ModItems.LEAD_BOOTS,
                                ModItems.GEIGER_COUNTER, ModItems.DOSIMETER, ModItems.RADIATION_SCANNER,
                                ModItems.PURIFICATION_CORE)) out.accept(i.get());
                    })
                    .build());

    /**
     * Fires once per tab being built, for both vanilla and modded tabs, so the key check limits
     * these four entries to the vanilla Ingredients tab only.
     */
    private static void addToVanillaTabs(net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent e) {
        if (e.getTabKey() == net.minecraft.world.item.CreativeModeTabs.INGREDIENTS) {
            e.accept(ModItems.RADIATION_BANNER_PATTERN.get());
            e.accept(ModItems.COOLING_TOWERS_BANNER_PATTERN.get());
            e.accept(ModItems.ATOM_BANNER_PATTERN.get());
            e.accept(ModItems.FALLOUT_ARMOR_TRIM_SMITHING_TEMPLATE.get());
        }
    }

    public GoingNuclear(IEventBus modEventBus, ModContainer modContainer) {
        // Runs only on the physical client, so a dedicated server never touches client partial
        // models.
        if (FMLEnvironment.dist == Dist.CLIENT) ModPartials.init();

        // Each deferred register must be attached here, during construction, so its entries are
        // added when the registry events fire; a register left unattached would leave its holders
        // unbound and their get() calls would fail.
        ModBlocks.BLOCKS.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModFluids.FLUID_TYPES.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
        ModFeatures.FEATURES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModArmorMaterials.MATERIALS.register(modEventBus);
        RadiationAttachments.ATTACHMENTS.register(modEventBus);
        RadioactiveData.COMPONENTS.register(modEventBus);
        TABS.register(modEventBus);

        // These three listeners go on the mod bus because their events are lifecycle and
        // registration events.
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(GoingNuclear::addToVanillaTabs);
        modEventBus.addListener(ModNetwork::register);

        // Gameplay handlers are attached to the game bus, where per-tick, heal, chunk-load and
        // placement events are posted.
        NeoForge.EVENT_BUS.addListener(RadiationHandler::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(RadiationHandler::onHeal);
        NeoForge.EVENT_BUS.addListener(Condensation::onServerTick);
        NeoForge.EVENT_BUS.addListener(Condensation::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(Condensation::onPlace);
        NeoForge.EVENT_BUS.addListener(ReactorExplosion::onServerTick);
        NeoForge.EVENT_BUS.addListener(ReactorBuilder::onServerTick);
        NeoForge.EVENT_BUS.addListener(Fallout::onLevelTick);

        // Test commands: /nuclearcavern generates one radioactive cavern where you're standing;
        // /nuclearfallout releases fallout at your position.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> {
            // Permission level 2 limits both commands to operators and command blocks.
            e.getDispatcher().register(net.minecraft.commands.Commands.literal("nuclearcavern")
                    .requires(s -> s.hasPermission(2))
                    .executes(ctx -> {
                        var src = ctx.getSource();
                        // containing floors the source's double position. The shifts below are
                        // arithmetic, so they also floor: x = 37 gives 2 then 32, and x = -5 gives
                        // -1 then -16; Y is left as is.
                        BlockPos pos = net.minecraft.core.BlockPos.containing(src.getPosition());
                        // snap X/Z to the corner of the 16-wide grid cell in which we're standing
                        BlockPos origin = new net.minecraft.core.BlockPos(
                                (pos.getX() >> 4) << 4, pos.getY(), (pos.getZ() >> 4) << 4);
                        // generate reports whether a cavern was actually made, and that result
                        // picks both the message and the command's return value.
                        boolean ok = RadioactiveCavernFeature.generate(src.getLevel(), origin,
                                src.getLevel().random);
                        // The true flag also broadcasts the feedback to other operators.
                        src.sendSuccess(() -> Component.literal(ok
                                ? "Radioactive cavern created around you"
                                : "No cavern could be made here"), true);
                        // Returns 1 on success and 0 on failure, so command blocks and execute
                        // chains can branch on the result.
                        return ok ? 1 : 0;
                    }));
            e.getDispatcher().register(net.minecraft.commands.Commands.literal("nuclearfallout")
                    .requires(s -> s.hasPermission(2))
                    .executes(ctx -> {
                        var src = ctx.getSource();
                        // Releases at the block position containing the caller, with a fixed
                        // amount of 2500.
                        Fallout.get(src.getLevel()).release(
                                net.minecraft.core.BlockPos.containing(src.getPosition()), 2500);
                        src.sendSuccess(() -> Component.literal("Fallout released at your position"), true);
                        return 1;
                    }));
        });

        // Registered as COMMON, so the same spec is loaded on both client and server.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Exposes fluid and item handlers to other mods and pipes. A handler is created or fetched
     * each time the capability is queried, not cached here.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // bucket fluid handlers: hot liquid plus every fluid bucket
        event.registerItem(Capabilities.FluidHandler.ITEM,
                (stack, ctx) -> new FluidBucketWrapper(stack), ModItems.HOT_LIQUID_BUCKET.get());
        // Each bucket in FLUID_BUCKETS gets its own registration, and each query wraps the queried
        // stack in a fresh wrapper.
        for (var b : ModItems.FLUID_BUCKETS)
            event.registerItem(Capabilities.FluidHandler.ITEM,
                    (stack, ctx) -> new FluidBucketWrapper(stack), b.get());

        // The reactor port returns the same item and fluid handler from any side, since the side
        // argument is ignored.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.REACTOR_PORT.get(),
                (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.REACTOR_PORT.get(),
                (be, side) -> be.getFluidHandler());
        // turbine parts resolve their fluid handler from position and side
        event.registerBlock(Capabilities.FluidHandler.BLOCK,
                (level, pos, state, be, side) -> TurbinePartBlock.fluidHandler(level, pos, state, side),
                ModBlocks.TURBINE_PART.get());

        // Turbine and lead tank pass the side through, so what they return can differ by face.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.STEAM_TURBINE.get(),
                (be, side) -> be.getHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.LEAD_TANK.get(),
                (be, side) -> be.leadHandler(side));
        // Centrifuge and spent fuel pool ignore the side and expose one handler on every face.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.GAS_CENTRIFUGE.get(),
                (be, side) -> be.handler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.SPENT_FUEL_POOL.get(),
                (be, side) -> be.getHandler());
    }
}
