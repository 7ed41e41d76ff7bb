// Stand-in for Ponder's PonderUI: only what the mod calls.
package net.createmod.ponder.foundation.ui;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper.StoryBoardEntry;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** The scenes of one item: each of its story boards is run into a recording builder; nothing is drawn. */
public class PonderUI extends Screen {
    private final List<SceneBuilder> scenes;

    private PonderUI(List<SceneBuilder> scenes) {
        super(Component.empty());
        this.scenes = scenes;
    }

    public static PonderUI of(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        List<SceneBuilder> scenes = new ArrayList<>();
        for (StoryBoardEntry<ResourceLocation> entry : PonderIndex.getStoryBoards())
            if (entry.components().contains(id)) scenes.add(entry.run());
        return new PonderUI(scenes);
    }

    public List<SceneBuilder> getScenes() {
        return scenes;
    }
}
