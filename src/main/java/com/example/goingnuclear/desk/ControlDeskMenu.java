/*
 * Builds the container for a control desk at a block position. In physics mode construction stops
 * before any slot is added; otherwise menu indices 0 and 1 are ghost slots backed by the frequency
 * handler, 2 to 28 are the main inventory and 29 to 37 the hotbar. Clicks on the two ghost indices
 * copy one item of the carried stack into the handler, other clicks take the normal container
 * path, and shift-click moves nothing.
 */
package com.example.goingnuclear.desk;

import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.registry.ModMenus;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu for the control desk. In physics mode it has no slots; otherwise it holds
 * two ghost frequency slots followed by the player inventory and hotbar.
 */
public class ControlDeskMenu extends AbstractContainerMenu {
    /**
     * Read by stillValid to check both the block type and the player's distance.
     */
    public final BlockPos pos;
    /**
     * When true the menu has no slots, and clicked ignores every click.
     */
    public final boolean physics;
    /**
     * Two-slot handler behind the ghost slots; clicked writes to it directly instead of going
     * through the slots.
     */
    private final ItemStackHandler frequency;
    /** Latest reactor snapshot shown by the screen. */
    public ReactorSnapshot snapshot = ReactorSnapshot.NONE;
    /** Recent temperature, power and pressure samples. */
    public float[] histTemp = new float[DeskLayout.HISTORY];
    public float[] histPower = new float[DeskLayout.HISTORY];
    public float[] histPressure = new float[DeskLayout.HISTORY];
    /**
     * Starts as an immutable empty list, so it has to be replaced rather than added to.
     */
    public List<DeskEvent> events = List.of();

    /**
     * Always builds the slotted, non-physics menu.
     */
    public ControlDeskMenu(int id, Inventory inv, BlockPos pos, ItemStackHandler frequency) {
        this(id, inv, pos, frequency, false);
    }

    public ControlDeskMenu(int id, Inventory inv, BlockPos pos, ItemStackHandler frequency,
            boolean physics) {
        super(ModMenus.CONTROL_DESK.get(), id);
        this.pos = pos;
        this.physics = physics;
        this.frequency = frequency;
        // Returning here leaves the slot list empty, which is why clicked must also return early
        // in physics mode.
        if (physics)
            return;

        // ── frequency slots (ghost) ──
        addSlot(new GhostSlot(frequency, 0, DeskLayout.FREQ_X1 + 1, DeskLayout.FREQ_Y + 1));
        addSlot(new GhostSlot(frequency, 1, DeskLayout.FREQ_X2 + 1, DeskLayout.FREQ_Y + 1));

        // ── player inventory ──
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Container index col + row * 9 + 9 skips hotbar indices 0 to 8; for example row
                // 2, col 8 gives 8 + 18 + 9 = 35, the last main inventory slot, with slots spaced
                // 18 px apart.
                addSlot(new Slot(inv, col + row * 9 + 9,
                        DeskLayout.INV_X + col * 18 + 1,
                        DeskLayout.INV_Y + row * 18 + 1));
            }
        }
        // Hotbar uses container indices 0 to 8, added after the 2 ghost and 27 inventory slots.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col,
                    DeskLayout.INV_X + col * 18 + 1,
                    DeskLayout.HOTBAR_Y + 1));
        }
    }

    /**
     * Reads the position and then the physics flag, so the opener must write them in that order;
     * the frequency handler here is a new empty one.
     */
    public static ControlDeskMenu fromNetwork(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        return new ControlDeskMenu(id, inv, buf.readBlockPos(), new ItemStackHandler(2), buf.readBoolean());
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (physics)
            return;
        if (slotId == 0 || slotId == 1) {
            if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE || type == ClickType.SWAP) {
                ItemStack carried = getCarried();
                // A one-item copy acts as a marker and leaves the carried stack untouched;
                // clicking with an empty hand clears the slot.
                frequency.setStackInSlot(slotId,
                        carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
                broadcastChanges();
            }
        } else {
            super.clicked(slotId, button, type, player);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY; // shift-click moves nothing
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the block is no longer a control desk or the player is more than 8
        // blocks (64 squared) from the block centre.
        return player.level().getBlockState(pos).getBlock() instanceof ControlDeskBlock
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0D;
    }

    /** Ghost slot: its stack is set by clicks on the menu, never placed or taken. */
    private static class GhostSlot extends SlotItemHandler {
        GhostSlot(ItemStackHandler h, int index, int x, int y) {
            super(h, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Refusing placement keeps normal container logic from inserting items; clicked sets
            // the stack instead.
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
