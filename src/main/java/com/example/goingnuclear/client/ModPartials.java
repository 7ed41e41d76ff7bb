/*
 * Declares the partial models for the turbine, the control rod and the alarm beacon, all under
 * block/ in the goingnuclear namespace. init() loads this class together with the lead pipe's
 * partials.
 */
package com.example.goingnuclear.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public final class ModPartials {
    private ModPartials() {
    }

    private static PartialModel of(String name) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("goingnuclear", "block/" + name));
    }

    /**
     * Built directly with the same path that of("steam_turbine_fan") would give.
     */
    public static final PartialModel TURBINE_FAN = PartialModel.of(
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "block/steam_turbine_fan"));
    public static final PartialModel TURBINE_SHROUD = PartialModel.of(
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "block/steam_turbine_shroud"));

    /** Control rod parts. */
    public static final PartialModel ROD_TUBE = of("control_rod_tube");
    public static final PartialModel ROD_TUBE_TOP = of("control_rod_tube_top");
    public static final PartialModel ROD = of("control_rod_rod");
    public static final PartialModel ROD_TOP = of("control_rod_rod_top");
    public static final PartialModel ROD_HEAD = of("control_rod_head");
    public static final PartialModel ROD_LAMP = of("control_rod_lamp");

    /** Alarm beacon body and lens. */
    public static final PartialModel ALARM_BODY = of("alarm_beacon_body");
    public static final PartialModel ALARM_LENS = of("alarm_beacon_lens");

    /** Loads these partials and the lead pipe's. */
    public static void init() {
        // Touching LeadPipeAttachmentModel runs its static initializer, which creates the PARTS
        // and CORES partials.
        LeadPipeAttachmentModel.init();
    }
}
