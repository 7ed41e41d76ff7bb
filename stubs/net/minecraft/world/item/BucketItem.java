// Stand-in for Minecraft's BucketItem: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public static ItemStack getEmptySuccessItem(ItemStack stack, Player player) {
        return player.isCreative() ? stack : new ItemStack(Items.BUCKET);
    }
}
