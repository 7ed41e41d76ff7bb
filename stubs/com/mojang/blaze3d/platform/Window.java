// Stand-in for Blaze3D's Window: only what the mod calls.
package com.mojang.blaze3d.platform;

// The window's pixel size and the GUI scale; a change of size is reported to the game.
public final class Window {
    private final Runnable onResize;
    private int width;
    private int height;
    private int guiScale = 1;

    public Window(int width, int height, Runnable onResize) {
        this.width = width;
        this.height = height;
        this.onResize = onResize;
    }

    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
        onResize.run();
    }

    // A scale of 0 picks the largest that leaves the GUI at least 320 by 240 pixels.
    public int calculateScale(int wanted) {
        // Minecraft's version takes a Unicode flag that rounds odd scales up.
        int scale = 1;
        while (scale != wanted && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public void setGuiScale(int scale) {
        guiScale = scale;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
