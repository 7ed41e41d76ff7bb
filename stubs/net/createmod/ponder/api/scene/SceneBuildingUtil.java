// Stand-in for Ponder's SceneBuildingUtil: only what the mod calls.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Positions, vectors and selections in scene space. */
public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();
    private final PositionUtil grid = new PositionUtil();

    public SelectionUtil select() {
        return select;
    }

    public VectorUtil vector() {
        return vector;
    }

    public PositionUtil grid() {
        return grid;
    }

    public static class SelectionUtil {
        public Selection position(int x, int y, int z) {
            return fromTo(x, y, z, x, y, z);
        }

        public Selection fromTo(int x0, int y0, int z0, int x1, int y1, int z1) {
            Set<BlockPos> box = new LinkedHashSet<>();
            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
                for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                    for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                        box.add(new BlockPos(x, y, z));
            return new Selection(box);
        }
    }

    public static class VectorUtil {
        public Vec3 centerOf(int x, int y, int z) {
            return Vec3.atCenterOf(new BlockPos(x, y, z));
        }

        /** The centre of the given face of the block. */
        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.atCenterOf(pos).add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5);
        }
    }

    public static class PositionUtil {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }
}
