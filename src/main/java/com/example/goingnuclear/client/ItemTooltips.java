/*
 * Adds a grey tooltip line to this mod's items when the lang file defines
 * tooltip.goingnuclear.<item path>, placed at index 1, just under the display name.
 */
package com.example.goingnuclear.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Client tooltip lines from the lang file, one line per item, inserted after the display name.
 */
public final class ItemTooltips {
    private ItemTooltips() {}

    public static void onTooltip(ItemTooltipEvent event) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        // Items from any other namespace are left alone.
        if (!"goingnuclear".equals(id.getNamespace())) return;

        String key = "tooltip.goingnuclear." + id.getPath();
        // Items with no such key get no extra line.
        if (I18n.exists(key)) {
            event.getToolTip().add(1, Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }
    }
}
