/*
 * A fuel channel block whose state holds a fueled flag and a glow level from 0 to 3. light turns
 * that state into a block light value. On the client, fueled channels send up bubbles into water
 * above them and throw blue sparks out through sides that are not solid, both more often at higher
 * glow.
 */
package com.example.goingnuclear.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.joml.Vector3f;

/** One cell of a fuel bundle, with a fueled flag and a pellet glow level. */
public class FuelChannelBlock extends Block implements ReactorPart {

    public static final BooleanProperty FUELED = BooleanProperty.create("fueled");
    /** Glow level, 0-3. */
    public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, 3);

    /**
     * New channels start empty and dark.
     */
    public FuelChannelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FUELED, false).setValue(GLOW, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FUELED, GLOW);
    }

    /**
     * Multiplies before the integer divide: glow 0 gives 5, 1 gives 8, 2 gives 11, 3 gives 15, so
     * the top value stays within the light range; unfueled gives 0 whatever the glow.
     */
    public static int light(BlockState state) {
        return state.getValue(FUELED) ? 5 + state.getValue(GLOW) * 10 / 3 : 0;
    }

    // blue dust spark
    private static final DustParticleOptions SPARK = new DustParticleOptions(
            new Vector3f(0.25F, 0.60F, 1.0F), 0.7F);

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Unfueled channels make no bubbles or sparks at all.
        if (!state.getValue(FUELED)) {
            return;
        }
        int glow = state.getValue(GLOW);
        // bubbles rise from glowing fuel under water, more often the brighter it glows
        if (glow >= 1 && random.nextInt(5 - glow) == 0) {
            BlockPos up = pos.above();
            if (level.getFluidState(up).is(FluidTags.WATER)) {
                level.addParticle(ParticleTypes.BUBBLE_COLUMN_UP,
                        pos.getX() + 0.3 + random.nextDouble() * 0.4, pos.getY() + 1.0,
                        pos.getZ() + 0.3 + random.nextDouble() * 0.4,
                        0.0, 0.04 + 0.03 * glow, 0.0);
            }
        }
        // A spark goes ahead when the roll is at most glow: glow 0 one in four, glow 2 three in
        // four, glow 3 every tick.
        if (random.nextInt(4) > glow) {
            return;
        }
        Direction d = Direction.getRandom(random);
        // A solid neighbour would hide the spark, so that face is skipped for this tick.
        if (level.getBlockState(pos.relative(d)).isSolidRender(level, pos.relative(d))) {
            return;
        }
        // The 0.55 offset puts the spark just outside the chosen face; it drifts outward from that
        // face with a small added upward lift.
        level.addParticle(SPARK,
                pos.getX() + 0.5 + d.getStepX() * 0.55 + (random.nextDouble() - 0.5) * 0.4,
                pos.getY() + 0.5 + d.getStepY() * 0.55 + (random.nextDouble() - 0.5) * 0.4,
                pos.getZ() + 0.5 + d.getStepZ() * 0.55 + (random.nextDouble() - 0.5) * 0.4,
                d.getStepX() * 0.01, d.getStepY() * 0.01 + 0.01, d.getStepZ() * 0.01);
    }
}
