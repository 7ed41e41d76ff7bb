// Stand-in for Create's CreateSceneBuilder: only what the mod calls.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;

/** Create's scene instructions, recorded into the wrapped builder's list. */
public class CreateSceneBuilder extends SceneBuilder {
    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder);
    }

    @Override
    public WorldInstructions world() {
        return new WorldInstructions(this);
    }

    public static class WorldInstructions extends SceneBuilder.WorldInstructions {
        private final CreateSceneBuilder create;

        WorldInstructions(CreateSceneBuilder scene) {
            super(scene);
            create = scene;
        }

        public void setKineticSpeed(Selection selection, float speed) {
            create.record("setKineticSpeed", selection, speed);
        }
    }
}
