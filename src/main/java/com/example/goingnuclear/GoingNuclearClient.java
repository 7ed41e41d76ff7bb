/*
 * Client-only mod-bus subscriber that wires up the visual side of the mod. It registers the ponder
 * plugin and client game-bus listeners at setup, wraps the lead pipe's baked models, and picks one
 * of two screens for the shared control desk menu. It also adds the radiation HUD and flash
 * overlay layers and attaches block entity renderers to the machine block entities.
 */
package com.example.goingnuclear;

import com.example.goingnuclear.client.ControlDeskScreen;
import com.example.goingnuclear.client.FlashOverlay;
import com.example.goingnuclear.client.ItemTooltips;
import com.example.goingnuclear.client.LeadPipeAttachmentModel;
import com.example.goingnuclear.client.LeadTankRenderer;
import com.example.goingnuclear.client.PhysicsDeskScreen;
import com.example.goingnuclear.client.RadiationHud;
import com.example.goingnuclear.client.ReactorControllerRenderer;
import com.example.goingnuclear.client.RodDriveRenderer;
import com.example.goingnuclear.client.SteamTurbineRenderer;
import com.example.goingnuclear.dev.AutoShot;
import com.example.goingnuclear.ponder.GoingNuclearPonderPlugin;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModMenus;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * value = Dist.CLIENT keeps this class from being loaded as a subscriber on a dedicated server.
 */
@EventBusSubscriber(modid = GoingNuclear.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class GoingNuclearClient {
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers these steps to the main thread, since setup events run in parallel
        // across mods.
        event.enqueueWork(() -> {
            PonderIndex.addPlugin(new GoingNuclearPonderPlugin());
            NeoForge.EVENT_BUS.addListener(RadiationHud::onClientTick);
            NeoForge.EVENT_BUS.addListener(ItemTooltips::onTooltip);
            // The AutoShot tick listener is attached only when AutoShot.enabled() is true at setup
            // time; later changes have no effect.
            if (AutoShot.enabled()) NeoForge.EVENT_BUS.addListener(AutoShot::onClientTick);
        });
    }

    /** Wrap every lead pipe blockstate model in a LeadPipeAttachmentModel. */
    @SubscribeEvent
    public static void wrapModels(net.neoforged.neoforge.client.event.ModelEvent.ModifyBakingResult event) {
        // Walks every possible blockstate, so every pipe variant gets the wrapper.
        for (BlockState state : ModBlocks.LEAD_PIPE.get().getStateDefinition().getPossibleStates()) {
            ModelResourceLocation key = BlockModelShaper.stateToModelLocation(state);
            // computeIfPresent wraps only keys that already have a baked model and leaves the map
            // unchanged for a state with none.
            event.getModels().computeIfPresent(key,
                    (k, m) -> new LeadPipeAttachmentModel(m));
        }
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Both desks share one menu type; the menu's physics flag decides which screen class
        // opens.
        event.register(ModMenus.CONTROL_DESK.get(), (m, inv, title) -> {
            return m.physics ? new PhysicsDeskScreen(m, inv, title)
                    : new ControlDeskScreen(m, inv, title);
        });
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll puts each layer on top of those registered so far, so the radiation HUD
        // sits just below the flash layer registered after it.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, "radiation"),
                RadiationHud::render);
        // flash overlay drawn above all other layers
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, "flash"),
                FlashOverlay::render);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // centrifuge uses Create's kinetic renderer
        event.registerBlockEntityRenderer(ModBlockEntities.GAS_CENTRIFUGE.get(), KineticBlockEntityRenderer::new);
        // Turbine, rod drive, controller and tank each use their own renderer class, built through
        // its constructor reference.
        event.registerBlockEntityRenderer(ModBlockEntities.STEAM_TURBINE.get(), SteamTurbineRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CONTROL_ROD.get(), RodDriveRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.REACTOR_CONTROLLER.get(), ReactorControllerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.LEAD_TANK.get(), LeadTankRenderer::new);
    }
}
