// Stand-in for Minecraft's SoundType: only what the mod calls.
package net.minecraft.world.level.block;

/**
 * Bare markers without the game's sound events, volume or pitch.
 */
public final class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType GRAVEL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType DEEPSLATE = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();

    private SoundType() {
    }
}
