/*
 * Defines two armor materials in the goingnuclear namespace through a deferred register, so each
 * ArmorMaterial is built lazily when the registry fires and is read through its holder afterwards.
 * Each material pairs per-slot defense points with enchantability, an equip sound, a repair
 * ingredient supplier, one texture layer, and toughness and knockback resistance. Armor items take
 * the Holder returned by the two accessor methods.
 */
package com.example.goingnuclear.registry;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Armor materials of the mod. */
public class ModArmorMaterials {
    /**
     * Nothing in this class exists until this register is attached to the mod event bus; calling
     * get() on HAZMAT or LEAD_LINED before registration fires throws.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "goingnuclear");

    /** HazMat — light set, repaired with leather. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> HAZMAT = MATERIALS.register("hazmat", () -> new ArmorMaterial(
            Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                // A full worn hazmat set gives 1+3+4+2 = 10 defense points; BODY is the slot used
                // by armor worn by animals and gets the chestplate value.
                m.put(ArmorItem.Type.BOOTS, 1);
                m.put(ArmorItem.Type.LEGGINGS, 3);
                m.put(ArmorItem.Type.CHESTPLATE, 4);
                m.put(ArmorItem.Type.HELMET, 2);
                m.put(ArmorItem.Type.BODY, 4);
            }),
            9,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            () -> Ingredient.of(Items.LEATHER),
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("goingnuclear", "hazmat"))),
            0.0f, 0.0f));

    /** Lead-lined gear — heavy set with toughness and knockback resistance, repaired with lead ingots. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> LEAD_LINED = MATERIALS.register("lead_lined", () -> new ArmorMaterial(
            Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                // A full worn lead-lined set gives 3+5+7+3 = 18 points, and enchantability 5 is
                // below hazmat's 9. The repair supplier reads the lead ingot holder only when the
                // ingredient is asked for, after items are registered.
                m.put(ArmorItem.Type.BOOTS, 3);
                m.put(ArmorItem.Type.LEGGINGS, 5);
                m.put(ArmorItem.Type.CHESTPLATE, 7);
                m.put(ArmorItem.Type.HELMET, 3);
                m.put(ArmorItem.Type.BODY, 7);
            }),
            5,
            SoundEvents.ARMOR_EQUIP_IRON,
            () -> Ingredient.of(ModItems.LEAD_INGOT.get()),
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("goingnuclear", "lead_lined"))),
            1.0f, 0.1f));

    /**
     * Returns the deferred holder itself typed as Holder, the form armor items take; the material
     * behind it is available only after registration.
     */
    public static Holder<ArmorMaterial> hazmat() { return HAZMAT; }

    public static Holder<ArmorMaterial> leadLined() { return LEAD_LINED; }
}
