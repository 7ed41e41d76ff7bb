package com.example.goingnuclear.machine;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A lead-clad fluid tank. A thin subclass of Create's tank so it gets its own block entity type.
 */
public class LeadTankBlock extends FluidTankBlock {

    public LeadTankBlock(BlockBehaviour.Properties properties) {
        // The false flag is passed straight to Create's tank constructor; its meaning is defined
        // there.
        super(properties, false);
    }

    @Override
    public Class<FluidTankBlockEntity> getBlockEntityClass() {
        // The block entity class stays Create's tank class, while the type below decides which
        // subclass is created.
        return FluidTankBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FluidTankBlockEntity> getBlockEntityType() {
        // The registered lead tank type is what makes placed tanks use the lead tank block entity.
        return ModBlockEntities.LEAD_TANK.get();
    }
}
