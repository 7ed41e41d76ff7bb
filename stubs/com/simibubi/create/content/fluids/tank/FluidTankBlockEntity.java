// Stand-in for Create's FluidTankBlockEntity: only what the mod calls.
package com.simibubi.create.content.fluids.tank;

import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/** A one-block fluid tank: no multiblocks form here, so each tank is its own controller (1 x 1 x 1). */
public class FluidTankBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    protected SmartFluidTank tankInventory;
    protected BlockPos controller;
    protected int width = 1;
    protected int height = 1;
    protected boolean window = true;

    public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        tankInventory = createInventory();
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** Tank capacity per block, in mB. */
    public static int getCapacityMultiplier() {
        // A fixed value here; Create reads it from its server config, eight buckets by default.
        return 8000;
    }

    protected SmartFluidTank createInventory() {
        return new SmartFluidTank(getCapacityMultiplier(), this::onFluidStackChanged);
    }

    protected void onFluidStackChanged(FluidStack newFluidStack) {
        if (level == null || level.isClientSide) return;
        setChanged();
        sendData();
    }

    public SmartFluidTank getTankInventory() {
        return tankInventory;
    }

    public boolean isController() {
        return controller == null || controller.equals(worldPosition);
    }

    public void setController(BlockPos controller) {
        this.controller = controller;
        setChanged();
        sendData();
    }

    public FluidTankBlockEntity getControllerBE() {
        if (isController()) return this;
        return level != null && level.getBlockEntity(controller) instanceof FluidTankBlockEntity c ? c : null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        FluidTankBlockEntity c = getControllerBE();
        if (c == null) return false;
        // Plain English text here, where Create builds the tooltip from translated language keys.
        tooltip.add(Component.literal("    Fluid Container:"));
        FluidStack fluid = c.tankInventory.getFluid();
        tooltip.add(Component.literal("     ")
                .append(Component.literal(fluid.isEmpty() ? "Capacity:" : fluid.toString() + " /").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" " + c.tankInventory.getCapacity() + " mB")
                        .withStyle(ChatFormatting.GOLD)));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (!isController()) tag.putLong("Controller", controller.asLong());
        tag.putBoolean("Window", window);
        tag.put("TankContent", tankInventory.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        controller = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
        window = tag.getBoolean("Window");
        tankInventory.readFromNBT(registries, tag.getCompound("TankContent"));
    }
}
