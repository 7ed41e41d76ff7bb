// Stand-in for Minecraft's DamageSources: only what the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    /**
     * Registries are ignored; sources carry a type name, not the game's registered damage types.
     */
    public DamageSources(RegistryAccess registries) {
    }

    public DamageSource lava() { return new DamageSource("lava", true, null, null); }
    public DamageSource hotFloor() { return new DamageSource("hot_floor", true, null, null); }
    public DamageSource onFire() { return new DamageSource("on_fire", true, null, null); }
    public DamageSource magic() { return new DamageSource("magic", false, null, null); }
    public DamageSource wither() { return new DamageSource("wither", false, null, null); }
    public DamageSource explosion(@Nullable Entity source) { return explosion(source, null); }
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource("explosion", false, direct, causing);
    }
}
