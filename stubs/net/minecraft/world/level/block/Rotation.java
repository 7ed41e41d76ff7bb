// Stand-in for Minecraft's Rotation: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * Turns horizontal directions clockwise by ordinal quarter turns; vertical directions stay.
 */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    private static final Direction[] CLOCKWISE = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        int i = java.util.Arrays.asList(CLOCKWISE).indexOf(direction);
        return CLOCKWISE[(i + ordinal()) % 4];
    }
}
