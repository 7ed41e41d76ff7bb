package com.example.goingnuclear.item;

import com.example.goingnuclear.net.FalloutMapPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** Radiation scanner: opens the fallout map around the player. */
public class RadiationMapItem extends Item {

    public RadiationMapItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The server takes the snapshot and sends it; the client opens the map when it arrives, and
        // the open map asks for fresh snapshots by itself.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The snapshot is centred on this player.
            PacketDistributor.sendToPlayer(sp, FalloutMapPayload.of(sp));
        }
        // The item is not used up; the held stack comes back unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
