// Stand-in for Minecraft's Player: only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu containerMenu;
    // What the player was shown: chat lines and action-bar (overlay) lines, oldest first.
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();

    protected Player(Level level) {
        super(level);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    public abstract boolean isCreative();
    @Override public abstract boolean isSpectator();

    public Inventory getInventory() { return inventory; }
    /**
     * Fixed at standing height here, while the game lowers the eyes when the player crouches,
     * swims or sleeps.
     */
    @Override public float getEyeHeight() { return 1.62f; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
            case HUMANOID_ARMOR -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
                else inventory.offhand.set(0, stack);
            }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            default -> { }
        }
    }

    // No tools are kept: a block that needs one is never harvested right, and the hand digs at speed 1.
    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public boolean hasCorrectToolForDrops(BlockState state) { return !state.requiresCorrectToolForDrops(); }
    public float getDestroySpeed(BlockState state) { return 1; }

    public void displayClientMessage(Component message, boolean overlay) { (overlay ? actionBar : chat).add(message); }
    public void sendSystemMessage(Component message) { chat.add(message); }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { }

    /**
     * Creative play blocks every hit here, even the void and /kill, which the game still lets
     * through invulnerability.
     */
    @Override public boolean hurt(DamageSource source, float amount) { return !isCreative() && !isSpectator() && super.hurt(source, amount); }

    @Override public void tick() {
        super.tick();
        inventory.tick();
    }
}
