package com.example.goingnuclear.radiation;

import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * What radiation something emits. Everything radioactive maps to an
 * {@link Emission}; the static methods here are the single source of truth.
 */
public final class RadioSources {
    private RadioSources() {}

    /** Activity of raw natural uranium, Bq. */
    public static final double NATURAL_URANIUM_BQ = 2.5e8;

    /** Activity of an uranium ore block, Bq. */
    public static final double ORE_BLOCK_BQ = 1.0e8;

    /**
     * @param alpha  fraction of dose rate carried as alpha (only counts when
     *               inhaled — dust only)
     * @param beta   fraction carried as beta
     * @param gamma  fraction carried as gamma
     */
    public record Emission(double activityBq, long halfLifeTicks,
                           double alpha, double beta, double gamma, boolean dust) {
        public static final Emission NONE = new Emission(0, 0, 0, 0, 0, false);

        /**
         * Only activity decides silence; an emission with activity but all fractions at zero still
         * counts as a source.
         */
        public boolean isNone() {
            return activityBq <= 0;
        }
    }

    /** Raw uranium. */
    private static final Emission RAW = new Emission(NATURAL_URANIUM_BQ, 0, 0.55, 0.3, 0.15, false);

    /** Ore blocks: weaker than raw material. */
    private static final Emission ORE = new Emission(ORE_BLOCK_BQ, 0, 0.55, 0.3, 0.15, false);

    /** Crushed ore / yellowcake dust: inhalable. */
    private static final Emission DUST = new Emission(NATURAL_URANIUM_BQ, 0, 0.55, 0.3, 0.15, true);

    /** Liquid contamination puddle on the ground. */
    private static final Emission PUDDLE = new Emission(6.0e7, 0, 0.0, 0.5, 0.5, false);

    /** Cooled and molten corium. */
    private static final Emission SLAG = new Emission(4.0e10, 0, 0.0, 0.3, 0.7, false);
    /**
     * Molten corium emits three times more than cooled slag.
     */
    private static final Emission MOLTEN = new Emission(1.2e11, 0, 0.0, 0.3, 0.7, false);

    /**
     * Emission of a stack accounting for per-stack decay (from {@link RadioactiveData}).
     * Stacks without the component are treated as born fresh.
     */
    public static Emission of(ItemStack stack, long now) {
        if (stack.isEmpty()) return Emission.NONE;
        var item = stack.getItem();
        Emission base;
        if (item == ModItems.RAW_URANIUM.get()) {
            base = RAW;
        } else if (item == ModItems.URANIUM_ORE.get() || item == ModItems.DEEPSLATE_URANIUM_ORE.get()) {
            base = ORE;
        } else if (item == ModItems.CRUSHED_URANIUM_ORE.get() || item == ModItems.YELLOWCAKE.get()
                || item == ModItems.INCOMPLETE_YELLOWCAKE.get()) {
            base = DUST;
        } else {
            return Emission.NONE;
        }

        RadioactiveData data = stack.get(RadioactiveData.TYPE.get());
        // Decay ages are clamped at zero, so a born tick that lies in the future does not raise
        // activity.
        long age = data == null ? 0 : Math.max(0, now - data.bornTick());
        double activity = RadiationPhysics.decayedActivity(base.activityBq(), age, base.halfLifeTicks())
                * stack.getCount();
        // The same channel fractions are kept and only the activity changes.
        return new Emission(activity, base.halfLifeTicks(), base.alpha(), base.beta(), base.gamma(), base.dust());
    }

    /** Emission of an already-placed radioactive block (for world scanning). */
    public static Emission ofBlock(Block block) {
        if (block == ModBlocks.URANIUM_ORE.get() || block == ModBlocks.DEEPSLATE_URANIUM_ORE.get()) {
            return ORE;
        }
        if (block == ModBlocks.CONTAMINATION.get()) return PUDDLE;
        if (block == ModBlocks.COOLED_CORIUM.get()) return SLAG;
        if (block == ModBlocks.CORIUM.get()) return MOLTEN;
        return Emission.NONE;
    }
}
