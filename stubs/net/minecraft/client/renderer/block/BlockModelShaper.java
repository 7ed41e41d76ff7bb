// Stand-in for Minecraft's BlockModelShaper: only what the mod calls.
package net.minecraft.client.renderer.block;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockModelShaper {
    private BlockModelShaper() {
    }

    // The block's id with its property values by name, e.g. "goingnuclear:lead_pipe#down=false,east=true,...".
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        String variant = state.getValues().entrySet().stream()
                .sorted(Comparator.comparing(e -> e.getKey().getName()))
                .map(BlockModelShaper::valueString)
                .collect(Collectors.joining(","));
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueString(Map.Entry<Property<?>, Comparable<?>> e) {
        return e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue());
    }
}
