// Stand-in for Ponder's PonderIndex: only what the mod calls.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper.StoryBoardEntry;
import net.minecraft.resources.ResourceLocation;

/** The plugins, one per mod id, and the story boards they register. */
public class PonderIndex {
    private static final Map<String, PonderPlugin> PLUGINS = new LinkedHashMap<>();

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.put(plugin.getModId(), plugin);
    }

    public static List<StoryBoardEntry<ResourceLocation>> getStoryBoards() {
        List<StoryBoardEntry<ResourceLocation>> all = new ArrayList<>();
        for (PonderPlugin plugin : PLUGINS.values()) {
            // Each call runs every plugin's registerScenes again into a new helper, where Ponder
            // registers once and keeps the result.
            PonderSceneRegistrationHelper<ResourceLocation> helper = new PonderSceneRegistrationHelper<>(plugin.getModId());
            plugin.registerScenes(helper);
            all.addAll(helper.getStoryBoards());
        }
        return all;
    }
}
