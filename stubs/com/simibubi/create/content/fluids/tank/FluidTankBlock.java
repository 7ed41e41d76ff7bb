// Stand-in for Create's FluidTankBlock: only what the mod calls.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.Block;

/** A fluid tank block; here every tank block is a tank of its own. */
public abstract class FluidTankBlock extends Block implements IBE<FluidTankBlockEntity> {
    /**
     * creative is ignored here.
     */
    public FluidTankBlock(Properties properties, boolean creative) {
        super(properties);
    }
}
