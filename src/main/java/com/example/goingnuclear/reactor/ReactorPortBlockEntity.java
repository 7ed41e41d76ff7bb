/*
 * Exposes one controller tank through a port block, chosen by the MODE block-state property, as a
 * fluid handler. Fuel and cold-leg ports also get a two-slot item handler that empties bottles and
 * buckets into that tank. The controller is found from a stored position and used only while its
 * block entity is an assembled ReactorControllerBlockEntity; otherwise handler calls move nothing
 * and return empty or zero. On every second game tick, serverTick pulls fluid from neighbours into
 * cold-leg ports and pushes fluid out of hot-leg, waste and relief ports, skipping neighbouring
 * ReactorPart blocks. The venting flag is saved and is the only value sent to clients.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.hazard.Condensation;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A reactor fluid connection. Its mode selects the controller buffer it
 * exposes: cold-leg and fuel ports accept fluid, pulling from neighbours for
 * the cold leg; hot-leg, waste and relief ports push their buffer out.
 */
public class ReactorPortBlockEntity extends BlockEntity {

    /**
     * Largest amount moved per neighbour side on each transfer tick; since transfers run only on
     * even ticks, one side can move at most 4000 every two ticks.
     */
    private static final int PUSH_PER_TICK = 4000;

    @Nullable private BlockPos controllerPos;
    private boolean venting;

    public ReactorPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_PORT.get(), pos, state);
    }

    /**
     * Falls back to COLD_LEG when the block state has no MODE property.
     */
    public ReactorPortKind kind() {
        return getBlockState().hasProperty(ReactorPortBlock.MODE)
                ? getBlockState().getValue(ReactorPortBlock.MODE)
                : ReactorPortKind.COLD_LEG;
    }

    /** Null for relief ports. */
    @Nullable
    public IFluidHandler getFluidHandler() {
        // Relief ports hand out no handler to callers, yet serverTick still pushes their steam
        // through the private fluids view.
        return switch (kind()) {
            case COLD_LEG, HOT_LEG, FUEL, WASTE -> fluids;
            case RELIEF -> null;
        };
    }

    /** Fuel and cold-leg ports accept filled bottles/buckets; slot 0 is input, slot 1 holds the emptied container. */
    private ItemStack leftover = ItemStack.EMPTY;

    /**
     * Slot 0 always reads as empty because an accepted item is consumed at once; slot 1 holds the
     * single emptied container until it is extracted.
     */
    private final IItemHandler items = new IItemHandler() {
        @Override public int getSlots() { return 2; }
        @Override public ItemStack getStackInSlot(int slot) {
            return slot == 1 ? leftover : ItemStack.EMPTY;
        }
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Refuses anything while an emptied container still waits in slot 1, so at most one
            // container is held. Also refuses slot 1 and empty stacks; returning the stack
            // unchanged means nothing was taken.
            if (slot != 0 || stack.isEmpty() || !leftover.isEmpty()) return stack;
            var c = controller();
            if (c == null) return stack;
            FluidStack content = FluidStack.EMPTY;
            ItemStack empty = ItemStack.EMPTY;
            var item = stack.getItem();
            // Only these four item and mode pairs are accepted: a bottle carries 250 and a bucket
            // 1000.
            if (kind() == ReactorPortKind.FUEL && item == ModItems.ENRICHED_URANYL_NITRATE_BOTTLE.get()) {
                content = new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 250);
                empty = new ItemStack(Items.GLASS_BOTTLE);
            } else if (kind() == ReactorPortKind.FUEL && item == ModItems.ENRICHED_URANYL_NITRATE_BUCKET.get()) {
                content = new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 1000);
                empty = new ItemStack(Items.BUCKET);
            } else if (kind() == ReactorPortKind.COLD_LEG && item == Items.WATER_BUCKET) {
                content = new FluidStack(Fluids.WATER, 1000);
                empty = new ItemStack(Items.BUCKET);
            } else if (kind() == ReactorPortKind.COLD_LEG
                    && item == ModItems.PRIMARY_COOLANT_COLD_BUCKET.get()) {
                content = new FluidStack(ModFluids.PRIMARY_COOLANT_COLD.get(), 1000);
                empty = new ItemStack(Items.BUCKET);
            }
            if (content.isEmpty()) return stack;
            // All or nothing: if the tank cannot take the full amount, the item is refused; for
            // example, with 800 free space a 1000 bucket is rejected.
            if (fluids.fill(content, IFluidHandler.FluidAction.SIMULATE) < content.getAmount()) return stack;
            if (!simulate) {
                // Fills through the fluids view rather than the tank, so fuel inserts also reach
                // onFuelAdded on the controller.
                fluids.fill(content, IFluidHandler.FluidAction.EXECUTE);
                leftover = empty;
                setChanged();
            }
            // Exactly one item is consumed per call, whatever the stack size; the copy leaves the
            // caller's stack untouched. A simulated call returns the same result but changes
            // nothing.
            ItemStack rest = stack.copy();
            rest.shrink(1);
            return rest;
        }
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // The requested amount is ignored; the single stored container is returned whole.
            if (slot != 1 || leftover.isEmpty()) return ItemStack.EMPTY;
            ItemStack out = leftover.copy();
            if (!simulate) {
                leftover = ItemStack.EMPTY;
                setChanged();
            }
            return out;
        }
        @Override public int getSlotLimit(int slot) { return 1; }
        // Any item counts as valid for slot 0 here; the real filtering happens in insertItem.
        @Override
        public boolean isItemValid(int slot, ItemStack stack) { return slot == 0; }
    };

    @Nullable
    public IItemHandler getItemHandler() {
        // Hot-leg, waste and relief ports expose no item handler.
        return kind() == ReactorPortKind.FUEL || kind() == ReactorPortKind.COLD_LEG ? items : null;
    }

    public boolean isVenting() {
        return venting;
    }

    public void setVenting(boolean value) {
        // Acts only when the value changes and a level is present; before that, the call leaves
        // the flag as it was.
        if (venting != value && level != null) {
            venting = value;
            setChanged();
            // Sends a client update, which carries the update tag holding the venting flag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Clearing the controller also switches venting off.
     */
    public void setController(@Nullable BlockPos pos) {
        controllerPos = pos;
        if (pos == null) {
            setVenting(false);
        }
        setChanged();
    }

    @Nullable
    private ReactorControllerBlockEntity controller() {
        // Resolved again on every call, so a removed or disassembled controller cuts the port off
        // without any notification.
        if (controllerPos == null || level == null) return null;
        if (level.getBlockEntity(controllerPos) instanceof ReactorControllerBlockEntity c
                && c.isAssembled()) {
            return c;
        }
        return null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactorPortBlockEntity be) {
        ReactorPortKind kind = be.kind();
        // On odd ticks a cold-leg port falls through to the second check, which also fails, so it
        // does nothing.
        if (kind == ReactorPortKind.COLD_LEG && level.getGameTime() % 2 == 0) {
            // Pull fluid from neighbouring handlers into the cold-leg buffer.
            for (var dir : Direction.values()) {
                BlockPos n = pos.relative(dir);
                // Neighbours that are ReactorPart blocks are skipped, so ports never trade fluid
                // with the reactor structure itself.
                if (level.getBlockState(n).getBlock() instanceof ReactorPart) continue;
                var extSide = level.getCapability(Capabilities.FluidHandler.BLOCK, n, dir.getOpposite());
                if (extSide == null) continue;
                // Simulates the neighbour's drain first, then takes from it for real only what the
                // buffer actually accepted, in that same fluid.
                var offer = extSide.drain(PUSH_PER_TICK, IFluidHandler.FluidAction.SIMULATE);
                // isFluidValid on the view checks both that this mode accepts fluid and that the
                // controller tank accepts this fluid.
                if (offer.isEmpty() || !be.fluids.isFluidValid(0, offer)) continue;
                int taken = be.fluids.fill(offer, IFluidHandler.FluidAction.EXECUTE);
                if (taken > 0) {
                    extSide.drain(new FluidStack(offer.getFluidHolder(), taken),
                            IFluidHandler.FluidAction.EXECUTE);
                }
            }
            return;
        }
        if ((kind == ReactorPortKind.HOT_LEG || kind == ReactorPortKind.WASTE || kind == ReactorPortKind.RELIEF)
                && level.getGameTime() % 2 == 0) {
            IFluidHandler own = be.fluids;
            // An empty buffer skips all neighbour lookups for the tick.
            if (own.getFluidInTank(0).isEmpty()) return;
            for (var dir : Direction.values()) {
                BlockPos n = pos.relative(dir);
                if (level.getBlockState(n).getBlock() instanceof ReactorPart) continue;
                var dest = level.getCapability(Capabilities.FluidHandler.BLOCK, n, dir.getOpposite());
                if (dest == null) continue;
                // Simulated again for each side, so later sides only see what is left; once the
                // buffer runs dry the whole tick ends.
                var offer = own.drain(PUSH_PER_TICK, IFluidHandler.FluidAction.SIMULATE);
                if (offer.isEmpty()) return;
                // The neighbour fills for real first, and the buffer is then drained by exactly
                // the amount it accepted.
                int accepted = dest.fill(offer, IFluidHandler.FluidAction.EXECUTE);
                if (accepted > 0) {
                    own.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
                    // Steam pushed out of a relief port: track condensation at the outlet.
                    if (kind == ReactorPortKind.RELIEF) {
                        // Called for each side that accepted steam, at that neighbour's position.
                        Condensation.track(level, n);
                    }
                }
            }
        }
    }

    // View onto the controller buffer matching this port's mode; cold-leg and
    // fuel ports only accept fluid, the others only give it out.
    private final IFluidHandler fluids = new IFluidHandler() {
        // Maps the mode to the matching controller tank; null when there is no assembled
        // controller.
        @Nullable
        private FluidTank tank() {
            var c = controller();
            if (c == null) return null;
            return switch (kind()) {
                case COLD_LEG -> c.coldBuffer;
                case HOT_LEG -> c.outBuffer;
                case FUEL -> c.fuel;
                case WASTE -> c.waste;
                case RELIEF -> c.steam;
            };
        }

        private boolean fillOnly() {
            return kind() == ReactorPortKind.COLD_LEG || kind() == ReactorPortKind.FUEL;
        }

        @Override public int getTanks() { return 1; }

        @Override
        public FluidStack getFluidInTank(int tank) {
            var t = tank();
            return t == null ? FluidStack.EMPTY : t.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            var t = tank();
            return t == null ? 0 : t.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            var t = tank();
            // False for output modes, so neither the pull loop nor outside fillers can push fluid
            // into hot-leg, waste or relief buffers.
            return t != null && fillOnly() && t.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            var t = tank();
            if (t == null || !fillOnly()) return 0;
            int n = t.fill(resource, action);
            // Only real fuel fills notify the controller, passing the amount filled and always the
            // REACTOR_GRADE fuel type.
            if (n > 0 && action.execute() && kind() == ReactorPortKind.FUEL) {
                var c = controller();
                if (c != null) c.onFuelAdded(n, NuclearFuel.REACTOR_GRADE);
            }
            return n;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            var t = tank();
            // Fill-only ports refuse drains, so neighbours cannot pull fuel or cold coolant back
            // out through them.
            return t == null || fillOnly() ? FluidStack.EMPTY : t.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            var t = tank();
            return t == null || fillOnly() ? FluidStack.EMPTY : t.drain(maxDrain, action);
        }
    };

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (controllerPos != null) {
            // The controller key is written only when one is set; on load a missing key gives
            // null.
            tag.put("Controller", NbtUtils.writeBlockPos(controllerPos));
        }
        tag.putBoolean("Venting", venting);
        // Leftover is written only when present; on load a missing key yields an empty compound,
        // which parseOptional turns into an empty stack.
        if (!leftover.isEmpty()) tag.put("Leftover", leftover.save(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        controllerPos = tag.contains("Controller")
                ? NbtUtils.readBlockPos(tag, "Controller").orElse(null)
                : null;
        // A missing Venting key reads as false.
        venting = tag.getBoolean("Venting");
        leftover = ItemStack.parseOptional(registries, tag.getCompound("Leftover"));
    }

    // Only the venting flag is synced to clients.
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only the venting flag; the controller position and leftover stay on the
        // server.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Venting", venting);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
