// Stand-in for Minecraft's TagKey: only what the mod calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Members are the game's own tag data for the vanilla tags the mod names, plus the tag files
// data/<ns>/tags/<registry>/<path>.json found on the classpath.
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> VANILLA = new HashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    static <T> TagKey<T> vanilla(ResourceKey<? extends Registry<T>> registry, String name, String... members) {
        TagKey<T> tag = create(registry, ResourceLocation.withDefaultNamespace(name));
        Set<ResourceLocation> set = new HashSet<>();
        for (String m : members) set.add(ResourceLocation.withDefaultNamespace(m));
        VANILLA.put(tag, set);
        return tag;
    }

    /**
     * The game's TagKey holds no members and has no contains; here members come from built-in
     * lists and classpath tag files, merged once per tag and cached.
     */
    public boolean contains(ResourceLocation member) {
        synchronized (RESOLVED) { return resolve(new HashSet<>()).contains(member); }
    }

    private Set<ResourceLocation> resolve(Set<TagKey<?>> seen) {
        Set<ResourceLocation> done = RESOLVED.get(this);
        if (done != null) return done;
        Set<ResourceLocation> out = new HashSet<>();
        if (!seen.add(this)) return out;
        JsonObject file = read();
        if (file == null || !file.has("replace") || !file.get("replace").getAsBoolean())
            out.addAll(VANILLA.getOrDefault(this, Set.of()));
        if (file != null && file.has("values")) {
            for (JsonElement e : file.getAsJsonArray("values")) {
                // The required flag is ignored, whereas the game fails a tag whose required
                // entries are missing.
                String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (id.startsWith("#")) out.addAll(create(registry, ResourceLocation.parse(id.substring(1))).resolve(seen));
                else out.add(ResourceLocation.parse(id));
            }
        }
        RESOLVED.put(this, out);
        return out;
    }

    private JsonObject read() {
        String path = "data/" + location.getNamespace() + "/tags/" + registry.location().getPath() + "/" + location.getPath() + ".json";
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
