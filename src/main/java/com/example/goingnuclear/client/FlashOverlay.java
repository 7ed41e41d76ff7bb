package com.example.goingnuclear.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** Fullscreen white-out: a sharp flash that holds, then fades over its duration. */
public final class FlashOverlay {
    private FlashOverlay() {}

    /**
     * A start of -1 means no flash is active.
     */
    private static long start = -1;
    private static int duration;
    private static float strength;

    public static void trigger(int durationTicks, float str) {
        Minecraft mc = Minecraft.getInstance();
        // The start is stamped in world game time, so a flash cannot begin without a level.
        if (mc.level == null) return;
        start = mc.level.getGameTime();
        duration = durationTicks;
        strength = str;
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || start < 0) return;
        // The partial tick keeps the fade smooth between ticks; Math.max keeps a zero duration
        // from dividing by zero.
        float t = (mc.level.getGameTime() - start + delta.getGameTimeDeltaPartialTick(false)) / Math.max(1, duration);
        if (t >= 1f) {
            start = -1;
            return;
        }
        // Ramp up over the opening frames, hold at full brightness for a bit,
        // then fade it out over the rest.
        float a;
        // With a duration of 40 ticks: full brightness after about 2.4 ticks, a hold until 12,
        // then a linear fade to 0 at 40.
        if (t < 0.06f) a = t / 0.06f;
        else if (t < 0.3f) a = 1f;
        else a = 1f - (t - 0.3f) / 0.7f;
        // A strength above 1 lengthens the time spent at full white, because the result is
        // clamped.
        int alpha = (int) (Mth.clamp(a * strength, 0f, 1f) * 255);
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (alpha << 24) | 0xFFFFFF);
    }
}
