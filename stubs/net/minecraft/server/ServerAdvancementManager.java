// Stand-in for Minecraft's ServerAdvancementManager: only what the mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

// Advancements are read from data/<ns>/advancement/<path>.json on the classpath when first asked for.
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> byId = new HashMap<>();
    private final Map<ResourceLocation, List<List<String>>> requirements = new HashMap<>();

    @Nullable
    public synchronized AdvancementHolder get(ResourceLocation id) {
        if (!byId.containsKey(id)) byId.put(id, load(id));
        return byId.get(id);
    }

    // Each inner list is a group of criteria of which one must be done; every group must be done.
    synchronized List<List<String>> requirements(AdvancementHolder holder) {
        return requirements.getOrDefault(holder.id(), List.of());
    }

    @Nullable
    private AdvancementHolder load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        JsonObject json;
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            // A malformed file makes get throw here, at first use; Minecraft logs the parse error
            // at reload and leaves that advancement out.
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<List<String>> groups = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : group.getAsJsonArray()) names.add(name.getAsString());
                groups.add(names);
            }
        } else {
            for (String name : json.getAsJsonObject("criteria").keySet()) groups.add(List.of(name));
        }
        requirements.put(id, groups);
        // The holder carries only the id here; Minecraft's also holds the parsed advancement with
        // its parent, display, rewards and criteria.
        return new AdvancementHolder(id);
    }
}
