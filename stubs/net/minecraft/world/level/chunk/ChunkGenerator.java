// Stand-in for Minecraft's ChunkGenerator: only what the mod calls.
package net.minecraft.world.level.chunk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.Feature;

// Decorates each new chunk of the flat overworld, whose one biome is plains, as the game does: the
// placed features that the data's biome modifiers (data/<ns>/neoforge/biome_modifier, type
// neoforge:add_features) add to plains or #minecraft:is_overworld run step by step, each with its
// placement (in_square, biome) and configured feature from data/<ns>/worldgen. The data's biomes
// (worldgen/biome) join the biome registry when the generator is made, as at the server's start.
public class ChunkGenerator {
    /**
     * Unknown step names give index -1, so such features sort ahead of raw_generation here instead
     * of failing, as the game would on an unknown step.
     */
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores",
            "underground_decoration", "fluid_springs", "vegetal_decoration", "top_layer_modification");
    /**
     * A modifier counts only when its biomes entry is exactly one of these strings; any other tag
     * holding plains, which the game would resolve, is skipped.
     */
    private static final List<String> FLAT_BIOME = List.of("minecraft:plains", "#minecraft:is_overworld");

    private record Placed(int step, JsonElement placement, Feature<?> feature, Object config) {
    }

    private final List<Placed> features = new ArrayList<>();

    public ChunkGenerator() {
        Registry<Biome> biomes = BuiltInRegistries.registry(Registries.BIOME);
        for (String id : list("worldgen/biome").keySet())
            if (!biomes.containsKey(ResourceLocation.parse(id))) Registry.register(biomes, ResourceLocation.parse(id), new Biome());
        // Only neoforge:add_features modifiers are read, and a biome's own feature lists in its
        // JSON are never placed, whereas the game also decorates with those.
        for (JsonObject modifier : list("neoforge/biome_modifier").values()) {
            if (!modifier.get("type").getAsString().equals("neoforge:add_features")
                    || ids(modifier.get("biomes")).stream().noneMatch(FLAT_BIOME::contains)) continue;
            for (String id : ids(modifier.get("features"))) {
                JsonObject placed = read("worldgen/placed_feature", id);
                JsonElement configured = placed.get("feature");
                JsonObject feature = configured.isJsonObject() ? configured.getAsJsonObject()
                        : read("worldgen/configured_feature", configured.getAsString());
                features.add(new Placed(STEPS.indexOf(modifier.get("step").getAsString()), placed.get("placement"),
                        BuiltInRegistries.registry(Registries.FEATURE).get(ResourceLocation.parse(feature.get("type").getAsString())),
                        new Gson().fromJson(feature.get("config"), Object.class)));
            }
        }
        features.sort(Comparator.comparingInt(Placed::step));
    }

    public void applyBiomeDecoration(WorldGenLevel level, long seed, int chunkX, int chunkZ) {
        for (int i = 0; i < features.size(); i++) {
            Placed placed = features.get(i);
            // Each feature's random comes from this XOR mix of seed, chunk and list index, not the
            // game's decoration and feature seeding, so placements differ from Minecraft's for one
            // seed.
            RandomSource random = RandomSource.create(seed ^ chunkX * 341873128712L ^ chunkZ * 132897987541L ^ i * 0x9E3779B97F4A7C15L);
            List<BlockPos> positions = List.of(new BlockPos(chunkX << 4, level.getMinBuildHeight(), chunkZ << 4));
            for (JsonElement modifier : placed.placement().getAsJsonArray()) {
                String type = modifier.getAsJsonObject().get("type").getAsString();
                // Only in_square and biome are handled, and biome filters nothing; any other
                // placement modifier throws here at decoration time, where the game would apply
                // it.
                if (type.equals("minecraft:in_square"))
                    positions = positions.stream().map(p -> p.offset(random.nextInt(16), 0, random.nextInt(16))).toList();
                else if (!type.equals("minecraft:biome")) throw new UnsupportedOperationException("Placement " + type);
            }
            for (BlockPos pos : positions) placed.feature().place(placed.config(), level, random, pos);
        }
    }

    private static List<String> ids(JsonElement holders) {
        List<String> out = new ArrayList<>();
        if (holders.isJsonArray()) holders.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
        else out.add(holders.getAsString());
        return out;
    }

    private static JsonObject read(String folder, String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        String path = "data/" + rl.getNamespace() + "/" + folder + "/" + rl.getPath() + ".json";
        try (InputStream in = ChunkGenerator.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Every data/<ns>/<folder>/<name>.json on the classpath, by id "<ns>:<name>".
    private static Map<String, JsonObject> list(String folder) {
        Map<String, JsonObject> out = new TreeMap<>();
        try {
            for (URL url : Collections.list(ChunkGenerator.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                    }
                }
                try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path ns : namespaces.toList()) {
                        if (!Files.isDirectory(ns.resolve(folder))) continue;
                        try (Stream<Path> files = Files.list(ns.resolve(folder))) {
                            for (Path f : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                String name = f.getFileName().toString();
                                out.put(ns.getFileName().toString().replace("/", "") + ":" + name.substring(0, name.length() - 5),
                                        JsonParser.parseString(Files.readString(f)).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
