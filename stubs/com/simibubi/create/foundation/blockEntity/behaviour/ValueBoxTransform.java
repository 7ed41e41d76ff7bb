// Stand-in for Create's ValueBoxTransform: only what the mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Where a value box sits on a block; it is only drawn, so nothing here is read on the common side. */
public abstract class ValueBoxTransform {

    public abstract static class Sided extends ValueBoxTransform {
        protected abstract Vec3 getSouthLocation();

        protected boolean isSideActive(BlockState state, Direction direction) {
            return true;
        }
    }
}
