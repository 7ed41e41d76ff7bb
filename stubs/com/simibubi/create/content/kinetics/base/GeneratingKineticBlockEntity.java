// Stand-in for Create's GeneratingKineticBlockEntity: only what the mod calls.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A source of rotation: its speed is the speed it generates. */
public class GeneratingKineticBlockEntity extends KineticBlockEntity {

    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    public void updateGeneratedRotation() {
        calculateAddedStressCapacity();
        // Only this block's own speed changes here; Create's version also detaches and reattaches
        // it to its kinetic network.
        setSpeed(getGeneratedSpeed());
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        float capacity = calculateAddedStressCapacity() * Math.abs(speed);
        if (capacity == 0) return added;
        tooltip.add(Component.literal("    Generator Stats:"));
        tooltip.add(Component.literal("     Stress Capacity: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format("%.0f su", capacity)).withStyle(ChatFormatting.AQUA)));
        return true;
    }
}
