// Stand-in for Minecraft's PalettedContainerRO: only what the mod calls.
package net.minecraft.world.level.chunk;

public interface PalettedContainerRO<T> {
    T get(int x, int y, int z);
}
