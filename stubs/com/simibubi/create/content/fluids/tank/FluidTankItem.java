// Stand-in for Create's FluidTankItem: only what the mod calls.
package com.simibubi.create.content.fluids.tank;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class FluidTankItem extends BlockItem {
    /**
     * Places single tanks only.
     */
    public FluidTankItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
