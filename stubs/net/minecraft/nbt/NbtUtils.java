// Stand-in for Minecraft's NbtUtils: only what the mod calls.
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public final class NbtUtils {
    public static Tag writeBlockPos(BlockPos pos) { return new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()}); }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        return tag.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 3
                ? Optional.of(new BlockPos(a.getAsIntArray()[0], a.getAsIntArray()[1], a.getAsIntArray()[2])) : Optional.empty();
    }
}
