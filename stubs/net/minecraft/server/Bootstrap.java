// Stand-in for Minecraft's Bootstrap: only what the mod calls.
package net.minecraft.server;

import java.util.Objects;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

// Loads the vanilla blocks, fluids and items, which register themselves by name as their classes load.
public class Bootstrap {
    public static void bootStrap() {
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Fluids.EMPTY);
        Objects.requireNonNull(Items.AIR);
    }
}
