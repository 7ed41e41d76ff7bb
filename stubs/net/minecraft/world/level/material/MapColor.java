// Stand-in for Minecraft's MapColor: only what the mod calls.
package net.minecraft.world.level.material;

/**
 * These colours carry no id or RGB value, whereas each Minecraft MapColor holds both.
 */
public final class MapColor {
    public static final MapColor GRASS = new MapColor();
    public static final MapColor FIRE = new MapColor();
    public static final MapColor ICE = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor PLANT = new MapColor();
    public static final MapColor SNOW = new MapColor();
    public static final MapColor DIRT = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor WATER = new MapColor();
    public static final MapColor WOOD = new MapColor();
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor();
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor();
    public static final MapColor COLOR_GRAY = new MapColor();
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
    public static final MapColor PODZOL = new MapColor();
    public static final MapColor DEEPSLATE = new MapColor();

    private MapColor() {
    }
}
