package com.example.goingnuclear.reactor;

/** Uranium enrichment helpers; assays are in percent U-235. */
public final class NuclearFuel {

    /** Natural U-235 assay, 0.711%. */
    public static final float NATURAL = 0.711F;
    /** Reactor-grade product, 4%. */
    public static final float REACTOR_GRADE = 4.0F;
    /** Depleted-tails assay, 0.25%. */
    public static final float TAILS = 0.25F;
    /** Highest enrichment reachable, 5%. */
    public static final float MAX = 5.0F;

    private NuclearFuel() {}

    /**
     * Product-to-feed ratio (xf - xt) / (xp - xt) for the given feed, product and tails assays,
     * clamped to 0..1.
     */
    public static float productFraction(float feed, float product, float tails) {
        // Example: natural feed 0.711, product 4.0, tails 0.25 gives 0.461 / 3.75 ≈ 0.123. Equal
        // product and tails divides by zero; the clamp turns an infinite result into 0 or 1, but a
        // NaN from 0/0 is not caught by min/max.
        return Math.max(0.0F, Math.min(1.0F, (feed - tails) / (product - tails)));
    }

    /** Enrichment in percent after n cascade stages starting from natural uranium, capped at {@link #MAX}. */
    public static float enrichmentAfter(int stages, float alpha) {
        // U-235/U-238 abundance ratio of natural uranium
        double r0 = 0.007160914355601755;
        // Each stage multiplies the abundance ratio by alpha; the result converts it back to a
        // percent via r / (1 + r).
        double r = r0 * Math.pow(alpha, stages);
        return (float) Math.min(MAX, 100.0 * r / (1.0 + r));
    }
}
