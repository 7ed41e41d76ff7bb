package com.example.goingnuclear.reactor;

import net.minecraft.util.StringRepresentable;

/** Reactor port mode; next() cycles through them. */
public enum ReactorPortKind implements StringRepresentable {
    HOT_LEG("hot_leg"),
    COLD_LEG("cold_leg"),
    FUEL("fuel"),
    WASTE("waste"),
    /** Pushes steam out of the reactor's steam buffer. */
    RELIEF("relief");

    private final String key;

    ReactorPortKind(String key) {
        this.key = key;
    }

    @Override
    public String getSerializedName() {
        return key;
    }

    public String langKey() {
        // Builds the translation key from the serialized name, so renaming a key changes both.
        return "reactor.goingnuclear.mode." + key;
    }

    public ReactorPortKind next() {
        ReactorPortKind[] v = values();
        // Wraps from RELIEF back to HOT_LEG; reordering the constants changes the cycle order.
        return v[(ordinal() + 1) % v.length];
    }
}
