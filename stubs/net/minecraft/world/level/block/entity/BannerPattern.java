// Stand-in for Minecraft's BannerPattern: only what the mod calls.
package net.minecraft.world.level.block.entity;

public final class BannerPattern {
    private BannerPattern() {
    }
}
