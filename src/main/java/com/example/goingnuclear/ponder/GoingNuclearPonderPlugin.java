/*
 * Connects the mod to the Ponder library. The library calls getModId to get the namespace and
 * registerScenes to bind block and item ids to scene builders in GoingNuclearScenes. Each
 * forComponents call attaches one named storyboard to every id it lists.
 */
package com.example.goingnuclear.ponder;

import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers Ponder scenes for the mod's blocks and items; several ids may share one scene.
 */
public class GoingNuclearPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        // Ponder uses this namespace when it resolves the storyboard names given to addStoryBoard.
        return "goingnuclear";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The raw ore, crushed ore, yellowcake and nitrate bottle all open the same processing
        // scene.
        helper.forComponents(
                ModItems.CRUSHED_URANIUM_ORE.getId(),
                ModItems.YELLOWCAKE.getId(),
                ModItems.URANYL_NITRATE_BOTTLE.getId(),
                ModItems.RAW_URANIUM.getId())
                .addStoryBoard("uranium_processing", GoingNuclearScenes::uraniumProcessing);

        // The centrifuge block and the enriched bottle item share the enrichment scene.
        helper.forComponents(
                ModBlocks.GAS_CENTRIFUGE.getId(),
                ModItems.ENRICHED_URANYL_NITRATE_BOTTLE.getId())
                .addStoryBoard("enrichment", GoingNuclearScenes::enrichment);

        // REACTOR_CONTROLLER is also listed in the control_rods and control_desk groups, so
        // pondering it offers three scenes.
        helper.forComponents(
                ModBlocks.REACTOR_CONTROLLER.getId(),
                ModBlocks.REACTOR_CASING.getId(),
                ModBlocks.REACTOR_GLASS.getId(),
                ModBlocks.GRAPHITE_MODERATOR.getId(),
                ModBlocks.FUEL_CHANNEL.getId())
                .addStoryBoard("reactor", GoingNuclearScenes::reactor);

        helper.forComponents(
                ModBlocks.CONTROL_ROD.getId(),
                ModBlocks.REACTOR_CONTROLLER.getId())
                .addStoryBoard("control_rods", GoingNuclearScenes::controlRods);

        // REACTOR_NOZZLE gets this dedicated scene and also the shared steam_loop scene below.
        helper.forComponents(ModBlocks.REACTOR_NOZZLE.getId())
                .addStoryBoard("reactor_nozzle", GoingNuclearScenes::reactorNozzle);

        // All four ids get the loop scene. LEAD_TANK and STEAM_TURBINE also get their own scenes
        // below, as the nozzle does above.
        helper.forComponents(
                ModBlocks.REACTOR_NOZZLE.getId(),
                ModBlocks.LEAD_TANK.getId(),
                ModBlocks.LEAD_PIPE.getId(),
                ModBlocks.STEAM_TURBINE.getId())
                .addStoryBoard("steam_loop", GoingNuclearScenes::steamLoop);

        helper.forComponents(ModBlocks.LEAD_TANK.getId())
                .addStoryBoard("lead_tank", GoingNuclearScenes::leadTank);

        helper.forComponents(ModBlocks.STEAM_TURBINE.getId())
                .addStoryBoard("steam_turbine", GoingNuclearScenes::steamTurbine);

        // The pool, cask and lead block share one safety scene.
        helper.forComponents(
                ModBlocks.SPENT_FUEL_POOL.getId(),
                ModBlocks.DRY_CASK.getId(),
                ModBlocks.LEAD_BLOCK.getId())
                .addStoryBoard("reactor_safety", GoingNuclearScenes::reactorSafety);

        // Both desks and the controller map to the desk scene.
        helper.forComponents(
                ModBlocks.CONTROL_DESK.getId(),
                ModBlocks.PHYSICS_DESK.getId(),
                ModBlocks.REACTOR_CONTROLLER.getId())
                .addStoryBoard("control_desk", GoingNuclearScenes::controlDesk);
    }
}
