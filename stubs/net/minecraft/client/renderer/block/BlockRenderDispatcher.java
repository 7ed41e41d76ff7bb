// Stand-in for Minecraft's BlockRenderDispatcher: only what the mod calls.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

// The baked block models by state location, as whoever bakes them leaves them (after
// ModelEvent.ModifyBakingResult); a state with none gets the empty model.
public class BlockRenderDispatcher {
    public final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getBlockModel(BlockState state) {
        // Minecraft gives its missing model here, not EMPTY.
        return models.getOrDefault(BlockModelShaper.stateToModelLocation(state), BakedModel.EMPTY);
    }
}
