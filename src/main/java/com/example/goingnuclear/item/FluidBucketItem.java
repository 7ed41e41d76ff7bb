package com.example.goingnuclear.item;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.material.Fluid;

/** A bucket of one of the mod's fluids. */
public class FluidBucketItem extends BucketItem {

    /**
     * Adds no behaviour to BucketItem; the bucket holds whichever fluid the caller passes in.
     */
    public FluidBucketItem(Fluid fluid, Properties props) {
        // BucketItem keeps the fluid as its content, which is where FluidBucketWrapper reads it, so
        // pipes, spouts and ports see what the bucket holds.
        super(fluid, props);
    }
}
