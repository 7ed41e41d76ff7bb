// Stand-in for Minecraft's OptionInstance: only what the mod calls.
package net.minecraft.client;

import java.util.Objects;
import java.util.function.Consumer;

// One option's value; a change is passed on to the option's listener.
public final class OptionInstance<T> {
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(T initialValue, Consumer<T> onValueUpdate) {
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (Objects.equals(this.value, value)) return;
        this.value = value;
        onValueUpdate.accept(value);
    }
}
