package com.example.goingnuclear.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/**
 * Radiation-shielding armor. Each suit carries alpha/beta/gamma attenuation coefficients and a slowdown value.
 * The lead-lined suit blocks more gamma and beta but slightly slows the wearer.
 */
public class HazmatArmorItem extends ArmorItem {

    /**
     * Coefficients are per-piece values; slowdown of 0.0 means the plain suit never slows the
     * wearer.
     */
    public enum Suit {
        HAZMAT(0.24, 0.20, 0.025, 0.0),
        /**
         * Lead lining raises gamma eightfold over the plain suit, 0.025 to 0.20, at the cost of
         * 0.035 slowdown.
         */
        LEAD_LINED(0.25, 0.25, 0.20, 0.035);

        public final double alpha;
        public final double beta;
        public final double gamma;
        public final double slowdown;

        Suit(double alpha, double beta, double gamma, double slowdown) {
            this.alpha = alpha;
            this.beta = beta;
            this.gamma = gamma;
            this.slowdown = slowdown;
        }
    }

    /**
     * Fixed at construction; each registered armor piece is bound to one suit.
     */
    private final Suit suit;

    public HazmatArmorItem(Suit suit, Holder<ArmorMaterial> material, Type type, Properties props) {
        super(material, type, props);
        this.suit = suit;
    }

    public Suit suit() {
        return suit;
    }
}
