// Stand-in for Minecraft's SmithingTemplateItem: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class SmithingTemplateItem extends Item {
    private SmithingTemplateItem() {
        super(new Properties());
    }

    /**
     * The pattern is ignored here; the game builds the template from it.
     */
    public static SmithingTemplateItem createArmorTrimTemplate(ResourceLocation trimPattern) { return new SmithingTemplateItem(); }
}
