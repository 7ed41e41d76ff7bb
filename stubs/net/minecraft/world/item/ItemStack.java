// Stand-in for Minecraft's ItemStack: only what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    @Nullable private final Item item;
    private int count, damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || damage == 0); }

    public ItemStack split(int n) {
        ItemStack out = copyWithCount(Math.min(n, getCount()));
        shrink(out.getCount());
        return out;
    }
    public ItemStack copy() { return copyWithCount(getCount()); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, n);
        out.damage = damage;
        out.components.putAll(components);
        return out;
    }

    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity instanceof Player p && p.isCreative()) return;
        // Unbreaking is not applied and no break sound or animation plays, unlike the game.
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    @Nullable public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.damage == b.damage && a.components.equals(b.components));
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    // Saved as the game does: id, count and the components that have a codec, by registry name.
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = (CompoundTag) prefix;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        if (damage > 0) comps.putInt("minecraft:damage", damage);
        components.forEach((type, value) -> {
            ResourceLocation key = BuiltInRegistries.registry(Registries.DATA_COMPONENT_TYPE).getKey(type);
            if (key != null && type.codec() != null) comps.put(key.toString(), toTag(encode(type, value)));
        });
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(tag.getString("id")))) return EMPTY;
        // The game's codec reads a missing count as 1 and rejects counts outside 1 to 99, and
        // neither is done here.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("count"));
        CompoundTag comps = tag.getCompound("components");
        for (String key : comps.getAllKeys()) {
            if (key.equals("minecraft:damage")) { stack.damage = comps.getInt(key); continue; }
            DataComponentType<?> type = BuiltInRegistries.registry(Registries.DATA_COMPONENT_TYPE).get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) stack.components.put(type, type.codec().decode(fromTag(comps.get(key))));
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> Object encode(DataComponentType<T> type, Object value) { return type.codec().encode((T) value); }

    private static Tag toTag(Object o) {
        if (o instanceof Map<?, ?> m) {
            CompoundTag t = new CompoundTag();
            m.forEach((k, v) -> t.put(String.valueOf(k), toTag(v)));
            return t;
        }
        if (o instanceof List<?> l) {
            ListTag t = new ListTag();
            l.forEach(v -> t.add(toTag(v)));
            return t;
        }
        if (o instanceof Long v) return LongTag.valueOf(v);
        if (o instanceof Float v) return FloatTag.valueOf(v);
        if (o instanceof Double v) return DoubleTag.valueOf(v);
        if (o instanceof Boolean v) return ByteTag.valueOf((byte) (v ? 1 : 0));
        // Bytes and shorts are widened to int tags here, while the game's codecs write each number
        // with its own tag type.
        if (o instanceof Number v) return IntTag.valueOf(v.intValue());
        return StringTag.valueOf(String.valueOf(o));
    }

    private static Object fromTag(Tag t) {
        if (t instanceof CompoundTag c) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : c.getAllKeys()) m.put(k, fromTag(c.get(k)));
            return m;
        }
        if (t instanceof ListTag l) return l.stream().map(ItemStack::fromTag).toList();
        if (t instanceof NumericTag n) return n.getAsNumber();
        return ((StringTag) t).getAsString();
    }

    /**
     * A custom name set on the stack is never shown here, while the game prefers it over the
     * item's name.
     */
    public Component getHoverName() { return Component.translatable(getItem().getDescriptionId()); }

    // The name, the item's own lines, then whatever the listeners of NeoForge's ItemTooltipEvent add.
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // The game also lists enchantments, attribute modifiers and, with advanced tooltips, the
        // id and durability, and none of that is added here.
        getItem().appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, lines));
        return lines;
    }

    @Nullable public <T> T getCapability(ItemCapability<T, Void> capability) { return capability.getCapability(this, null); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
