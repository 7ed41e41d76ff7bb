// Stand-in for Minecraft's DamageSource: only what the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public record DamageSource(String type, boolean fire, @Nullable Entity getDirectEntity, @Nullable Entity getEntity) {
}
