// Stand-in for Create's BoilerHeater: only what the mod calls.
package com.simibubi.create.api.boiler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BoilerHeater {
    float NO_HEAT = -1;

    /** Heaters by block, as Create and its addons register them; none are registered here by default. */
    Map<Block, BoilerHeater> REGISTRY = new HashMap<>();

    float getHeat(Level level, BlockPos pos, BlockState state);

    static float findHeat(Level level, BlockPos pos, BlockState state) {
        BoilerHeater heater = REGISTRY.get(state.getBlock());
        return heater == null ? NO_HEAT : heater.getHeat(level, pos, state);
    }
}
