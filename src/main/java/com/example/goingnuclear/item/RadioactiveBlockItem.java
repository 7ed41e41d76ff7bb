/*
 * Block-item form of a radioactive source that reuses RadioactiveItem's static helpers. On server
 * inventory ticks the stack gets its RadioactiveData stamp if it has none, and the hover text
 * shows the same activity, enrichment and form lines.
 */
package com.example.goingnuclear.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Block-form of a radioactive source (BlockItem): stamps RadioactiveData when missing and shows the
 * same activity/type tooltip as {@link RadioactiveItem}.
 */
public class RadioactiveBlockItem extends BlockItem {

    public RadioactiveBlockItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean isSelected) {
        // Because stamp only writes when data is absent, later ticks keep the first stamp.
        if (!level.isClientSide) RadioactiveItem.stamp(stack, level.getGameTime());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Produces the same tooltip lines as RadioactiveItem.
        RadioactiveItem.addRadiationTooltip(stack, tooltip);
    }
}
