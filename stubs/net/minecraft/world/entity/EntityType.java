// Stand-in for Minecraft's EntityType: only what the mod calls.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
}
