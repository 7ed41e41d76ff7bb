package com.example.goingnuclear.item;

import com.example.goingnuclear.world.Fallout;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Purification core: each use wipes the fallout around the player and wears the core down. */
public class PurificationCoreItem extends Item {

    /** As wide as a reactor explosion's blast zone, so one use clears such a crater. */
    private static final int RADIUS = 100;

    public PurificationCoreItem(Properties props) {
        super(props);
    }

    /**
     * Every use clears and wears the core; there is no cooldown here.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The fallout grid lives on the server; the client still returns success so the hand
        // swing plays.
        if (level instanceof ServerLevel sl) {
            // Clearing is centred on the player's x and z only, so the player's height makes no
            // difference.
            Fallout.get(sl).clearAround(player.getX(), player.getZ(), RADIUS);
            // Each use costs one point of durability from the stack in the hand that was used; the
            // core breaks when none is left.
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
