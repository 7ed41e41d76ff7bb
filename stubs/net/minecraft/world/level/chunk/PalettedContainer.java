// Stand-in for Minecraft's PalettedContainer: only what the mod calls.
package net.minecraft.world.level.chunk;

public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final int size;
    /**
     * A plain array with no palette, unlike Minecraft's paletted, bit-packed storage.
     */
    private final Object[] values;

    public PalettedContainer(int size, T initial) {
        this.size = size;
        this.values = new Object[size * size * size];
        java.util.Arrays.fill(values, initial);
    }

    private int index(int x, int y, int z) {
        return (y * size + z) * size + x;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) values[index(x, y, z)];
    }

    @SuppressWarnings("unchecked")
    public T getAndSetUnchecked(int x, int y, int z, T value) {
        T old = (T) values[index(x, y, z)];
        values[index(x, y, z)] = value;
        return old;
    }
}
