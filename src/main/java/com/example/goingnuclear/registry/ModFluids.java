/*
 * Registers each custom fluid as a FluidType plus a still (source) and a flowing fluid, one
 * fluid() call per fluid, and bundles the three holders into an Entry. fluid() sets per-fluid
 * density, viscosity, temperature and light on the type, hooks up its client textures, and makes
 * the source and flowing forms point at each other, at the type and at a bucket item looked up by
 * id. The Entry constants run fluid() during class initialization, in declaration order, so both
 * registers must be declared above them. isRadioactive resolves the holders, so it is only usable
 * once registration has run.
 */
package com.example.goingnuclear.registry;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * All custom fluids: with their FluidType (viscosity / density / temperature
 * differ per fluid), definitions, and client-side texture registration.
 */
public class ModFluids {

    /**
     * Must stay above the Entry constants: static fields initialize top to bottom, and fluid()
     * registers into this field and FLUIDS.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "goingnuclear");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "goingnuclear");

    /**
     * Bundle for one fluid: its type + the still/flowing definitions.
     */
    public record Entry(
            DeferredHolder<FluidType, FluidType> type,
            DeferredHolder<Fluid, BaseFlowingFluid.Source> source,
            DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing
    ) {
        /**
         * The still (source) variant.
         */
        public Fluid get() { return source.get(); }
    }

    /**
     * Builds ids in the goingnuclear namespace; for example "block/steam_still" becomes
     * goingnuclear:block/steam_still.
     */
    private static ResourceLocation tex(final String path) {
        return ResourceLocation.fromNamespaceAndPath("goingnuclear", path);
    }

    /**
     * Source/flowing holders are referenced inside their own factories (needs
     * mutable holders). Density/viscosity/temperature differ per fluid.
     *
     * @param lightLevel emitted block/fluid light level.
     */
    private static Entry fluid(String name, int density, int viscosity,
                               int temperature, int lightLevel) {
        // The type is registered under the bare fluid name; canDrown is false for density zero or
        // below, so steam at -100 does not drown.
        DeferredHolder<FluidType, FluidType> type = FLUID_TYPES.register(name, () -> new FluidType(

                FluidType.Properties.create()
                        .descriptionId("fluid_type.goingnuclear." + name)
                        .density(density)
                        .viscosity(viscosity)
                        .temperature(temperature)
                        .lightLevel(lightLevel)
                        .canSwim(false)
                        .canDrown(density > 0) // gases (negative density) don't drown
                        // Fluid currents don't push entities.
                        .canPushEntity(false)
                        .canExtinguish(false)
        ) {
            // Client-only wiring of textures.
            @Override
            public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                // Runs on the client only and supplies the still and flowing texture ids used to
                // render this fluid.
                consumer.accept(new IClientFluidTypeExtensions() {
                    @Override
                    public ResourceLocation getStillTexture() {
                        // For "nitric_acid" this yields goingnuclear:block/nitric_acid_still, so
                        // the texture file must follow the <name>_still pattern.
                        return tex("block/" + name + "_still");
                    }

                    @Override
                    public ResourceLocation getFlowingTexture() {
                        return tex("block/" + name + "_flow");
                    }

                });
            }

        });

        // Source/flowing referenced inside their own factories.
        DeferredHolder<Fluid, BaseFlowingFluid.Source>[] src = new DeferredHolder[1];
        // Lambdas can capture only effectively final locals, so one-element arrays carry the
        // holders. The suppliers read src[0] and flo[0] later, when registration runs, and by then
        // both slots have been filled.
        DeferredHolder<Fluid, BaseFlowingFluid.Flowing>[] flo = new DeferredHolder[1];
        // Both forms name their bucket, the item <name>_bucket, so an empty bucket fills with them.
        DeferredHolder<Item, Item> bucket = DeferredHolder.create(Registries.ITEM, tex(name + "_bucket"));
        // The source is registered under the bare name and the flowing form under
        // "flowing_<name>". Both build identical Properties, so each form knows the other and the
        // same bucket.
        src[0] = FLUIDS.register(name,
                () -> new BaseFlowingFluid.Source(new BaseFlowingFluid.Properties(type, src[0], flo[0]).bucket(bucket)));
        flo[0] = FLUIDS.register("flowing_" + name,
                () -> new BaseFlowingFluid.Flowing(new BaseFlowingFluid.Properties(type, src[0], flo[0]).bucket(bucket)));
        // Reads the holders after both assignments, so the Entry never holds an empty slot.
        return new Entry(type, src[0], flo[0]);
    }

    /**
     * Arguments are density, viscosity, temperature and light level; nitric acid is 1500, 1200,
     * 300 and emits no light.
     */
    public static final Entry NITRIC_ACID =
            fluid("nitric_acid", 1500, 1200, 300, 0);
    public static final Entry URANYL_NITRATE =
            fluid("uranyl_nitrate", 2400, 1800, 300, 6);
    public static final Entry ENRICHED_URANYL_NITRATE =
            fluid("enriched_uranyl_nitrate", 2400, 1800, 300, 9);
    public static final Entry DEPLETED_URANYL_NITRATE =
            fluid("depleted_uranyl_nitrate", 2400, 1800, 300, 2);
    public static final Entry PRIMARY_COOLANT_HOT =
            fluid("primary_coolant_hot", 900, 400, 580, 4);
    public static final Entry PRIMARY_COOLANT_COLD =
            fluid("primary_coolant_cold", 1000, 1000, 330, 3);
    // Gas: negative density makes it rise
    public static final Entry STEAM =
            fluid("steam", -100, 100, 400, 0);
    public static final Entry HOT_LIQUID =
            fluid("hot_liquid", 1100, 700, 700, 12);
    public static final Entry SPENT_FUEL_SOLUTION =
            fluid("spent_fuel_solution", 2600, 2000, 340, 12);

    /**
     * True for the radioactive fluids.
     */
    public static boolean isRadioactive(net.minecraft.world.level.material.Fluid f) {
        // Compares by identity against source variants only, so the flowing forms of these fluids
        // return false. Nitric acid, steam and hot liquid also return false.
        return f == URANYL_NITRATE.get()
            || f == ENRICHED_URANYL_NITRATE.get()
            || f == DEPLETED_URANYL_NITRATE.get()
            || f == PRIMARY_COOLANT_HOT.get()
            || f == PRIMARY_COOLANT_COLD.get()
            || f == SPENT_FUEL_SOLUTION.get();
    }
}
