// Stand-in for Minecraft's Util: only what the mod calls.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    // Nanoseconds behind getMillis(); a test may set its own clock.
    public static java.util.function.LongSupplier timeSource = System::nanoTime;

    public static long getMillis() {
        return timeSource.getAsLong() / 1_000_000L;
    }

    public static <T> T make(T value, Consumer<? super T> init) {
        init.accept(value);
        return value;
    }
}
