// Stand-in for Minecraft's PlayerAdvancements: only what the mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<ResourceLocation, Set<String>> done = new HashMap<>();

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.manager = manager;
    }

    /**
     * Awarding only records the criterion here; Minecraft also grants the advancement's rewards
     * once it is complete.
     */
    public boolean award(AdvancementHolder advancement, String criterion) {
        List<List<String>> groups = manager.requirements(advancement);
        if (groups.stream().noneMatch(g -> g.contains(criterion))) return false;
        return done.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }

    public boolean revoke(AdvancementHolder advancement, String criterion) {
        return done.getOrDefault(advancement.id(), new HashSet<>()).remove(criterion);
    }

    public boolean isDone(AdvancementHolder advancement) {
        Set<String> criteria = done.getOrDefault(advancement.id(), Set.of());
        List<List<String>> groups = manager.requirements(advancement);
        return !groups.isEmpty() && groups.stream().allMatch(g -> g.stream().anyMatch(criteria::contains));
    }
}
