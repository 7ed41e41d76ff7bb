// Stand-in for Minecraft's SoundEvents: only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = event("block.anvil.land");
    public static final SoundEvent ANVIL_PLACE = event("block.anvil.place");
    public static final SoundEvent BEACON_ACTIVATE = event("block.beacon.activate");
    public static final SoundEvent BEACON_POWER_SELECT = event("block.beacon.power_select");
    public static final SoundEvent CHAIN_PLACE = event("block.chain.place");
    public static final SoundEvent COMPARATOR_CLICK = event("block.comparator.click");
    public static final SoundEvent DRAGON_FIREBALL_EXPLODE = event("entity.dragon_fireball.explode");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE = event("entity.firework_rocket.twinkle");
    public static final SoundEvent FIRE_EXTINGUISH = event("block.fire.extinguish");
    public static final SoundEvent IRON_GOLEM_DEATH = event("entity.iron_golem.death");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = event("entity.lightning_bolt.thunder");
    public static final SoundEvent PISTON_EXTEND = event("block.piston.extend");
    public static final SoundEvent WARDEN_HEARTBEAT = event("entity.warden.heartbeat");
    public static final SoundEvent WARDEN_SONIC_BOOM = event("entity.warden.sonic_boom");
    /**
     * These four are direct holders outside any registry, whereas the game's fields are registry
     * references.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = Holder.direct(event("item.armor.equip_iron"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = Holder.direct(event("item.armor.equip_leather"));
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(event("entity.generic.explode"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = Holder.direct(event("block.note_block.bit"));

    private static SoundEvent event(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
