// Stand-in for Minecraft's ModelResourceLocation: only what the mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

// A block state's model: the block's id and its property values ("axis=x,waterlogged=false").
public record ModelResourceLocation(ResourceLocation id, String variant) {
    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
