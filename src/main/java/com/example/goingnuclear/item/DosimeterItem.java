/*
 * Reads the player's accumulated dose in mSv from a data attachment on the server and reports it
 * in two ways. While the item is in the main or off hand, the reading goes to the action bar every
 * 10 game ticks. Right-clicking posts the coloured reading to chat, followed by a grey status line
 * for the dose bracket. The helpers format, colorFor and stage share the 100, 1000 and 4000 mSv
 * cut-offs, so the colour and the status text always agree.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.reactor.Radiation;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Personal dosimeter: shows the holder's accumulated dose. Also right-clicking reveals a short status line
 * based on the dose bracket.
 */
public class DosimeterItem extends Item {

    public DosimeterItem(Properties props) {
        // Each slot holds at most one dosimeter.
        super(props.stacksTo(1));
    }

    /** Dose text in mSv, switching to Sv from 1000 mSv upwards. */
    public static String format(float doseMsv) {
        // For example, 2500 gives "2.50 Sv" and 250 gives "250.0 mSv".
        return doseMsv >= 1000f
                ? String.format("%.2f Sv", doseMsv / 1000f)
                : String.format("%.1f mSv", doseMsv);
    }

    /** Severity colour thresholds (mSv): ≥4000 dark red, ≥1000 red, ≥100 gold, otherwise green. */
    public static ChatFormatting colorFor(float doseMsv) {
        // Checks run from the highest threshold down, so each dose falls into exactly one bracket.
        if (doseMsv >= 4000f) return ChatFormatting.DARK_RED;
        if (doseMsv >= 1000f) return ChatFormatting.RED;
        if (doseMsv >= 100f) return ChatFormatting.GOLD;
        return ChatFormatting.GREEN;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean isSelected) {
        // Only the server copy of a server player sends messages.
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        // isSelected covers the main hand, and the off hand is matched by reference to this exact
        // stack.
        boolean held = isSelected || player.getOffhandItem() == stack;
        // At 20 ticks per second this refreshes twice a second.
        if (!held || level.getGameTime() % 10 != 0) return;
        float dose = player.getData(RadiationAttachments.DOSE_MSV.get());
        // Overlay true writes to the action bar, which is replaced on each refresh instead of
        // filling the chat.
        player.displayClientMessage(Component.translatable("item.goingnuclear.dosimeter.reading",
                format(dose)).withStyle(colorFor(dose)), /*overlay*/ true);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            float dose = sp.getData(RadiationAttachments.DOSE_MSV.get());
            // Overlay false sends the reading to chat, so it stays after the click.
            sp.displayClientMessage(Component.translatable("item.goingnuclear.dosimeter.reading",
                    format(dose)).withStyle(colorFor(dose)), /*overlay*/ false);
            // The stage index completes the translation key, so 1500 mSv gives stage 2 and the key
            // "...stage.2".
            sp.displayClientMessage(Component.translatable("item.goingnuclear.dosimeter.stage." + stage(dose))
                    .withStyle(ChatFormatting.GRAY), /*overlay*/ false);
            // The "dosimeter" key is passed to Radiation.award only once the dose is above 1 mSv.
            if (dose > 1f) Radiation.award(sp, "dosimeter");
        }
        // The vanilla helper returns success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Maps a dose to bracket 0 to 3 using colorFor's thresholds.
     */
    private static int stage(float doseMsv) {
        if (doseMsv >= 4000f) return 3;
        if (doseMsv >= 1000f) return 2;
        if (doseMsv >= 100f) return 1;
        return 0;
    }
}
