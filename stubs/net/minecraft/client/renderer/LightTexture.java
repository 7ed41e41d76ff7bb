// Stand-in for Minecraft's LightTexture: only what the mod calls.
package net.minecraft.client.renderer;

public final class LightTexture {
    // Block and sky light both at 15, packed as the game packs them.
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {
    }
}
