// Stand-in for Create's KineticBlockEntity: only what the mod calls.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A rotating block entity with no kinetic network: a user's speed is set by whatever drives its shaft
 * (setSpeed), and the network's stress and capacity reach it through updateFromNetwork.
 */
public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    protected float speed;
    protected boolean overStressed;
    protected float lastStressApplied;
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public float getSpeed() {
        return overStressed ? 0 : speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        setChanged();
        sendData();
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        // The stress, capacity and network size are not stored here, unlike Create, which keeps
        // them on the block entity.
        overStressed = currentStress > maxStress;
        sendData();
    }

    /** Stress impact per RPM. */
    public float calculateStressApplied() {
        // Always zero here; Create looks up the block's configured stress impact.
        lastStressApplied = 0;
        return 0;
    }

    /** Stress capacity per RPM. */
    public float calculateAddedStressCapacity() {
        // Always zero here; Create looks up the block's configured stress capacity.
        lastCapacityProvided = 0;
        return 0;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float impact = calculateStressApplied() * Math.abs(speed);
        if (impact == 0) return false;
        tooltip.add(Component.literal("    Kinetic Stats:"));
        tooltip.add(Component.literal("     Stress Impact: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format("%.0f su", impact)).withStyle(ChatFormatting.AQUA)));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putFloat("Speed", speed);
        tag.putBoolean("Overstressed", overStressed);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        speed = tag.getFloat("Speed");
        overStressed = tag.getBoolean("Overstressed");
    }
}
