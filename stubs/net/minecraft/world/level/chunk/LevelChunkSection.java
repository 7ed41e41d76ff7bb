// Stand-in for Minecraft's LevelChunkSection: only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class LevelChunkSection {
    /**
     * Biome entries start null here. Minecraft fills them.
     */
    private final PalettedContainer<Holder<Biome>> biomes = new PalettedContainer<>(4, null);

    public PalettedContainerRO<Holder<Biome>> getBiomes() {
        return biomes;
    }
}
