// Stand-in for Ponder's PonderSceneRegistrationHelper: only what the mod calls.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

/** Keeps each story board a plugin registers, with the components it is shown for. */
public class PonderSceneRegistrationHelper<T> {
    private final String modId;
    private final List<StoryBoardEntry<T>> storyBoards = new ArrayList<>();

    public PonderSceneRegistrationHelper(String modId) {
        this.modId = modId;
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(List.of(components));
    }

    public List<StoryBoardEntry<T>> getStoryBoards() {
        return storyBoards;
    }

    public class MultiSceneBuilder {
        private final List<T> components;

        MultiSceneBuilder(List<T> components) {
            this.components = components;
        }

        public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
            storyBoards.add(new StoryBoardEntry<>(components,
                    ResourceLocation.fromNamespaceAndPath(modId, schematicPath), storyBoard));
            return this;
        }
    }

    public record StoryBoardEntry<T>(List<T> components, ResourceLocation schematicLocation, PonderStoryBoard board) {
        /** Runs the story board against a recording scene builder. */
        public SceneBuilder run() {
            SceneBuilder scene = new SceneBuilder();
            // The board gets a fresh builder with no world, unlike Ponder, which first builds the
            // scene from the schematic at schematicLocation.
            board.program(scene, new SceneBuildingUtil());
            return scene;
        }
    }
}
