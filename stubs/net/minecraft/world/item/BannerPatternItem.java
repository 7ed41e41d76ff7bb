// Stand-in for Minecraft's BannerPatternItem: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.entity.BannerPattern;

public class BannerPatternItem extends Item {
    /**
     * The pattern tag is not kept, unlike Minecraft.
     */
    public BannerPatternItem(TagKey<BannerPattern> bannerPattern, Properties properties) {
        super(properties);
    }
}
