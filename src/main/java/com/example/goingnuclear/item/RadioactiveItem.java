/*
 * Radioactive items that get a RadioactiveData component, holding a game time and an enrichment,
 * on their first server inventory tick. The tooltip gets activity and form from RadioSources.of,
 * and adds an enrichment line when the stamp is present. stamp and addRadiationTooltip are static
 * so RadioactiveBlockItem can share them.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Radioactive item. Carries a {@link RadioactiveData} stamp after its first inventory tick.
 */
public class RadioactiveItem extends Item {

    public RadioactiveItem(Properties props) {
        super(props);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean isSelected) {
        // Stamping happens only on the server side.
        if (!level.isClientSide) stamp(stack, level.getGameTime());
    }

    /** Stamps an unstamped stack with the current game time and a default enrichment of 0.711. */
    public static void stamp(ItemStack stack, long now) {
        // The has check keeps the stamp from being overwritten, so a stack first stamped at tick
        // 500 keeps 500 and its enrichment.
        if (!stack.has(RadioactiveData.TYPE.get())) {
            stack.set(RadioactiveData.TYPE.get(), new RadioactiveData(now, RadioactiveData.NATURAL_ENRICHMENT));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        addRadiationTooltip(stack, tooltip);
    }

    /** Shared by the item and block-item variants: activity in MBq, enrichment, and form (dust or solid). */
    public static void addRadiationTooltip(ItemStack stack, List<Component> tooltip) {
        // The emission is computed from the stack with a time argument of 0.
        RadioSources.Emission e = RadioSources.of(stack, 0L);
        // Stacks with no emission get no radiation lines at all.
        if (e.isNone()) return;
        RadioactiveData d = stack.get(RadioactiveData.TYPE.get());
        // Converts Bq to MBq, and %.0f rounds to whole numbers: 2.5e7 Bq shows as "25 MBq".
        double mbq = e.activityBq() / 1e6;
        tooltip.add(Component.translatable("tooltip.goingnuclear.activity",
                String.format("%.0f MBq", mbq)).withStyle(ChatFormatting.GREEN));
        // Without a stamp only the enrichment line is skipped, and the activity and form lines
        // still appear.
        if (d != null) {
            tooltip.add(Component.translatable("tooltip.goingnuclear.enrichment",
                    String.format("%.3f", d.enrichment())).withStyle(ChatFormatting.GRAY));
        }
        // The emission's dust flag picks the dust or solid form key.
        tooltip.add(Component.translatable(e.dust() ? "tooltip.goingnuclear.type.dust"
                        : "tooltip.goingnuclear.type.solid").withStyle(ChatFormatting.DARK_GRAY));
    }

}
