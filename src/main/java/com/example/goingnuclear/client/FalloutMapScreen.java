/*
 * Draws a top-down colour map of the fallout grid carried by a FalloutMapPayload, with the
 * detected sources, the player's position, a wind needle, a colour legend and readouts for the
 * player's cell and the hottest cell. show() either swaps new data into a map that is already open
 * or opens a new screen. While the screen is open, tick() sends a FalloutRequestPayload every 40
 * ticks. The screen does not pause the game.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.net.FalloutMapPayload;
import com.example.goingnuclear.net.FalloutRequestPayload;
import com.example.goingnuclear.world.Fallout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/** The radiation scanner's map: a top-down look at the fallout grid around the player. */
public class FalloutMapScreen extends Screen {
    /**
     * Pixels per grid cell on screen, unlike Fallout.CELL, which turns block coordinates into grid
     * cells.
     */
    private static final int CELL = 4;

    /**
     * Replaced by show() while the screen is open; render() reads values() as an n by n row-major
     * grid, with index j * n + i.
     */
    private FalloutMapPayload data;
    /**
     * Counts ticks since the screen opened and is never reset, so requests go out at ticks 40, 80,
     * 120 and so on.
     */
    private int refresh;

    public FalloutMapScreen(FalloutMapPayload data) {
        super(Component.translatable("item.goingnuclear.radiation_scanner"));
        this.data = data;
    }

    public static void show(FalloutMapPayload data) {
        Minecraft mc = Minecraft.getInstance();
        // Updating the open screen in place keeps its tick counter, so the 40-tick rhythm carries
        // on across refreshes.
        if (mc.screen instanceof FalloutMapScreen s) {
            s.data = data;
        } else {
            mc.setScreen(new FalloutMapScreen(data));
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        if (++refresh % 40 == 0) {
            PacketDistributor.sendToServer(new FalloutRequestPayload());
        }
    }

    /** Geiger-style palette, on a log scale — safe (green) through hot (yellow) to lethal (red → white). */
    private static int color(float v) {
        // Anything below 0.4 gets the dark background colour, so low readings do not tint the map.
        if (v < 0.4F) return 0xFF1B2A1B;
        // Maps 0 to 2999 onto t in 0 to 1 on a log scale: v = 0.4 gives log10(1.4)/log10(3000),
        // about 0.04, and v = 54 gives about 0.5.
        float t = Mth.clamp((float) (Math.log10(v + 1) / Math.log10(3000)), 0F, 1F);
        int r, gr, b;
        if (t < 0.4F) {
            float k = t / 0.4F; // green → yellow
            r = (int) (60 + 180 * k); gr = (int) (180 + 40 * k); b = 40;
        } else if (t < 0.75F) {
            float k = (t - 0.4F) / 0.35F; // → red
            r = 240; gr = (int) (220 - 160 * k); b = 30;
        } else {
            float k = (t - 0.75F) / 0.25F; // → red-white
            r = 240; gr = (int) (60 + 190 * k); b = (int) (30 + 200 * k);
        }
        // Packs the channels as opaque ARGB; each channel stays within 0 to 255 because t is
        // clamped.
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int n = data.size();
        int px = n * CELL;
        // Centred, then moved 30 px left to leave room for the wind indicator on the right.
        int ox = (width - px) / 2 - 30;
        int oy = (height - px) / 2;

        // Frame
        g.fill(ox - 4, oy - 4, ox + px + 4, oy + px + 4, 0xFF3A3A30);
        g.fill(ox - 2, oy - 2, ox + px + 2, oy + px + 2, 0xFF0D130D);

        // The map itself.
        float max = 0;
        // Row j runs along Z and column i along X; max is tracked here for the readout under the
        // map.
        for (int j = 0; j < n; j++) for (int i = 0; i < n; i++) {
            float v = data.values()[j * n + i];
            max = Math.max(max, v);
            g.fill(ox + i * CELL, oy + j * CELL, ox + (i + 1) * CELL, oy + (j + 1) * CELL, color(v));
        }

        // Grid line every 10 cells.
        for (int k = 0; k <= n; k += 10) {
            g.fill(ox + k * CELL, oy, ox + k * CELL + 1, oy + px, 0x30FFFFFF);
            g.fill(ox, oy + k * CELL, ox + px, oy + k * CELL + 1, 0x30FFFFFF);
        }

        // White cross-hairs on the detected sources.
        for (long p : data.sources()) {
            BlockPos sb = BlockPos.of(p);
            // Block coordinate / Fallout.CELL gives a fractional cell, and subtracting cellX0
            // makes it relative to the grid; 12.5 cells past the origin lands 50 px right of ox.
            int sx = ox + (int) ((sb.getX() / (double) Fallout.CELL - data.cellX0()) * CELL);
            int sy = oy + (int) ((sb.getZ() / (double) Fallout.CELL - data.cellZ0()) * CELL);
            // The bounds are strict, so a marker lying exactly on the top or left edge is skipped.
            if (sx > ox && sx < ox + px && sy > oy && sy < oy + px) {
                g.fill(sx - 3, sy - 1, sx + 4, sy + 2, 0xFFFFFFFF);
                g.fill(sx - 1, sy - 3, sx + 2, sy + 4, 0xFFFFFFFF);
                g.fill(sx - 2, sy - 2, sx + 3, sy + 3, 0xFFD02020);
            }
        }

        // Player dot.
        int pdx = ox + (int) ((data.playerX() / Fallout.CELL - data.cellX0()) * CELL);
        int pdy = oy + (int) ((data.playerZ() / Fallout.CELL - data.cellZ0()) * CELL);
        if (pdx >= ox && pdx < ox + px && pdy >= oy && pdy < oy + px) {
            g.fill(pdx - 2, pdy - 2, pdx + 3, pdy + 3, 0xFF000000);
            g.fill(pdx - 1, pdy - 1, pdx + 2, pdy + 2, 0xFF40A0FF);
        }

        // Wind indicator (north is up).
        int wx = ox + px + 50, wy = oy + 50;
        g.drawString(font, Component.translatable("map.goingnuclear.wind"), wx - 20, wy - 30, 0xFFFFFF, false);
        // The needle is the unit wind vector scaled from -20 to 20 px, and the blue square marks
        // its +20 end, the way the wind points.
        float sp = Mth.sqrt(data.windX() * data.windX() + data.windZ() * data.windZ());
        // With zero wind both components are 0, which avoids a division by zero and collapses the
        // needle to a dot.
        float dx = sp > 0 ? data.windX() / sp : 0, dz = sp > 0 ? data.windZ() / sp : 0;
        for (int s = -20; s <= 20; s++) { // the needle
            g.fill(wx + (int) (dx * s), wy + (int) (dz * s), wx + (int) (dx * s) + 2, wy + (int) (dz * s) + 2, 0xFFE0E0E0);
        }
        g.fill(wx + (int) (dx * 20) - 3, wy + (int) (dz * 20) - 3,
                wx + (int) (dx * 20) + 5, wy + (int) (dz * 20) + 5, 0xFF40A0FF);
        // Shows speed times 20, so a wind vector of length 0.5 reads 10.0 m/s.
        g.drawString(font, Component.literal(String.format("%.1f m/s", sp * 20)), wx - 20, wy + 34, 0xA0A0A0, false);

        // Legend + readouts under the map.
        int ly = oy + px + 8;
        g.drawCenteredString(font, Component.translatable("item.goingnuclear.radiation_scanner"),
                ox + px / 2, oy - 16, 0xFFFFFF);
        g.drawString(font, Component.translatable("map.goingnuclear.scale"), ox, ly, 0xB0B0B0, false);
        // Forty 3-px swatches. The value pow(3000, k/39) - 1 undoes the log mapping so that swatch
        // k sits at t = k/39: k = 0 gives 0, drawn as background, and k = 39 gives 2999.
        for (int k = 0; k < 40; k++) {
            g.fill(ox + k * 3, ly + 12, ox + k * 3 + 3, ly + 20,
                    color((float) Math.pow(3000, k / 39.0) - 1));
        }
        g.drawString(font, "0.4", ox, ly + 22, 0xB0B0B0, false);
        g.drawString(font, "3000 uSv/s", ox + 80, ly + 22, 0xB0B0B0, false);

        // Math.floor keeps negative coordinates in the right cell, and the clamp keeps the index
        // inside the grid even when the player is off the map.
        int pi = Mth.clamp((int) Math.floor(data.playerX() / Fallout.CELL) - data.cellX0(), 0, n - 1);
        int pj = Mth.clamp((int) Math.floor(data.playerZ() / Fallout.CELL) - data.cellZ0(), 0, n - 1);
        float here = data.values()[pj * n + pi];
        // Readings above 1 are shown in red and all others in green.
        g.drawString(font, Component.translatable("map.goingnuclear.here", String.format("%.1f", here)),
                ox + 170, ly, here > 1 ? 0xFF8060 : 0x80FF80, false);
        g.drawString(font, Component.translatable("map.goingnuclear.max", String.format("%.1f", max)),
                ox + 170, ly + 12, 0xB0B0B0, false);
    }
}
