/*
 * Lists reactor operating states, each with its own translation key suffix. byOrdinal turns a
 * network ordinal back into a state, and severity sorts states into three alert levels.
 */
package com.example.goingnuclear.reactor;

/** Reactor operating state. */
public enum ReactorState {
    COLD("cold"),
    HEATING("heating"),
    CRITICAL("critical"),
    POWER("power"),
    OVERHEATED("overheated"),
    FUEL_DAMAGE("fuel_damage"),
    MELTDOWN("meltdown");

    private final String key;

    ReactorState(String key) {
        this.key = key;
    }

    public String langKey() {
        return "reactor.goingnuclear.state." + key;
    }

    public static ReactorState byOrdinal(int i) {
        ReactorState[] v = values();
        // Out-of-range ordinals are clamped to the ends: -3 gives COLD and 99 gives MELTDOWN.
        return v[Math.max(0, Math.min(v.length - 1, i))];
    }

    /** 0 = normal, 1 = attention, 2 = critical. */
    public int severity() {
        // CRITICAL counts as normal (0), while HEATING rates as attention (1).
        return switch (this) {
            case COLD, CRITICAL, POWER -> 0;
            case HEATING -> 1;
            case OVERHEATED, FUEL_DAMAGE, MELTDOWN -> 2;
        };
    }
}
