// Stand-in for NeoForge's ModConfigSpec: only what the mod calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Takes each value the file holds and keeps the default where it is absent or not valid. */
    public void load(UnmodifiableConfig file) {
        for (ConfigValue<?> v : values) v.accept(file.get(v.path));
    }

    /** Writes every value with its comment, as a new config file holds them. */
    public void save(CommentedConfig file) {
        for (ConfigValue<?> v : values) {
            file.set(v.path, v.get());
            if (!v.comment.isEmpty()) file.setComment(v.path, v.comment);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(key(name), comment, def));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(key(name), comment, def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(key(name), comment, def, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return key;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final String comment;
        private final T def;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(List<String> path, String comment, T def, Predicate<Object> valid) {
            this.path = path;
            this.comment = comment;
            this.def = def;
            this.valid = valid;
        }

        @Override
        public T get() {
            // Before load this gives the default; NeoForge throws until the config is loaded.
            return value == null ? def : value;
        }

        public void set(T value) {
            this.value = value;
        }

        void accept(Object fileValue) {
            value = fileValue != null && valid.test(fileValue) ? convert(fileValue) : null;
        }

        @SuppressWarnings("unchecked")
        T convert(Object fileValue) {
            return (T) fileValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean def) {
            super(path, comment, def, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int def, int min, int max) {
            super(path, comment, def, v -> v instanceof Number n && n.doubleValue() == n.longValue()
                    && n.longValue() >= min && n.longValue() <= max);
        }

        @Override
        Integer convert(Object fileValue) {
            return ((Number) fileValue).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double def, double min, double max) {
            super(path, comment, def, v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Double convert(Object fileValue) {
            return ((Number) fileValue).doubleValue();
        }
    }
}
