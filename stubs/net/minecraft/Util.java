// Stand-in for Minecraft's Util: only what the mod calls.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    public static <T> T make(T value, Consumer<? super T> init) {
        init.accept(value);
        return value;
    }
}
