// Stand-in for Blaze3D's RenderTarget: only what the mod calls.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

// The frame the GUI is drawn into: an image the size of the scaled GUI.
public class RenderTarget {
    private BufferedImage image;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public BufferedImage image() {
        return image;
    }
}
