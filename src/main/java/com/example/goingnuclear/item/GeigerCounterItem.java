package com.example.goingnuclear.item;

import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.reactor.Radiation;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Geiger counter: shows the ambient dose rate of the area the player is standing in while held in either hand.
 */
public class GeigerCounterItem extends Item {

    public GeigerCounterItem(Properties props) {
        // Single-stack so the offhand identity check applies to this one instance.
        super(props.stacksTo(1));
    }

    /** Dose-rate text in µSv/s, switching to mSv/s from 1000 µSv/s upwards. */
    public static String format(float usvPerSecond) {
        // At 1000 µSv/s it switches to "1.00 mSv/s"; both branches keep two decimals.
        return usvPerSecond >= 1000f
                ? String.format("%.2f mSv/s", usvPerSecond / 1000f)
                : String.format("%.2f \u00b5Sv/s", usvPerSecond);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean isSelected) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        // Main-hand selection comes from isSelected; the offhand needs an identity comparison
        // against that slot.
        boolean held = isSelected || player.getOffhandItem() == stack;
        if (!held) return;
        if (level.getGameTime() % 10 != 0) return; // 2/s is plenty

        float ambient = player.getData(RadiationAttachments.AMBIENT_USV.get());
        // Colour bands use strict greater-than: exactly 20 is green and exactly 500 is gold.
        ChatFormatting color = ambient > 500f ? ChatFormatting.RED : ambient > 20f ? ChatFormatting.GOLD : ChatFormatting.GREEN;

        // Action bar (above the hotbar) rather than chat.
        player.displayClientMessage(Component.translatable("item.goingnuclear.geiger_counter.reading",
                format(ambient)).withStyle(color), /*overlay*/ true);
        // Runs every second tick of the poll while ambient exceeds 1 µSv/s, so Radiation.award is
        // called repeatedly.
        if (ambient > 1f) Radiation.award(player, "geiger");
    }
}
