// Stand-in for Minecraft's ChunkAccess: only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public abstract class ChunkAccess {
    private final LevelChunkSection[] sections = new LevelChunkSection[(Level.MAX_Y - Level.MIN_Y) >> 4];
    private boolean unsaved;

    public int getSectionIndex(int y) {
        return (y >> 4) - (Level.MIN_Y >> 4);
    }

    public LevelChunkSection getSection(int index) {
        if (sections[index] == null) sections[index] = new LevelChunkSection();
        return sections[index];
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }
}
