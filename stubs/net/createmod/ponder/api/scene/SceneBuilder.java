// Stand-in for Ponder's SceneBuilder: only what the mod calls.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Draws nothing: each instruction of a scene is recorded as one line, its name and its key
 * arguments (e.g. "idle 10", "showSection 25 of 1,1,1..5,1,5 down").
 */
public class SceneBuilder {
    private final List<String> calls;

    public SceneBuilder() {
        calls = new ArrayList<>();
    }

    /** A builder that records into the same list as the one it wraps. */
    protected SceneBuilder(SceneBuilder wrapped) {
        calls = wrapped.calls;
    }

    public List<String> getCalls() {
        return calls;
    }

    protected void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg instanceof BlockPos p ? p.getX() + "," + p.getY() + "," + p.getZ()
                    : arg instanceof Direction d ? d.getSerializedName() : arg);
        }
        calls.add(line.toString());
    }

    public void title(String sceneId, String title) {
        record("title", sceneId, title);
    }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        record("configureBasePlate", xOffset, zOffset, size);
    }

    public void showBasePlate() {
        record("showBasePlate");
    }

    public void idle(int ticks) {
        // The call is only recorded and nothing waits, unlike Ponder, where idle delays every
        // later instruction by that many ticks.
        record("idle", ticks);
    }

    public void scaleSceneView(float factor) {
        record("scaleSceneView", factor);
    }

    public WorldInstructions world() {
        return new WorldInstructions(this);
    }

    public OverlayInstructions overlay() {
        return new OverlayInstructions(this);
    }

    public EffectInstructions effects() {
        return new EffectInstructions(this);
    }

    public static class WorldInstructions {
        private final SceneBuilder scene;

        protected WorldInstructions(SceneBuilder scene) {
            this.scene = scene;
        }

        public void showSection(Selection selection, Direction fadeInDirection) {
            scene.record("showSection", selection, fadeInDirection);
        }

        public void hideSection(Selection selection, Direction fadeOutDirection) {
            scene.record("hideSection", selection, fadeOutDirection);
        }

        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            // spawnParticles is dropped, while Ponder uses it to show particles for the replaced
            // block.
            scene.record("setBlock", pos, state);
        }

        /** Records the tag that the consumer writes into an empty one. */
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType,
                                                                  Consumer<CompoundTag> consumer) {
            // Ponder instead hands the consumer the saved data of each matching block entity and
            // loads the result back into it.
            CompoundTag tag = new CompoundTag();
            consumer.accept(tag);
            scene.record("modifyBlockEntityNBT", selection, beType.getSimpleName(), tag);
        }
    }

    public static class OverlayInstructions {
        private final SceneBuilder scene;

        OverlayInstructions(SceneBuilder scene) {
            this.scene = scene;
        }

        public TextElementBuilder showText(int duration) {
            scene.record("showText", duration);
            return new TextElementBuilder(scene);
        }

        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            scene.record("showOutline", color, slot, selection, duration);
        }

        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            scene.record("showControls", sceneSpace, direction, duration);
            return new InputElementBuilder(scene);
        }

        public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            scene.record("showBigLine", color, start, end, duration);
        }
    }

    public static class TextElementBuilder {
        private final SceneBuilder scene;

        TextElementBuilder(SceneBuilder scene) {
            this.scene = scene;
        }

        public TextElementBuilder attachKeyFrame() {
            scene.record("attachKeyFrame");
            return this;
        }

        public TextElementBuilder text(String defaultText) {
            scene.record("text", defaultText);
            return this;
        }

        public TextElementBuilder pointAt(Vec3 vec) {
            scene.record("pointAt", vec);
            return this;
        }

        public TextElementBuilder placeNearTarget() {
            scene.record("placeNearTarget");
            return this;
        }
    }

    public static class InputElementBuilder {
        private final SceneBuilder scene;

        InputElementBuilder(SceneBuilder scene) {
            this.scene = scene;
        }

        public InputElementBuilder rightClick() {
            scene.record("rightClick");
            return this;
        }

        public InputElementBuilder withItem(ItemStack stack) {
            scene.record("withItem", stack.getItem());
            return this;
        }
    }

    public static class EffectInstructions {
        private final SceneBuilder scene;

        EffectInstructions(SceneBuilder scene) {
            this.scene = scene;
        }

        public void indicateSuccess(BlockPos pos) {
            scene.record("indicateSuccess", pos);
        }
    }
}
