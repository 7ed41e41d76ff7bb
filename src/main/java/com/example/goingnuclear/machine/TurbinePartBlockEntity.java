/*
 * Gives each turbine part a block entity of the registered turbine-part type, created by
 * TurbinePartBlock.newBlockEntity and adding no behaviour to the base class.
 */
package com.example.goingnuclear.machine;

import com.example.goingnuclear.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity of a turbine part; it stores nothing. */
public class TurbinePartBlockEntity extends BlockEntity {
    public TurbinePartBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TURBINE_PART.get(), pos, state);
    }
}
