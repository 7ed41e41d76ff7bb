package com.example.goingnuclear.machine;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Small VoxelShape toolkit: build a union from boxes and produce rotated copies for blocks that
 * face different directions.
 */
public final class ShapeUtil {
    private ShapeUtil() {}

    /** Union of {@code {x0,y0,z0,x1,y1,z1}} boxes (coordinates 0..16), optimized. */
    public static VoxelShape union(double[]... boxes) {
        // Joins without optimizing in the loop and optimizes once at the end, which is cheaper.
        VoxelShape result = Shapes.empty();
        for (double[] b : boxes) {
            result = Shapes.joinUnoptimized(result, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]), BooleanOp.OR);
        }
        return result.optimize();
    }

    /** Rotates {@code shape} about the vertical (Y) axis by {@code quarterTurns} × 90°. */
    public static VoxelShape rotateY(VoxelShape shape, int quarterTurns) {
        VoxelShape[] buffer = {shape, Shapes.empty()};
        // Normalizes negative or large counts; e.g. -1 gives 3 and 5 gives 1.
        for (int i = 0; i < ((quarterTurns % 4) + 4) % 4; i++) {
            buffer[1] = Shapes.empty();
            buffer[0].forAllBoxes((x0, y0, z0, x1, y1, z1) ->
                    buffer[1] = Shapes.or(buffer[1], Shapes.box(1 - z1, y0, x0, 1 - z0, y1, x1)));
            buffer[0] = buffer[1];
        }
        return buffer[0];
    }

    /** Rotates {@code shape} about the X axis by {@code quarterTurns} × 90°. */
    public static VoxelShape rotateX(VoxelShape shape, int quarterTurns) {
        VoxelShape[] buffer = {shape, Shapes.empty()};
        for (int i = 0; i < ((quarterTurns % 4) + 4) % 4; i++) {
            buffer[1] = Shapes.empty();
            buffer[0].forAllBoxes((x0, y0, z0, x1, y1, z1) ->
                    buffer[1] = Shapes.or(buffer[1], Shapes.box(x0, z0, 1 - y1, x1, z1, 1 - y0)));
            buffer[0] = buffer[1];
        }
        return buffer[0];
    }

    /**
     * Rotates a {@code Direction.NORTH}-facing shape to the given horizontal {@code facing};
     * vertical directions return the shape unchanged.
     */
    public static VoxelShape facing(VoxelShape north, Direction facing) {
        return switch (facing) {
            case EAST -> rotateY(north, 1);
            case SOUTH -> rotateY(north, 2);
            case WEST -> rotateY(north, 3);
            // UP and DOWN have no horizontal rotation, so the shape is returned unchanged.
            default -> north;
        };
    }

    /**
     * Rotates a {@code Direction.UP}-facing shape to point along {@code dir}.
     */
    public static VoxelShape directional(VoxelShape up, Direction dir) {
        return switch (dir) {
            case NORTH -> rotateX(up, 1);
            // Tilts up to north first, then spins that about Y to the target side.
            case EAST -> rotateY(rotateX(up, 1), 1);
            case SOUTH -> rotateY(rotateX(up, 1), 2);
            case WEST -> rotateY(rotateX(up, 1), 3);
            // Two X turns flip the shape upside down.
            case DOWN -> rotateX(up, 2);
            default -> up;
        };
    }

}
