package com.example.goingnuclear.radiation;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Core radiation math: inverse-square with line-of-sight attenuation through
 * blocks, and exponential activity decay.
 */
public final class RadiationPhysics {
    private RadiationPhysics() {}

    /** Gamma dose-rate constant: μSv/h at 1 m from 1 MBq of an unshielded point source. */
    public static final double GAMMA_CONSTANT = 5.5e-8;

    /** Source "size": quadratic falloff is measured from at least this distance. */
    public static final double MIN_DISTANCE = 0.3;

    public enum RadiationType {
        /**
         * The factor scales the half-value layer, so alpha at 0.02 needs only 2% of the gamma
         * thickness to halve.
         */
        ALPHA(0.02),   // stopped by almost anything
        BETA(0.12),
        GAMMA(1.0);

        public final double hvlFactor;
        RadiationType(double hvlFactor) { this.hvlFactor = hvlFactor; }
    }

    /**
     * Exponential activity decay. half-life-ticks &lt;= 0 means no decay.
     */
    public static double decayedActivity(double activityBq, long ageTicks, long halfLifeTicks) {
        // A half-life of 0 or less means the source never decays; every built-in emission uses 0.
        if (halfLifeTicks <= 0) return activityBq;
        // Example: with age equal to two half-lives, activity times 0.25.
        return activityBq * Math.pow(0.5, (double) ageTicks / (double) halfLifeTicks);
    }

    /** Dose rate at a distance from an unshielded source, no attenuation. */
    public static double gammaDoseRate(double activityBq, double distanceMetres) {
        double d = Math.max(MIN_DISTANCE, distanceMetres);
        return GAMMA_CONSTANT * (activityBq / 1.0e6) / (d * d);
    }

    /**
     * Half-value layer of a block in centimetres — how much of this material it
     * takes to halve gamma. Beta uses the same numbers but attenuates harder.
     * Infinite means the block does not attenuate at all (air, non-occluding blocks).
     */
    public static double halfValueLayerCm(BlockState state) {
        if (state.isAir()) return Double.POSITIVE_INFINITY;
        if (state.is(ModBlocks.LEAD_BLOCK.get())) return 1.2;
        if (state.is(Blocks.IRON_BLOCK)
                || state.is(ModBlocks.REACTOR_CASING.get())
                || state.is(ModBlocks.REACTOR_CONTROLLER.get())
                || state.is(BlockTags.ANVIL)
                || state.is(Blocks.NETHERITE_BLOCK)) return 2.5;
        if (state.is(ModBlocks.GRAPHITE_MODERATOR.get())) return 8.0;
        // Any block whose description id contains "concrete" is treated as concrete, whether or
        // not it has the tag.
        if (state.is(BlockTags.create(ResourceLocation.fromNamespaceAndPath("c", "concrete")))
                || state.getBlock().getDescriptionId().contains("concrete")
                || state.is(Blocks.OBSIDIAN)) return 6.0;
        // Checked before the dirt and stone tags, so waterlogged blocks attenuate like water.
        if (state.getFluidState().is(FluidTags.WATER)) return 17.0;
        if (state.is(BlockTags.DIRT) || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL)
                || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) return 12.0;
        if (state.getBlock().getDescriptionId().contains("glass")) return 14.0;
        if (state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS)
                || state.is(BlockTags.WOOL)) return 25.0;
        // Generic solid block default: roughly stone-ish.
        return state.canOcclude() ? 12.0 : Double.POSITIVE_INFINITY;
    }

    /**
     * Transmission factor 0..1 along the straight segment from->to, stepping
     * block by block. Each crossed block counts as the configured block
     * thickness; each HVL of material halves the transmitted fraction.
     */
    public static double transmission(Level level, Vec3 from, Vec3 to, RadiationType type) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // Sources closer than half a block are never shielded.
        if (length < 0.5) return 1.0;

        // Sample at quarter-block steps so thin slabs still attenuate.
        int steps = (int) Math.min(80, Math.ceil(length / 0.25));
        double blockCm = Config.BLOCK_THICKNESS_CM.get();
        double exponent = 0;
        // The source's block and the receiver's block are left out along with the end points, so
        // neither shields itself.
        BlockPos last = BlockPos.containing(from), end = BlockPos.containing(to);
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p);
            // Repeated samples in the same block count once, so each block adds exactly one block
            // thickness.
            if (pos.equals(last) || pos.equals(end)) continue;
            last = pos;
            BlockState state = level.getBlockState(pos);
            double hvl = halfValueLayerCm(state) * type.hvlFactor;
            if (Double.isInfinite(hvl)) continue;
            // Example: a 100 cm block of lead (HVL 1.2) adds about 83 half-lives for gamma.
            exponent += blockCm / hvl;
        }
        return Math.pow(0.5, exponent);
    }
}
