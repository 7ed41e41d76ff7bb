/*
 * Registers every mod item into one deferred item register: raw materials, tools, two armor sets
 * built by suit(), fluid buckets built by bucket(), block items for ModBlocks entries, banner
 * patterns and a smithing template. The fields run in declaration order at class load, and ITEMS
 * is declared first so every helper can register into it. Suppliers resolve blocks and fluids
 * through their holders only when the item is constructed, not when the field is initialized.
 * bucket() also records each bucket it registers in FLUID_BUCKETS for use elsewhere.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.item.DosimeterItem;
import com.example.goingnuclear.item.FluidBucketItem;
import com.example.goingnuclear.item.GeigerCounterItem;
import com.example.goingnuclear.item.HazmatArmorItem;
import com.example.goingnuclear.item.PurificationCoreItem;
import com.example.goingnuclear.item.RadiationMapItem;
import com.example.goingnuclear.item.RadioactiveBlockItem;
import com.example.goingnuclear.item.RadioactiveItem;
import com.example.goingnuclear.item.ReactorCreatorItem;
import com.simibubi.create.content.fluids.tank.FluidTankItem;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {


    /**
     * Declared before all item fields, because their initializers register into it as the class
     * loads.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("goingnuclear");


    /**
     * Radioactive raw materials use RadioactiveItem with default properties.
     */
    public static final DeferredItem<Item> RAW_URANIUM = ITEMS.register("raw_uranium",
            () -> new RadioactiveItem(new Item.Properties()));

    public static final DeferredItem<Item> CRUSHED_URANIUM_ORE = ITEMS.register("crushed_uranium_ore",
            () -> new RadioactiveItem(new Item.Properties()));

    /**
     * Create's SequencedAssemblyItem, the intermediate item for a sequenced-assembly recipe.
     */
    public static final DeferredItem<Item> INCOMPLETE_YELLOWCAKE =
            ITEMS.register("incomplete_yellowcake",
                    () -> new SequencedAssemblyItem(new Item.Properties()));



    public static final DeferredItem<Item> YELLOWCAKE = ITEMS.register("yellowcake",
            () -> new RadioactiveItem(new Item.Properties()));


    /**
     * Stacks to 16 and leaves a glass bottle behind when consumed as a crafting ingredient.
     */
    public static final DeferredItem<Item> URANYL_NITRATE_BOTTLE =
            ITEMS.registerSimpleItem("uranyl_nitrate_bottle",
                    new Item.Properties().stacksTo(16).craftRemainder(Items.GLASS_BOTTLE));

    public static final DeferredItem<Item> ENRICHED_URANYL_NITRATE_BOTTLE =
            ITEMS.registerSimpleItem("enriched_uranyl_nitrate_bottle",
                    new Item.Properties().stacksTo(16).craftRemainder(Items.GLASS_BOTTLE));


    /**
     * registerSimpleItem builds a plain Item with default properties.
     */
    public static final DeferredItem<Item> GRAPHITE = ITEMS.registerSimpleItem("graphite");

    public static final DeferredItem<Item> RAW_LEAD = ITEMS.registerSimpleItem("raw_lead");
    public static final DeferredItem<Item> LEAD_INGOT = ITEMS.registerSimpleItem("lead_ingot");

    /**
     * Single-stack tool items are limited with stacksTo(1).
     */
    public static final DeferredItem<Item> REACTOR_CREATOR = ITEMS.register("reactor_creator",
            () -> new ReactorCreatorItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> GEIGER_COUNTER = ITEMS.register("geiger_counter",
            () -> new GeigerCounterItem(new Item.Properties()));

    public static final DeferredItem<Item> RADIATION_SCANNER = ITEMS.register("radiation_scanner",
            () -> new RadiationMapItem(new Item.Properties().stacksTo(1)));

    /**
     * Setting durability makes the core damageable with 8 uses, and in vanilla it also caps the
     * stack at one.
     */
    public static final DeferredItem<Item> PURIFICATION_CORE = ITEMS.register("purification_core",
            () -> new PurificationCoreItem(new Item.Properties()
                    .durability(8).rarity(Rarity.EPIC)));


    public static final DeferredItem<Item> DOSIMETER = ITEMS.register("dosimeter",
            () -> new DosimeterItem(new Item.Properties()));


    /**
     * HAZMAT selects the hazmat material, and any other Suit value selects lead-lined. Durability
     * is the vanilla per-slot base times durFactor; for example, a helmet base of 11 gives 11×18 =
     * 198 for hazmat and 11×30 = 330 for lead.
     */
    private static DeferredItem<ArmorItem> suit(final String name,
                                                final HazmatArmorItem.Suit s, final ArmorItem.Type t, final int durFactor) {
        return ITEMS.register(name, () -> new HazmatArmorItem(s,
                s == HazmatArmorItem.Suit.HAZMAT ? ModArmorMaterials.hazmat() : ModArmorMaterials.leadLined(), t,
                new Item.Properties().durability(t.getDurability(durFactor))));
    }

    /**
     * Hazmat pieces use factor 18; the lead-lined set uses 30, so every lead piece outlasts its
     * hazmat counterpart.
     */
    public static final DeferredItem<ArmorItem> HAZMAT_HELMET = suit("hazmat_helmet", HazmatArmorItem.Suit.HAZMAT, ArmorItem.Type.HELMET, 18);
    public static final DeferredItem<ArmorItem> HAZMAT_CHESTPLATE = suit("hazmat_chestplate", HazmatArmorItem.Suit.HAZMAT, ArmorItem.Type.CHESTPLATE, 18);
    public static final DeferredItem<ArmorItem> HAZMAT_LEGGINGS = suit("hazmat_leggings", HazmatArmorItem.Suit.HAZMAT, ArmorItem.Type.LEGGINGS, 18);
    public static final DeferredItem<ArmorItem> HAZMAT_BOOTS = suit("hazmat_boots", HazmatArmorItem.Suit.HAZMAT, ArmorItem.Type.BOOTS, 18);
    public static final DeferredItem<ArmorItem> LEAD_HELMET = suit("lead_helmet", HazmatArmorItem.Suit.LEAD_LINED, ArmorItem.Type.HELMET, 30);
    public static final DeferredItem<ArmorItem> LEAD_CHESTPLATE = suit("lead_chestplate", HazmatArmorItem.Suit.LEAD_LINED, ArmorItem.Type.CHESTPLATE, 30);
    public static final DeferredItem<ArmorItem> LEAD_LEGGINGS = suit("lead_leggings", HazmatArmorItem.Suit.LEAD_LINED, ArmorItem.Type.LEGGINGS, 30);
    public static final DeferredItem<ArmorItem> LEAD_BOOTS = suit("lead_boots", HazmatArmorItem.Suit.LEAD_LINED, ArmorItem.Type.BOOTS, 30);


    /**
     * Filled by bucket() as each bucket field initializes, so it is complete once ModItems has
     * loaded. It holds holders, not items.
     */
    public static final List<DeferredItem<Item>> FLUID_BUCKETS = new ArrayList<>();

    /**
     * The id <fluidName>_bucket matches the bucket id that ModFluids.fluid() looks up for the
     * fluid of that name, which is how the fluid finds its bucket. fluidName must therefore equal
     * the fluid's registered name. The fluid is resolved through fluid.get() only when the item is
     * built.
     */
    private static DeferredItem<Item> bucket(final String fluidName, final ModFluids.Entry fluid) {
        DeferredItem<Item> it = ITEMS.register(fluidName + "_bucket",
                () -> new FluidBucketItem(fluid.get(), new Item.Properties()
                        .craftRemainder(Items.BUCKET).stacksTo(1)));
        FLUID_BUCKETS.add(it);
        return it;
    }

    public static final DeferredItem<Item> NITRIC_ACID_BUCKET = bucket("nitric_acid", ModFluids.NITRIC_ACID);
    public static final DeferredItem<Item> URANYL_NITRATE_BUCKET = bucket("uranyl_nitrate", ModFluids.URANYL_NITRATE);

    public static final DeferredItem<Item> ENRICHED_URANYL_NITRATE_BUCKET = bucket("enriched_uranyl_nitrate", ModFluids.ENRICHED_URANYL_NITRATE);
    public static final DeferredItem<Item> DEPLETED_URANYL_NITRATE_BUCKET = bucket("depleted_uranyl_nitrate", ModFluids.DEPLETED_URANYL_NITRATE);
    public static final DeferredItem<Item> PRIMARY_COOLANT_HOT_BUCKET = bucket("primary_coolant_hot", ModFluids.PRIMARY_COOLANT_HOT);
    public static final DeferredItem<Item> PRIMARY_COOLANT_COLD_BUCKET = bucket("primary_coolant_cold", ModFluids.PRIMARY_COOLANT_COLD);

    /**
     * Registered directly with the same properties as bucket() uses, so this bucket is not added
     * to FLUID_BUCKETS.
     */
    public static final DeferredItem<Item> HOT_LIQUID_BUCKET = ITEMS.register("hot_liquid_bucket",
            () -> new FluidBucketItem(ModFluids.HOT_LIQUID.get(), new Item.Properties()
                    .craftRemainder(Items.BUCKET).stacksTo(1)));

    public static final DeferredItem<Item> STEAM_BUCKET = bucket("steam", ModFluids.STEAM);

    public static final DeferredItem<Item> SPENT_FUEL_SOLUTION_BUCKET =
            bucket("spent_fuel_solution", ModFluids.SPENT_FUEL_SOLUTION);


    /**
     * A plain BlockItem registered under the given id for an already-declared ModBlocks entry.
     */
    private static DeferredItem<BlockItem> blockItem(final String name, final DeferredBlock<?> block) {
        return ITEMS.registerSimpleBlockItem(name, block);
    }


    /**
     * block.get() sits inside the supplier, so the block is resolved only when the item is
     * constructed during registration.
     */
    private static DeferredItem<BlockItem> radioactiveBlockItem(final String name, final DeferredBlock<?> block) {
        return ITEMS.register(name, () -> new RadioactiveBlockItem(
                block.get(), new Item.Properties()));
    }

    /**
     * Uranium ores get the radioactive block item, while the lead ores below use plain block
     * items.
     */
    public static final DeferredItem<BlockItem> URANIUM_ORE =
            radioactiveBlockItem("uranium_ore", ModBlocks.URANIUM_ORE);

    public static final DeferredItem<BlockItem> DEEPSLATE_URANIUM_ORE =
            radioactiveBlockItem("deepslate_uranium_ore", ModBlocks.DEEPSLATE_URANIUM_ORE);

    public static final DeferredItem<BlockItem> LEAD_ORE =
            blockItem("lead_ore", ModBlocks.LEAD_ORE);

    public static final DeferredItem<BlockItem> DEEPSLATE_LEAD_ORE =
            blockItem("deepslate_lead_ore", ModBlocks.DEEPSLATE_LEAD_ORE);


    public static final DeferredItem<BlockItem> LEAD_BLOCK =
            blockItem("lead_block", ModBlocks.LEAD_BLOCK);

    public static final DeferredItem<BlockItem> REACTOR_CASING =
            blockItem("reactor_casing", ModBlocks.REACTOR_CASING);

    public static final DeferredItem<BlockItem> REACTOR_GLASS =
            blockItem("reactor_glass", ModBlocks.REACTOR_GLASS);

    public static final DeferredItem<BlockItem> GRAPHITE_MODERATOR =
            blockItem("graphite_moderator", ModBlocks.GRAPHITE_MODERATOR);

    public static final DeferredItem<BlockItem> CONTROL_ROD =
            blockItem("control_rod", ModBlocks.CONTROL_ROD);

    public static final DeferredItem<BlockItem> FUEL_CHANNEL =
            blockItem("fuel_channel", ModBlocks.FUEL_CHANNEL);

    public static final DeferredItem<BlockItem> REACTOR_NOZZLE =
            blockItem("reactor_nozzle", ModBlocks.REACTOR_NOZZLE);

    public static final DeferredItem<BlockItem> REACTOR_CONTROLLER =
            blockItem("reactor_controller", ModBlocks.REACTOR_CONTROLLER);


    public static final DeferredItem<BlockItem> STEAM_TURBINE =
            blockItem("steam_turbine", ModBlocks.STEAM_TURBINE);

    public static final DeferredItem<BlockItem> LEAD_PIPE =
            blockItem("lead_pipe", ModBlocks.LEAD_PIPE);

    /**
     * For "radiation", the tag is goingnuclear:pattern_item/radiation and the item id is
     * radiation_banner_pattern. The tag is built once, outside the supplier.
     */
    private static DeferredItem<Item> bannerPattern(final String name) {
        final TagKey<BannerPattern> tag =
                TagKey.create(Registries.BANNER_PATTERN,
                        ResourceLocation.fromNamespaceAndPath("goingnuclear", "pattern_item/" + name));
        return ITEMS.register(name + "_banner_pattern",
                () -> new BannerPatternItem(tag,
                        new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    }

    public static final DeferredItem<Item> RADIATION_BANNER_PATTERN = bannerPattern("radiation");
    public static final DeferredItem<Item> COOLING_TOWERS_BANNER_PATTERN = bannerPattern("cooling_towers");
    public static final DeferredItem<Item> ATOM_BANNER_PATTERN = bannerPattern("atom");


    /**
     * The trim template's pattern id is goingnuclear:fallout.
     */
    public static final DeferredItem<Item> FALLOUT_ARMOR_TRIM_SMITHING_TEMPLATE =
            ITEMS.register("fallout_armor_trim_smithing_template",
                    () -> SmithingTemplateItem.createArmorTrimTemplate(
                            ResourceLocation.fromNamespaceAndPath("goingnuclear", "fallout")));

    /**
     * Uses Create's FluidTankItem for the lead tank block instead of a plain BlockItem.
     */
    public static final DeferredItem<Item> LEAD_TANK =
            ITEMS.register("lead_tank",
                    () -> new FluidTankItem(ModBlocks.LEAD_TANK.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> GAS_CENTRIFUGE =
            blockItem("gas_centrifuge", ModBlocks.GAS_CENTRIFUGE);


    public static final DeferredItem<BlockItem> SPENT_FUEL_POOL =
            blockItem("spent_fuel_pool", ModBlocks.SPENT_FUEL_POOL);

    public static final DeferredItem<BlockItem> DRY_CASK =
            blockItem("dry_cask", ModBlocks.DRY_CASK);

    public static final DeferredItem<BlockItem> CONTROL_DESK =
            blockItem("control_desk", ModBlocks.CONTROL_DESK);

    public static final DeferredItem<BlockItem> PHYSICS_DESK =
            blockItem("physics_desk", ModBlocks.PHYSICS_DESK);
}
