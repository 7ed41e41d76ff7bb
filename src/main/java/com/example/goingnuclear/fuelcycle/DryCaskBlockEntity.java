/*
 * Stores spent fuel in a SpentFuelStore of fixed capacity and, on the server, decays it in 20-tick
 * steps. Transfers arrive through receive, which marks the entity dirty; each decay step also
 * marks it dirty and sends a block update so the client copy's goggle tooltip shows current volume
 * and activities. Radiation code reads the stored volume and the store's emission scaled by the
 * cask shielding. The store is written into the save tag, and that same tag is the client update
 * payload, so disk and client see the same fields.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.Spillable;
import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveSource;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dry spent-fuel storage. Holds spent fuel and decays it over time.
 */
public class DryCaskBlockEntity extends BlockEntity implements RadioactiveSource, Spillable,
        IHaveGoggleInformation {

    /**
     * Used for the store's size, for freeSpace and for the tooltip's upper bound.
     */
    public static final int CAPACITY = 8000;
    /** Shielding factor applied to the stored fuel's emission. */
    private static final double CASK_SHIELDING = 0.03;

    public final SpentFuelStore store = new SpentFuelStore(CAPACITY);

    public DryCaskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRY_CASK.get(), pos, state);
    }

    /**
     * Room left in mB; for example 6500 mB stored gives 1500.
     */
    public int freeSpace() {
        return CAPACITY - store.tank.getFluidAmount();
    }

    /**
     * Marking dirty makes the level save the changed contents.
     */
    public void receive(SpentFuelStore.Transfer t) {
        store.give(t);
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DryCaskBlockEntity be) {
        // Runs only when game time is a multiple of 20, so each call advances decay by exactly
        // that interval; the step passed to decay has to match the interval.
        if (level.getGameTime() % 20 == 0) {
            be.store.decay(20L);
            // Saved with the decay, and sent to the client twin for the goggles.
            be.setChanged();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    // -------- RadioactiveSource --------
    @Override
    public int radioactiveVolume() {
        return store.tank.getFluidAmount();
    }

    @Override
    public RadioSources.Emission emission() {
        // The store applies the cask's shielding factor to its own emission.
        return store.emission(CASK_SHIELDING);
    }

    // -------- Goggles --------
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.goingnuclear.dry_cask")));
        tooltip.add(row("fuelcycle.goingnuclear.waste",
                store.tank.getFluidAmount() + " / " + CAPACITY + " mB", ChatFormatting.YELLOW));
        tooltip.add(row("fuelcycle.goingnuclear.medium",
                String.format("%.2e Bq", store.mediumBq), ChatFormatting.GOLD));
        tooltip.add(row("fuelcycle.goingnuclear.long",
                String.format("%.2e Bq", store.longBq), ChatFormatting.GRAY));
        // Returning true tells the goggle overlay to show these lines.
        return true;
    }

    /**
     * Builds an indented line with a grey translated label followed by the value in the given
     * colour.
     */
    private static Component row(String key, String value, ChatFormatting color) {
        return Component.literal("     ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": "))
                .append(Component.literal(value).withStyle(color));
    }

    // -------- Persistence --------
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        store.save(tag, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Full save data without id and position, so clients receive the same store fields that go
        // to disk.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        store.load(tag, registries);
    }
}
