// Stand-in for Minecraft's GuiGraphics: only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

// Draws into the main render target's image (one pixel per GUI unit) through the pose's transform,
// blending by alpha. Textures are read from assets/<namespace>/<path> on the classpath; one that is
// not there draws nothing.
public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        image = minecraft.getMainRenderTarget().image();
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * This disposes the AWT graphics, and a disposed Graphics cannot be used again, whereas the
     * game's flush only sends pending draws and drawing may go on.
     */
    public void flush() {
        g.dispose();
    }

    private Graphics2D transformed() {
        Matrix4f m = pose.last().pose();
        // Only the 2D part of the pose is used, so z is dropped: later draws always cover earlier
        // ones, while the game sorts by depth.
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D t = transformed();
        t.setColor(new Color(color, true));
        t.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Graphics2D t = transformed();
        t.setPaint(new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        t.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        BufferedImage tex = TEXTURES.computeIfAbsent(texture, GuiGraphics::load).orElse(null);
        // The game draws its missing-texture pattern instead of nothing.
        if (tex == null) return;
        float sx = tex.getWidth() / (float) textureWidth, sy = tex.getHeight() / (float) textureHeight;
        transformed().drawImage(tex, x, y, x + width, y + height, Math.round(u * sx), Math.round(v * sy),
                Math.round((u + width) * sx), Math.round((v + height) * sy), null);
    }

    private static Optional<BufferedImage> load(ResourceLocation texture) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // As in the game, a colour with no alpha at all is taken as opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        Graphics2D t = transformed();
        t.setFont(font.awtFont);
        if (dropShadow) {
            t.setColor(new Color(color & 0xFF000000 | (color & 0xFCFCFC) >> 2, true));
            t.drawString(text, x + 1, y + 8);
        }
        t.setColor(new Color(color, true));
        t.drawString(text, x, y + 7);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    // The component's own colour (withStyle) wins over the one given, as in the game.
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        if (text instanceof MutableComponent m) {
            for (ChatFormatting f : m.getStyle()) {
                if (f.getColor() != null) color = color & 0xFF000000 | f.getColor();
            }
        }
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    // A dark box beside the mouse, kept on screen, with the first line set apart from the rest.
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > guiWidth()) x = Math.max(4, mouseX - 16 - w);
        y = Math.max(4, Math.min(y, guiHeight() - h - 4));
        pose.pushPose();
        pose.translate(0, 0, 400);
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        fill(x - 4, y - 3, x + w + 4, y + h + 3, 0xF0100010);
        // The game draws this border as a vertical gradient from 0x505000FF down to 0x5028007F,
        // not as one flat colour.
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0x505000FF);
        fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, y, 0xFFFFFFFF, true);
            y += i == 0 ? 12 : 10;
        }
        pose.popPose();
    }
}
