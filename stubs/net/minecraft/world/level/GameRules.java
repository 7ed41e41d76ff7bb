// Stand-in for Minecraft's GameRules: only what the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle");
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = new Key<>("doWeatherCycle");
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = new Key<>("doMobSpawning");

    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends BooleanValue> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue());
    }

    public record Key<T>(String id) {
    }

    // Every rule starts on, as the game's boolean rules above do.
    public static class BooleanValue {
        private boolean value = true;

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored; the game tells it of the change.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
