// Stand-in for Ponder's Selection: only what the mod calls.
package net.createmod.ponder.api.scene;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** A set of positions in a scene. */
public class Selection {
    private final Set<BlockPos> positions;

    Selection(Set<BlockPos> positions) {
        this.positions = Collections.unmodifiableSet(positions);
    }

    public Selection add(Selection other) {
        Set<BlockPos> union = new LinkedHashSet<>(positions);
        union.addAll(other.positions);
        return new Selection(union);
    }

    public Selection substract(Selection other) {
        Set<BlockPos> rest = new LinkedHashSet<>(positions);
        rest.removeAll(other.positions);
        return new Selection(rest);
    }

    public Set<BlockPos> positions() {
        return positions;
    }

    /** The count and the bounds, e.g. "25 of 1,1,1..5,1,5". */
    @Override
    public String toString() {
        if (positions.isEmpty()) return "0";
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : positions) {
            int[] c = {p.getX(), p.getY(), p.getZ()};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], c[i]);
                max[i] = Math.max(max[i], c[i]);
            }
        }
        return positions.size() + " of " + min[0] + "," + min[1] + "," + min[2] + ".." + max[0] + "," + max[1] + "," + max[2];
    }
}
