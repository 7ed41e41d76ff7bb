// Stand-in for Minecraft's Registry: only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /**
     * Only a repeated name is refused here, and there is no freezing. Minecraft also refuses a
     * repeated value and any write to a frozen registry.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation name, T value) {
        if (registry.byName.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + registry.key.location());
        registry.byName.put(name, value);
        registry.byValue.put(value, name);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Nullable public T get(ResourceLocation name) {
        T v = byName.get(name);
        return v != null || defaultKey == null ? v : byName.get(defaultKey);
    }
    @Nullable public ResourceLocation getKey(T value) {
        ResourceLocation k = byValue.get(value);
        return k != null || defaultKey == null ? k : defaultKey;
    }
    public boolean containsKey(ResourceLocation name) { return byName.containsKey(name); }
    public Set<ResourceLocation> keySet() { return byName.keySet(); }
    public Optional<Holder<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byName.get(k.location())).map(Holder::direct); }
    public boolean is(TagKey<T> tag, T value) { return byValue.containsKey(value) && tag.contains(byValue.get(value)); }
    @Override public Iterator<T> iterator() { return byName.values().iterator(); }
}
