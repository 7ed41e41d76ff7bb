/*
 * Draws a dose panel in the top-left corner of the HUD and plays Geiger clicks. render reads three
 * per-player data attachments (accumulated dose, effective rate, ambient rate) and the player's
 * protection, then draws an optional green screen tint, the panel, a rate readout, a logarithmic
 * dose gauge, shielding pips and the dose text. onClientTick runs after each client tick and uses
 * only the ambient rate to decide whether a click plays. Neither method keeps state between calls;
 * everything is read again each frame or tick.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.item.DosimeterItem;
import com.example.goingnuclear.item.GeigerCounterItem;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The instrument panel in the corner and the Geiger clicks.
 *
 * Two numbers are shown side by side in different colours: the current dose
 * rate and the accumulated dose.
 */
public final class RadiationHud {

    /**
     * The icon sheet is 64 by 64 and holds two 24 by 24 frames, at u 0 and u 24, which the danger
     * blink switches between.
     */
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "goingnuclear", "textures/gui/radiation_hud.png");

    private RadiationHud() {}

    /** Where a dose sits on the gauge, as 0..1, on a logarithmic scale up to 6000 mSv. */
    private static float gaugePos(float msv) {
        // 0 mSv gives 0, 100 mSv about 0.53, 1000 mSv about 0.79 and 6000 mSv or more gives 1.
        return Mth.clamp((float) (Math.log10(1.0 + msv) / Math.log10(6001)), 0, 1);
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui || player.isCreative() || player.isSpectator()) {
            return;
        }

        float dose = player.getData(RadiationAttachments.DOSE_MSV.get());
        float effective = player.getData(RadiationAttachments.EFFECTIVE_USV.get());
        float ambient = player.getData(RadiationAttachments.AMBIENT_USV.get());
        float shield = RadiationHandler.protection(player);

        // Nothing measurable: nothing on screen.
        if (dose < 0.05f && ambient < 0.05f) return;

        int w = g.guiWidth();
        // The icon flips frame every 300 ms while in danger.
        boolean danger = dose >= 1000.0f || effective > 500.0f;
        boolean blink = Util.getMillis() / 300L % 2 == 0;

        // The screen tints green as the accumulated dose climbs past 100 mSv.
        if (dose > 100.0f) {
            // Alpha is out of 255 and clamped to 100: a dose of 200 mSv gives 31 and 1000 mSv
            // gives 80. The bottom of the gradient uses a third of it.
            int alpha = (int) Mth.clamp((float) (Math.log10(dose / 100.0f) * 70 + 10), 0, 100);
            g.fillGradient(0, 0, w, g.guiHeight(), (alpha << 24) | 0x2BFF55, (alpha / 3 << 24) | 0x2BFF55);
        }

        // ---- the instrument ------------------------------------------------
        int x = 8;
        int y = 8;
        int pw = 118;
        int ph = 40;
        // Three nested fills make a dark border, a frame and a dark inner face.
        g.fill(x - 1, y - 1, x + pw + 1, y + ph + 1, 0xFF3B2A18);
        g.fill(x, y, x + pw, y + ph, 0xFFD7AA5E);
        g.fill(x + 1, y + 1, x + pw - 1, y + ph - 1, 0xEE141A16);

        g.blit(ICON, x + 4, y + 8, danger && blink ? 24 : 0, 0, 24, 24, 64, 64);

        Font font = mc.font;

        // Row one: the current dose rate.
        String rate = GeigerCounterItem.format(effective);
        g.drawString(font, Component.translatable("hud.goingnuclear.dose_rate"),
                x + 32, y + 4, 0xFFE8D6B0, false);
        // Right-aligned against the panel's inner edge; the colour steps above 5 and above 100.
        g.drawString(font, rate, x + pw - 4 - font.width(rate), y + 4,
                effective > 100 ? 0xFFFF6B4A : effective > 5 ? 0xFFFFC74A : 0xFF6BFF8F, false);

        // The dose gauge, with marks at 100, 1000 and 4000 mSv.
        int bx = x + 32;
        int by = y + 17;
        int bw = pw - 38;
        g.fill(bx, by, bx + bw, by + 7, 0xFF0A0F0B);
        // The bar's inner width is bw - 2 pixels, 78 here, and the filled count follows the dose
        // on the log scale.
        int fill = Math.round((bw - 2) * gaugePos(dose));
        for (int i = 0; i < fill; i++) {
            float t = i / (float) (bw - 2);
            // A pixel's colour comes from its position, not from the dose: green to yellow up to
            // the 100 mSv mark, then yellow to red.
            int c = t < gaugePos(100)
                    ? lerp(0xFF3FD06A, 0xFFE8D03A, t / gaugePos(100))
                    : lerp(0xFFE8D03A, 0xFFFF3A2A, (t - gaugePos(100)) / (1 - gaugePos(100)));
            g.fill(bx + 1 + i, by + 1, bx + 2 + i, by + 6, c);
        }
        g.fill(bx + 1, by + 1, bx + 1 + fill, by + 2, 0x44FFFFFF);
        for (float mark : new float[]{100, 1000, 4000}) {
            int mx = bx + 1 + Math.round((bw - 2) * gaugePos(mark));
            g.fill(mx, by, mx + 1, by + 7, 0x99FFFFFF);
        }

        // Row two: shielding pips, if there is any, and the accumulated dose.
        if (shield > 0) {
            // Shielding of 0.3 gives one pip, 0.6 two, and 1.0 four; any positive amount gives at
            // least one.
            int pips = Math.max(1, Math.round(shield * 4));
            g.drawString(font, "\u25a0".repeat(pips), x + 32, y + 28, 0xFFFFC74A, false);
        }
        String doseText = DosimeterItem.format(dose);
        g.drawString(font, doseText, x + pw - 4 - font.width(doseText), y + 28,
                danger ? 0xFFFF6B4A : 0xFFE8D6B0, false);
    }

    /**
     * Each channel is blended linearly and truncated; the alpha is always set opaque.
     */
    private static int lerp(int a, int b, float t) {
        t = Mth.clamp(t, 0, 1);
        int ar = a >> 16 & 0xff;
        int ag = a >> 8 & 0xff;
        int ab = a & 0xff;
        int br = b >> 16 & 0xff;
        int bg = b >> 8 & 0xff;
        int bb = b & 0xff;
        return 0xff000000
                | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8)
                | (int) (ab + (bb - ab) * t);
    }

    /**
     * Geiger clicks: each tick there is a random chance of a click that grows
     * logarithmically with the ambient rate, louder with a counter in hand.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.isPaused() || player.isCreative() || player.isSpectator()) {
            return;
        }
        float rate = player.getData(RadiationAttachments.AMBIENT_USV.get());
        if (rate < 0.05f) return;

        boolean held = player.getMainHandItem().is(ModItems.GEIGER_COUNTER.get())
                || player.getOffhandItem().is(ModItems.GEIGER_COUNTER.get());

        // The per-tick chance runs from 0.005 to 0.45: an ambient rate of 10 gives about 0.21, and
        // 0.05 is clamped up to the floor.
        float chance = Mth.clamp((float) (Math.log10(1.0 + rate) / 2.5), 0.01f, 0.9f) * 0.5f;
        if (player.getRandom().nextFloat() < chance) {
            // A counter in either hand makes the click loud; pitch is random between 1.6 and 2.1.
            float volume = held ? 0.9f : 0.2f;
            player.playSound(SoundEvents.COMPARATOR_CLICK, volume, 1.6f + player.getRandom().nextFloat() * 0.5f);
        }
    }
}
