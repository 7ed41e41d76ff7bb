/*
 * Draws a reactor control desk from the menu's ReactorSnapshot, its history arrays and its event
 * list, and sends the player's actions to the server as DeskActionPayload packets. Each frame,
 * render eases the gauge values toward the snapshot and sets which controls are active, then calls
 * super.render, which runs renderBg and draws the widgets. renderBg draws the overview panels when
 * page is 0 and hands every other page to drawPage. The page field is shared by the tab buttons,
 * debugPage, drawPage and the tooltip lookup. The rod slider keeps its own value while it is
 * dragged and sends that value once, when the mouse is released.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.desk.ControlDeskBlockEntity;
import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.desk.DeskEvent;
import com.example.goingnuclear.net.DeskActionPayload;
import com.example.goingnuclear.reactor.PhysicsExt;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.reactor.ReactorState;
import com.example.goingnuclear.sim.engine.PlantConfig;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Control desk screen: gauges, trend chart, event log, extended physics pages
 * and the reactor controls.
 */
public class ControlDeskScreen extends AbstractContainerScreen<ControlDeskMenu> {

    /**
     * Sheet holding the desk background, the dial faces, the lamps, the button frames and the
     * slider art; every blit of it passes SHEET as the texture size.
     */
    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "textures/gui/control_desk.png");
    /**
     * Passed as both texture width and height in every blit of TEX, so the UV coordinates only
     * line up if the sheet really has this size.
     */
    private static final int SHEET = 512;

    /**
     * Blitted whole as a 20 by 20 texture, so its size argument must match the image file.
     */
    private static final ResourceLocation EMBLEM =
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "textures/gui/emblem.png");

    // Palette
    private static final int INK = 0xFF3B2A18;
    private static final int INK_SOFT = 0xFF6B5336;
    /**
     * The LCD colours form the status scheme used across the read-outs: green normal, amber
     * warning, red alarm.
     */
    private static final int LCD_BG = 0xFF14201A;
    private static final int LCD_GREEN = 0xFF6BFF8F;
    private static final int LCD_AMBER = 0xFFFFC74A;
    private static final int LCD_RED = 0xFFFF5A4A;
    private static final int GRID = 0xFF22382B;

    /**
     * Curve colours, shared by the trend chart plots and their legend swatches so each swatch
     * matches its line.
     */
    private static final int C_TEMP = 0xFFFF6B4A;      // coral
    private static final int C_POWER = 0xFFFFD34A;     // gold
    private static final int C_PRESSURE = 0xFF58D7FF;  // blue
    private static final int PHYS_HEAD = 0xFF9CC8A8;   // headings, labels
    private static final int PHYS_FORMULA = 0xFFE8D6B0; // the equations themselves
    private static final int PHYS_DIM = 0xFF5A7A64;    // muted — units, labels

    /**
     * Held as fields so render can switch each control's active flag every frame.
     */
    private DeskButton startButton;
    private DeskButton stopButton;
    private DeskButton scramButton;
    private DeskButton pumpButton;
    private DeskButton valveButton;
    private RodSlider slider;

    /**
     * The array index is the page number: 0 is drawn directly by renderBg, 1 to 5 by the drawPage
     * switch, and 6 falls to its default trend chart.
     */
    private static final String[] TAB_KEYS = {"overview", "plant", "core", "chain", "kinetics", "thermo", "trend"};
    // Pages that get a tab button; the others are only reachable through debugPage.
    private static final int[] CONTROL_TABS = {0, 1, 2, 3, 6};
    /**
     * Indexed by page number; the entries for pages 4 and 5 stay null because CONTROL_TABS leaves
     * them out, which is why render skips nulls.
     */
    private final TabButton[] tabButtons = new TabButton[TAB_KEYS.length];
    private int page;

    /** Smoothed gauge values, so the dials sweep rather than jump. */
    private float dTemp = 20f, dPressure = 0f, dSur, dFlux, dXenon, dFuel, dCoolant, dWaste, dContainment;

    /**
     * The image size is set here so that AbstractContainerScreen.init, which centres leftPos and
     * topPos from it, sees the desk's size.
     */
    public ControlDeskScreen(ControlDeskMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 352;
        this.imageHeight = 246;
    }

    @Override
    protected void init() {
        super.init();
        // Positions are offsets from leftPos and topPos, so they are only valid once super.init
        // has run. The last three numbers pick the texture frames, and each press sends its action
        // with value 0.
        startButton = addRenderableWidget(new DeskButton(leftPos + 253, topPos + 66, 40, 16, 0, 250, 42,
                Component.translatable("gui.goingnuclear.desk.start"),
                () -> send(ControlDeskBlockEntity.ACTION_START, 0)));
        stopButton = addRenderableWidget(new DeskButton(leftPos + 300, topPos + 66, 40, 16, 132, 250, 42,
                Component.translatable("gui.goingnuclear.desk.stop"),
                () -> send(ControlDeskBlockEntity.ACTION_STOP, 0)));
        scramButton = addRenderableWidget(new DeskButton(leftPos + 253, topPos + 86, 94, 18, 0, 270, 96,
                Component.translatable("gui.goingnuclear.desk.scram"),
                () -> send(ControlDeskBlockEntity.ACTION_SCRAM, 0)));
        pumpButton = addRenderableWidget(new DeskButton(leftPos + 253, topPos + 108, 45, 14, 0, 292, 47,
                Component.translatable("gui.goingnuclear.desk.pump"),
                () -> send(ControlDeskBlockEntity.ACTION_PUMP, 0)));
        valveButton = addRenderableWidget(new DeskButton(leftPos + 302, topPos + 108, 45, 14, 150, 292, 47,
                Component.translatable("gui.goingnuclear.desk.valve"),
                () -> send(ControlDeskBlockEntity.ACTION_VALVE, 0)));
        // Tabs are packed left to right. Each is its label width at 0.75 scale plus 8 px of
        // padding, with a 2 px gap; a 40 px label gives a 38 px tab, and the next tab starts 40 px
        // further on.
        int tx = leftPos + 8;
        for (int i : CONTROL_TABS) {
            Component label = Component.translatable("gui.goingnuclear.desk.tab." + TAB_KEYS[i]);
            int w = Math.round(font.width(label) * 0.75f) + 8;
            tabButtons[i] = addRenderableWidget(new TabButton(tx, topPos + 13, w, 11, label, i));
            tx += w + 2;
        }
        // Added last, so it is the last widget drawn.
        slider = addRenderableWidget(new RodSlider(leftPos + 253, topPos + 138, 94, 10));
    }

    /** Debug hook: jump straight to a display page without clicking through. */
    public void debugPage(int newPage) {
        // Out-of-range requests clamp to the nearest page, so -3 opens page 0 and 99 opens page 6.
        // Pages 4 and 5 have no tab and are reached only this way.
        page = Math.max(0, Math.min(TAB_KEYS.length - 1, newPage));
    }

    private void send(int action, int value) {
        // menu.pos tells the server which desk sent the action; the meaning of value depends on
        // the action (the rod slider sends its percentage).
        PacketDistributor.sendToServer(new DeskActionPayload(menu.pos, action, value));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The snapshot is read once, so the active flags and the smoothing below see the same
        // values in this frame.
        ReactorSnapshot s = menu.snapshot;
        boolean on = s.linked() && s.assembled();
        startButton.active = on;
        stopButton.active = on;
        scramButton.active = on;
        pumpButton.active = on;
        // Tabs stay clickable even with no reactor linked, so the pages can be browsed while
        // offline.
        for (TabButton b : tabButtons) if (b != null) b.active = true;
        valveButton.active = on;
        slider.active = on;
        // While the knob is being dragged, the snapshot must not overwrite the value the player
        // has not yet sent.
        if (!slider.dragging) slider.value = s.insertion();

        // Exponential easing: each frame closes 22 % of the remaining gap. With dTemp at 20 and a
        // temperature of 320, the next frame shows 86, then about 152. The step is per frame, not
        // per second, so the sweep is faster at higher frame rates.
        float k = 0.22f;
        dTemp += (s.temperature() - dTemp) * k;
        dPressure += (s.pressure() - dPressure) * k;
        // The second extended channel value is eased as a startup rate; see surFrac for the
        // mapping.
        dSur += (surFrac(s.ext()[1]) - dSur) * k;
        dFlux += (fluxFrac(s.flux()) - dFlux) * k;
        // Xenon at 3 or more fills the bar.
        dXenon += (Mth.clamp(s.xenon() / 3f, 0, 1) - dXenon) * k;
        dFuel += (frac(s.fuel(), s.fuelMax()) - dFuel) * k;
        dCoolant += (frac(s.coolant(), s.coolantMax()) - dCoolant) * k;
        dWaste += (frac(s.waste(), s.wasteMax()) - dWaste) * k;
        // Six bar of containment pressure reads as a full gauge.
        dContainment += (Mth.clamp(s.containment() / 6f, 0, 1) - dContainment) * k;

        // super.render draws renderBg first and then the widgets. The tooltips come after it so
        // they appear on top.
        super.render(g, mouseX, mouseY, partialTick);
        // The desk's own region tooltips are drawn first, then the vanilla tooltip for a hovered
        // inventory slot.
        renderTooltips(g, mouseX, mouseY, s);
        renderTooltip(g, mouseX, mouseY);
    }

    /**
     * Returns 0 when max is zero or negative, so no division by zero can happen. Otherwise it
     * gives a fraction clamped to 0..1; for example 250 of 1000 gives 0.25.
     */
    private static float frac(int value, int max) {
        return max <= 0 ? 0 : Mth.clamp((float) value / max, 0f, 1f);
    }

    /** Startup rate in decades per minute from the reactor period in seconds. */
    private static float sur(float period) {
        // Periods within 0.01 s of zero give 0 instead of a huge rate. Otherwise the result is
        // 26.06 divided by the period: 52.12 s gives 0.5 dpm, and a negative period gives a
        // negative rate.
        return period > 0.01f ? 26.06f / period : period < -0.01f ? 26.06f / period : 0f;
    }

    private static float surFrac(float period) {
        // A negative rate clamps to an empty bar, and 1 dpm fills half of it.
        float dpm = sur(period);
        return Mth.clamp(dpm / 2f, 0f, 1f); // bar is full at 2 dpm
    }

    private static float fluxFrac(float flux) {
        // Log scale over 6.9 decades. Flux at or below 1e-6 reads 0, flux 1 reads 6/6.9, about
        // 0.87, and the bar is full at about 7.9 (10^0.9).
        return Mth.clamp((float) (Math.log10(Math.max(1e-6f, flux)) + 6f) / 6.9f, 0, 1);
    }

    // ------------------------------------------------------------------
    // Background
    // ------------------------------------------------------------------

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Draws every panel and label every frame; on page 0 the gauges use the eased values set
        // in render.
        ReactorSnapshot s = menu.snapshot;
        int x = leftPos, y = topPos;

        // The whole 352 by 246 desk image comes from the top-left of the sheet.
        g.blit(TEX, x, y, 0, 0, 352, 246, SHEET, SHEET);

        // Brand emblem in the title strip
        g.blit(EMBLEM, x + 222, y + 3, 0, 0, 20, 20, 20, 20);
        small(g, title, x + 9, y + 4, INK);
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.frequency"), x + 252, y + 8, 0xFF5A4326, false);

        // Two slot frames in the title strip. The frequency tooltip rectangle starting at x+298
        // covers both of them.
        for (int fx : new int[]{300, 322}) slotFrame(g, x + fx, y + 3);

        // Page 0 fills the left area with dials, bars, the chart and the log; every other page
        // uses the same 238 by 135 area through drawPage.
        if (page == 0) {
            // Temperature and pressure dials; the needle shakes in alarm
            drawDial(g, x + 6, y + 34, 360, 0,
                    dTemp / ReactorControllerBlockEntity.MELTDOWN_TEMPERATURE,
                    s.temperature() > ReactorControllerBlockEntity.SCRAM_TEMPERATURE);
            // Pressure is scaled to 200 bar, and the alarm shake starts above 180 bar.
            drawDial(g, x + 64, y + 34, 360, 60,
                    dPressure / 200f, s.pressure() > 180f);

            // The LCD colour uses the raw temperature: red above the scram temperature, amber
            // above 800, green otherwise.
            drawLcd(g, x + 6, y + 94, 56, 11,
                    String.format("%.0f °C", s.temperature()),
                    s.temperature() > ReactorControllerBlockEntity.SCRAM_TEMPERATURE ? LCD_RED
                            : s.temperature() > 800f ? LCD_AMBER : LCD_GREEN);
            // Red above 180 bar, amber above 165, green otherwise.
            drawLcd(g, x + 64, y + 94, 56, 11,
                    String.format("%.0f bar", s.pressure()),
                    s.pressure() > 180f ? LCD_RED : s.pressure() > 165f ? LCD_AMBER : LCD_GREEN);
            small(g, Component.translatable("reactor.goingnuclear.temperature"), x + 9, y + 37, INK_SOFT);
            small(g, Component.translatable("reactor.goingnuclear.pressure"), x + 67, y + 37, INK_SOFT);

            // The text shows the instant rate while the bar uses the eased dSur. The last argument
            // draws a white mark at mid-bar, which is 1 dpm since the bar is full at 2, whenever
            // the rate is above 1 dpm.
            float sur = sur(s.ext()[1]);
            drawBar(g, x + 6, y + 108, 114, 9, dSur, 0xFF58D7FF, 0xFFFF4A2A,
                    Component.translatable("gui.goingnuclear.desk.sur"),
                    String.format("%+.2f dpm", sur), sur > 1.0f);
            // Flux is printed in scientific notation because the bar itself is logarithmic.
            drawBar(g, x + 6, y + 119, 114, 9, dFlux, 0xFFE8B83A, 0xFFFF7A2E,
                    Component.translatable("reactor.goingnuclear.flux"),
                    String.format("%.1e", s.flux()), false);
            // Xenon is a hazard gauge: more is worse
            drawBar(g, x + 6, y + 130, 114, 9, dXenon, 0xFF7FB08F, 0xFFFF6B4A,
                    Component.translatable("reactor.goingnuclear.xenon"),
                    String.format("%.0f%%", s.xenon() * 100f), false);
            // Fuel and coolant are filled against their own maximums through frac.
            drawBar(g, x + 6, y + 141, 114, 9, dFuel, 0xFF3FD06A, 0xFFB8FF6A,
                    Component.translatable("reactor.goingnuclear.fuel"), s.fuel() + " mB", false);
            drawBar(g, x + 6, y + 152, 114, 9, dCoolant, 0xFF2F6FE0, 0xFF6FC4FF,
                    Component.translatable("reactor.goingnuclear.coolant"), s.coolant() + " mB", false);

            // Trend chart of temperature, power and pressure
            drawChart(g, x + 126, y + 28, 118, 64, s);

            // The right column under the chart: waste, then containment, then the log.
            drawBar(g, x + 126, y + 100, 118, 9, dWaste, 0xFFE0A030, 0xFFFF5A4A,
                    Component.translatable("reactor.goingnuclear.waste"), s.waste() + " mB", false);
            // A negative containment value means there is no containment, so a translated label
            // replaces the reading. The bar stays empty because the eased value clamps negatives
            // to 0.
            String cont = s.containment() >= 0
                    ? String.format("%.1f bar", s.containment())
                    : Component.translatable("reactor.goingnuclear.no_containment").getString();
            drawBar(g, x + 126, y + 111, 118, 9, dContainment, 0xFF6BFF8F, 0xFFFF3A2A,
                    Component.translatable("reactor.goingnuclear.containment"), cont, false);
            // Alarm log — the desk's annunciator memory
            drawLog(g, x + 126, y + 123, 118, 40);
        } else {
            // All the other pages share the left display area.
            drawPage(g, x + 6, y + 28, 238, 135, s);
        }

        // -- Control panel (right of x+250) ------------------------------
        drawStatus(g, x + 253, y + 28, 94, s);

        // Rod insertion read-out
        g.drawString(font, slider.dragging ? slider.value + " %" : s.insertion() + " %",
                x + 253, y + 151, INK, false);
        // The rod percentage above comes from the slider while it is dragged, so the player sees
        // the pending value before it is sent.
        small(g, Component.translatable("gui.goingnuclear.desk.rods"), x + 253, y + 126, INK);

        // Indicator dots for the pump and manual valve states, placed beside their buttons.
        dot(g, x + 291, y + 111, s.pump());
        dot(g, x + 340, y + 111, s.manualValve());

        // Player inventory label
        small(g, playerInventoryTitle, x + 10, y + 170 + 2, INK_SOFT);

        // Drawn last so its translucent veil covers both the display and the control panel. The
        // widgets are drawn after renderBg and stay on top, but render has already disabled them
        // in this state.
        if (!s.linked() || !s.assembled()) {
            drawNoReactor(g, x + 6, y + 28, 340, 135, s);
        }
    }

    /**
     * Left empty to suppress the default title and inventory labels, which renderBg places itself.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // All labels are drawn in renderBg.
    }

    // ------------------------------------------------------------------
    // Pieces
    // ------------------------------------------------------------------

    private void small(GuiGraphics g, Component text, int x, int y, int color) {
        // The pose is scaled by 0.75 and the coordinates are divided by 0.75, so the text still
        // starts at the given screen point: x 9 becomes 12 in scaled space, which lands back at 9.
        // The push and pop keep the scale from leaking into later drawing.
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, text, (int) (x / 0.75f), (int) (y / 0.75f), color, false);
        g.pose().popPose();
    }

    /**
     * An 18 by 18 inset slot made from stacked fills: outer edge, light bottom-right rim, grey
     * face, and a dark top and left shadow.
     */
    private void slotFrame(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 18, y + 18, 0xFF7A5A2E);
        g.fill(x + 1, y + 1, x + 18, y + 18, 0xFFF3E2B8);
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
        g.fill(x + 1, y + 1, x + 17, y + 2, 0xFF373737);
        g.fill(x + 1, y + 1, x + 2, y + 17, 0xFF373737);
    }

    /**
     * A 5 by 5 lamp with a black border; the 3 by 3 centre is lit or dark.
     */
    private void dot(GuiGraphics g, int x, int y, boolean on) {
        g.fill(x, y, x + 5, y + 5, 0xFF000000);
        g.fill(x + 1, y + 1, x + 4, y + 4, on ? 0xFF6BFF8F : 0xFF40483F);
    }

    /**
     * Each RGB channel is interpolated linearly and alpha is forced opaque. t is clamped, so
     * values outside 0..1 give an end colour; halfway between channels of 0 and 255 gives 127.
     */
    private static int lerpColor(int from, int to, float t) {
        t = Mth.clamp(t, 0, 1);
        int ar = (from >> 16) & 255, ag = (from >> 8) & 255, ab = from & 255;
        int br = (to >> 16) & 255, bg = (to >> 8) & 255, bb = to & 255;
        return 0xFF000000 | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }

    /**
     * Dark frame, green-black face, a faint top highlight, and text right-aligned 4 px inside the
     * right edge.
     */
    private void drawLcd(GuiGraphics g, int x, int y, int w, int h, String text, int color) {
        g.fill(x, y, x + w, y + h, 0xFF0B0F0C);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, LCD_BG);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, 0x33FFFFFF);
        g.drawString(font, text, x + w - font.width(text) - 4, y + 2, color, false);
    }

    /**
     * The dial face is taken from the sheet at (u, v). Only the needle is rotated; the hub is
     * drawn afterwards without rotation.
     */
    private void drawDial(GuiGraphics g, int x, int y, int u, int v, float value, boolean alarm) {
        g.blit(TEX, x, y, u, v, 56, 56, SHEET, SHEET);
        value = Mth.clamp(value, 0, 1);
        // Needle sweeps 270°, from -135° to +135° around straight up
        float shake = alarm ? (float) Math.sin(Util.getMillis() / 40.0) * 1.2f : 0;
        // A value of 0 gives -135 degrees, 0.5 points straight up, and 1 gives +135 degrees. In
        // alarm, a sine of the clock adds up to 1.2 degrees of jitter.
        float angle = -135f + value * 270f + shake;
        g.pose().pushPose();
        // Moving to the dial centre before rotating makes the needle pivot on the hub and not on
        // the screen origin.
        g.pose().translate(x + 28, y + 28, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
        // The shaft reaches 22 px above the pivot and 5 px below it; a one-pixel coloured core is
        // laid over its right half.
        g.fill(-1, -22, 1, 5, 0xFF1D140C);                 // needle shaft
        g.fill(0, -22, 1, 5, alarm ? 0xFFFF4A3A : 0xFFE8D6B0);
        g.pose().popPose();
        g.fill(x + 25, y + 25, x + 31, y + 31, 0xFF3B2A18); // hub
        g.fill(x + 26, y + 26, x + 30, y + 30, 0xFFD7AA5E);
        g.fill(x + 27, y + 27, x + 29, y + 29, 0xFFFFF0B0);
    }

    /**
     * Horizontal gauge: recessed frame, gradient fill, an animated gloss that
     * slides along the lit segment, and 10-division tick marks over the face.
     */
    private void drawBar(GuiGraphics g, int x, int y, int w, int h, float frac,
                         int lo, int hi, Component label, String value, boolean centre) {
        // Recessed frame: a brown edge with a dark glass face inset by 1 px.
        g.fill(x, y, x + w, y + h, 0xFF2A1D10);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF0F1712);
        // The lit area is inset 2 px on each side. A 114 px bar has 110 inner columns, and a
        // fraction of 0.5 lights 55 of them.
        int inner = w - 4;
        int fill = Math.round(inner * Mth.clamp(frac, 0, 1));
        for (int i = 0; i < fill; i++) {
            // The colour depends on the column's position across the whole inner width, so a
            // part-filled bar shows only the low end of the gradient.
            int c = lerpColor(lo, hi, (float) i / Math.max(1, inner - 1));
            g.fill(x + 2 + i, y + 2, x + 3 + i, y + h - 2, c);
        }
        if (fill > 0) {
            g.fill(x + 2, y + 2, x + 2 + fill, y + 3, 0x55FFFFFF); // face gloss
            // Racing light mark, clipped to the lit segment
            int sweep = (int) (Util.getMillis() / 25L % (inner + 20)) - 10;
            // Six trailing columns fade in alpha from 48 down to 23, and each is drawn only if it
            // falls within the lit columns.
            for (int i = 0; i < 6; i++) {
                int px = sweep + i;
                if (px >= 0 && px < fill)
                    g.fill(x + 2 + px, y + 2, x + 3 + px, y + h - 2, (48 - i * 5) << 24 | 0xFFFFFF);
            }
        }
        // divisions
        for (int i = 1; i < 10; i++)
            g.fill(x + 2 + (inner * i) / 10, y + 2, x + 3 + (inner * i) / 10, y + h - 2, 0x66000000);
        // Optional white marker at the exact centre of the inner area.
        if (centre) g.fill(x + 2 + inner / 2, y, x + 3 + inner / 2, y + h, 0xFFFFFFFF);
        // Name inset left, value right (vanilla small font)
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1f);
        // The baseline is worked out in scaled space. The value is right-aligned by subtracting
        // its scaled width from the scaled right edge at x + w - 3.
        int ty = (int) ((y + 2) / 0.75f) + 1;
        g.drawString(font, label, (int) ((x + 4) / 0.75f), ty, 0xFFFFFFFF, true);
        g.drawString(font, value, (int) ((x + w - 3) / 0.75f) - font.width(value), ty, 0xFFFFFFFF, true);
        g.pose().popPose();
    }

    /**
     * Trend chart: three fixed-scale curves over a faint grid, with a sweeping
     * scanline and a legend.
     */
    private void drawChart(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s) {
        // The frame sits 1 px outside the glass.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2A1D10); // frame
        g.fill(x, y, x + w, y + h, 0xFF0B140F);                 // glass
        // Three horizontal lines at the quarters and five vertical lines at the sixths of the
        // chart.
        for (int i = 1; i < 4; i++)
            g.fill(x, y + (h * i) / 4, x + w, y + (h * i) / 4 + 1, GRID);
        for (int i = 1; i < 6; i++)
            g.fill(x + (w * i) / 6, y, x + (w * i) / 6 + 1, y + h, GRID);
        // Fixed scales; power is scaled to the channel count.
        plot(g, x, y, w, h, menu.histTemp, ReactorControllerBlockEntity.MELTDOWN_TEMPERATURE, C_TEMP);
        plot(g, x, y, w, h, menu.histPressure, 200f, C_PRESSURE);
        plot(g, x, y, w, h, menu.histPower, Math.max(1f, s.channels()), C_POWER);
        // A slow scanline across the glass — cheap "this instrument is alive"
        int scan = (int) (Util.getMillis() / 40L % w);
        g.fill(x + scan, y, x + scan + 1, y + h, 0x2268FF90);
        // Time annotations: the trace spans the last 60 s
        g.pose().pushPose();
        // Half-scale text, so the coordinates are doubled to keep their screen positions.
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(font, "-60s", (x + 2) * 2, (y + h - 7) * 2, 0xFF7FB08F, false);
        g.drawString(font, "0", (x + w - 5) * 2, (y + h - 7) * 2, 0xFF7FB08F, false);
        g.pose().popPose();
        legend(g, x + 3, y + 3, C_TEMP, Component.translatable("reactor.goingnuclear.temperature"));
        legend(g, x + 3, y + 10, C_POWER, Component.translatable("reactor.goingnuclear.power"));
        legend(g, x + 3, y + 17, C_PRESSURE, Component.translatable("reactor.goingnuclear.pressure"));
    }

    /**
     * A 4 px swatch with a black border, and a half-scale label 6 px to its right.
     */
    private void legend(GuiGraphics g, int x, int y, int color, Component text) {
        g.fill(x, y, x + 4, y + 4, 0xFF000000);
        g.fill(x + 1, y + 1, x + 3, y + 3, color);
        g.pose().pushPose();
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(font, text, (x + 6) * 2, y * 2, 0xFFB8D8C0, false);
        g.pose().popPose();
    }

    /** Connected line through the samples, stretched across the full width. */
    private void plot(GuiGraphics g, int x, int y, int w, int h, float[] data, float max, int color) {
        // Each pixel column maps to a fractional sample index t = px/(w-1)·(n-1) and interpolates
        // linearly between neighbours. With w = 5 and n = 3, column 1 reads halfway between
        // samples 0 and 1. data must hold at least one sample.
        int n = data.length;
        int prev = -1;
        for (int px = 0; px < w; px++) {
            float t = (float) px / (w - 1) * (n - 1);
            int i = (int) t;
            float f = t - i;
            // Only the final column lands exactly on the last sample, where there is no next
            // sample to blend with.
            float v = i + 1 < n ? data[i] * (1 - f) + data[i + 1] * f : data[i];
            // The screen y is inverted: 0 sits on the bottom row and max two rows lower than the
            // top. With h = 64 and half of max, py = y + 63 - 31 = y + 32.
            int py = y + h - 1 - Math.round(Mth.clamp(v / max, 0, 1) * (h - 2));
            // Each column fills a vertical span from the previous row to the current one, so steep
            // changes stay connected. The first column is a single pixel.
            int from = prev < 0 ? py : prev;
            g.fill(x + px, Math.min(from, py), x + px + 1, Math.max(from, py) + 1, color);
            prev = py;
        }
    }

    /** Event log: the latest events that fit, newest at the bottom. */
    private void drawLog(GuiGraphics g, int x, int y, int w, int h) {
        // Same frame and glass style as the chart.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2A1D10);
        g.fill(x, y, x + w, y + h, 0xFF0B140F);
        java.util.List<DeskEvent> ev = menu.events;
        // Rows are 6 px apart, so a 40 px box holds 6 lines and only the last 6 events are shown.
        int lines = (h - 2) / 6;
        int from = Math.max(0, ev.size() - lines);
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1f);
        for (int i = from, row = 0; i < ev.size(); i++, row++) {
            DeskEvent e = ev.get(i);
            // A non-empty arg is itself translated as a key and passed into the message as its
            // parameter.
            Component msg = e.arg().isEmpty()
                    ? Component.translatable(e.key())
                    : Component.translatable(e.key(), Component.translatable(e.arg()));
            // Minutes wrap at 100 to keep two digits: 3725 s prints 62:05, and 6005 s prints
            // 00:05.
            String time = String.format("%02d:%02d", e.seconds() / 60 % 100, e.seconds() % 60);
            // Colour is chosen by substrings of the key, and the red checks come first: scram,
            // lost or hydrogen is red, then valve, fuel_low or super is amber, and anything else
            // is green.
            int color = e.key().contains("scram") || e.key().contains("lost")
                    || e.key().contains("hydrogen") ? LCD_RED
                    : e.key().contains("valve") || e.key().contains("fuel_low") || e.key().contains("super")
                    ? LCD_AMBER : LCD_GREEN;
            // The time column starts at x+2 and the message at x+22; both go through the 0.75
            // coordinate division.
            g.drawString(font, time, (int) ((x + 2) / 0.75f), (int) ((y + 2 + row * 6) / 0.75f), 0xFF7FB08F, false);
            g.drawString(font, msg, (int) ((x + 22) / 0.75f), (int) ((y + 2 + row * 6) / 0.75f), color, false);
        }
        g.pose().popPose();
    }

    private void drawStatus(GuiGraphics g, int x, int y, int w, ReactorSnapshot s) {
        ReactorState st = s.state();
        // Toggles every 350 ms; the status text, the lamps and the SCRAM label share this phase.
        boolean blink = (Util.getMillis() / 350L) % 2L == 0;
        // Severity 2 is an alarm, and alarm excludes warn, so only one of them holds at a time.
        boolean alarm = st.severity() == 2;
        // Warning also covers a scram and elevated temperature or pressure.
        boolean warn = !alarm && (st.severity() == 1 || s.scram()
                || s.temperature() > 600f || s.pressure() > 165f);
        // Green only when a reactor is linked and assembled and neither alarm nor warning holds.
        boolean fine = s.linked() && s.assembled() && !alarm && !warn;
        int color = alarm ? LCD_RED : warn ? LCD_AMBER : LCD_GREEN;

        g.fill(x, y, x + w, y + 14, 0xFF0B0F0C);
        g.fill(x + 1, y + 1, x + w - 1, y + 13, LCD_BG);
        Component name = s.linked() && s.assembled()
                ? Component.translatable(st.langKey())
                : Component.translatable("gui.goingnuclear.desk.offline");
        // During an alarm the state name disappears in the off phase of the blink.
        if (!alarm || blink) g.drawString(font, name, x + 5, y + 3, color, false);

        // The amber lamp is steady during a warning without a scram and blinks when a scram is
        // active. The red lamp blinks only during an alarm.
        lamp(g, x + 4, y + 20, 0, fine);
        lamp(g, x + 20, y + 20, 1, warn && (blink || !s.scram()));
        lamp(g, x + 36, y + 20, 2, alarm && blink);

        // The SCRAM text alternates between two reds in step with the blink.
        if (s.scram()) {
            g.pose().pushPose();
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(font, "SCRAM", (int) ((x + 52) / 0.75f), (int) ((y + 21) / 0.75f),
                    blink ? 0xFFB42A1E : 0xFF6B1E16, false);
            g.pose().popPose();
        }
    }

    /**
     * Lamp frames sit at u = 360 + 24 × index, with the lit frame 12 px to the right. A lit lamp
     * also gets a faint halo 1 px larger on each side.
     */
    private void lamp(GuiGraphics g, int x, int y, int colorIndex, boolean on) {
        g.blit(TEX, x, y, 360 + colorIndex * 24 + (on ? 12 : 0), 130, 10, 10, SHEET, SHEET);
        if (on) g.fill(x - 1, y - 1, x + 11, y + 11,
                colorIndex == 0 ? 0x1A6BFF8F : colorIndex == 1 ? 0x1AFFC74A : 0x26FF5A4A);
    }

    /**
     * Label in the heading colour, value right-aligned at x + w; both are scaled like small.
     */
    private void row(GuiGraphics g, int x, int y, int w, String label, String value, int color) {
        // Label left, value right-aligned, small font.
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, label, (int) (x / 0.75f), (int) (y / 0.75f), PHYS_HEAD, false);
        g.drawString(font, value, (int) ((x + w) / 0.75f) - font.width(value), (int) (y / 0.75f), color, false);
        g.pose().popPose();
    }

    // ------------------------------------------------------------------
    // Extended display pages
    // ------------------------------------------------------------------

    /** Trip tabs, in mask-bit order. Keys resolve under gui.goingnuclear.desk.trip.*. */
    private static final String[] TRIPS = {
            "flux_high", "pressure_high", "pressure_low", "flow_low", "sg_level_low",
            "over_temperature", "flux_rate_high", "containment_high", "turbine_trip",
            "manual", "no_dc"
    };

    /**
     * The character at index i is the superscript digit i; sci and the log axis labels look digits
     * up here.
     */
    private static final String SUPER = "⁰¹²³⁴⁵⁶⁷⁸⁹";

    /** Every display page is a dump of the extended channel. */
    private void drawPage(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2A1D10);
        g.fill(x, y, x + w, y + h, 0xFF0B140F);
        float[] e = s.ext();
        // Pages need at least PhysicsExt.END values and e[17] of 0.5 or more. Otherwise only the
        // amber notice is drawn, and the return also skips the scanline.
        if (e.length < PhysicsExt.END || e[17] < 0.5f) {
            // Amber, not red: the extended data is missing or not valid yet.
            Component m = Component.translatable("gui.goingnuclear.desk.plant.offline");
            g.drawString(font, m, x + (w - font.width(m)) / 2, y + h / 2 - 4, LCD_AMBER, false);
            return;
        }
        // The CRT scanline moves down one row every 30 ms and is drawn over the page content.
        int scan = (int) (Util.getMillis() / 30L % h); // CRT scanline
        switch (page) {
            // The page index matches TAB_KEYS; page 6, and any other value, shows the trend chart
            // filling the glass.
            case 1 -> drawPlantPage(g, x, y, w, h, s, e);
            case 2 -> drawCorePage(g, x, y, w, h, e);
            case 3 -> drawChainPage(g, x, y, w, h, e);
            case 4 -> drawKineticsPage(g, x, y, w, h, s, e);
            case 5 -> drawThermoPage(g, x, y, w, h, e);
            default -> drawChart(g, x + 1, y + 1, w - 2, h - 2, s);
        }
        g.fill(x, y + scan, x + w, y + scan + 1, 0x1A68FF90);
    }

    /**
     * Resolved to a plain string because row and eq draw strings, not components.
     */
    private String tr(String key) {
        return Component.translatable("gui.goingnuclear.desk." + key).getString();
    }

    /** Key/value rows with the small font; keys mirror lang keys. */
    private void plantPageRows(GuiGraphics g, int x, int y, int w, String[] keys, String[] values, int[] colors) {
        // keys, values and colors are parallel arrays on 9 px rows; the loop length comes from
        // keys.
        for (int i = 0; i < keys.length; i++)
            row(g, x, y + i * 9, w, tr(keys[i]), values[i], colors[i]);
    }

    private void drawPlantPage(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s, float[] e) {
        // Two columns, each just under half the width, the right one starting at w/2 + 3.
        int colW = w / 2 - 6;
        // A period within 0.01 of zero prints as "inf" instead of a huge number.
        String period = Math.abs(e[1]) < 0.01f ? "inf" : String.format("%.0f s", e[1]);
        // The DNBR value e[5] is red below 1.3, amber below 2.0 and green above.
        int dnbrColor = e[5] < 1.3f ? LCD_RED : e[5] < 2.0f ? LCD_AMBER : LCD_GREEN;
        // Left column colours: the rate is red above 1 dpm and amber above 0.5; the period is red
        // when it is positive and under 20 s; e[7] turns amber when its magnitude passes 0.4.
        plantPageRows(g, x + 5, y + 4, colW, new String[]{
                        "plant.sur", "plant.period", "plant.rods", "plant.xenon", "plant.boron", "plant.axial", "plant.thermal"},
                new String[]{
                        String.format("%+.2f dpm", sur(e[1])), period,
                        String.format("%.0f %%", s.insertion() * 1f),
                        String.format("%.0f %%", s.xenon() * 100f),
                        String.format("%.0f ppm", e[4]),
                        String.format("%+.1f %%", e[7] * 100f),
                        String.format("%.0f %%", e[8] * 100f)},
                new int[]{
                        sur(e[1]) > 1.0f ? LCD_RED : sur(e[1]) > 0.5f ? LCD_AMBER : LCD_GREEN,
                        e[1] > 0 && e[1] < 20 ? LCD_RED : LCD_GREEN,
                        LCD_GREEN,
                        LCD_GREEN,
                        LCD_GREEN,
                        Math.abs(e[7]) > 0.4f ? LCD_AMBER : LCD_GREEN,
                        LCD_GREEN});
        // Right column colours: e[6] is amber above 30, e[9] red below 0.3, and e[14] amber from 1
        // and red from 4.
        plantPageRows(g, x + w / 2 + 3, y + 4, colW, new String[]{
                        "plant.dnbr", "plant.void", "plant.hot_leg", "plant.cold_leg",
                        "plant.sg_level", "plant.steam", "plant.electric", "plant.ines"},
                new String[]{
                        String.format("%.2f", e[5]),
                        String.format("%.1f %%", e[6]),
                        String.format("%.0f C", e[15]),
                        String.format("%.0f C", e[16]),
                        String.format("%.0f %%", e[9] * 100f),
                        String.format("%.1f kg/s", e[10]),
                        String.format("%.0f %%", e[11] * 100f),
                        String.valueOf((int) e[14])},
                new int[]{
                        dnbrColor,
                        e[6] > 30 ? LCD_AMBER : LCD_GREEN,
                        LCD_GREEN, LCD_GREEN,
                        e[9] < 0.3f ? LCD_RED : LCD_GREEN,
                        LCD_GREEN, LCD_GREEN,
                        e[14] >= 4 ? LCD_RED : e[14] >= 1 ? LCD_AMBER : LCD_GREEN});
        // Trip annunciators: latched tiles, flashing red while active
        int trips = (int) e[12], alarms = (int) e[13];
        // Recomputed here with the same 350 ms phase as drawStatus, so the tiles blink in step
        // with the lamps.
        boolean blink = (Util.getMillis() / 350L) % 2L == 0;
        // The tile grid sits 33 px above the bottom of the page, with its heading 10 px above it.
        int ty = y + h - 33;
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.plant.trips"),
                x + 5, ty - 10, PHYS_HEAD, false);
        // Bit i of both masks belongs to TRIPS[i]. Tiles run four to a row, 58 px apart, with rows
        // 10 px apart, so trip 5 sits in column 1 of row 1 and the 11 tiles fill rows of 4, 4 and
        // 3.
        for (int i = 0; i < TRIPS.length; i++) {
            boolean on = (trips & (1 << i)) != 0, al = (alarms & (1 << i)) != 0;
            int tx = x + 5 + (i % 4) * 58, tyy = ty + (i / 4) * 10;
            // A tripped tile flashes red. One with only its alarm bit is amber, and any other tile
            // stays dark with dim text.
            int bg = on ? (blink ? 0xFFB42A1E : 0xFF5C1812) : al ? 0xFF8A6A12 : 0xFF14201A;
            g.fill(tx, tyy, tx + 56, tyy + 9, 0xFF000000);
            g.fill(tx + 1, tyy + 1, tx + 55, tyy + 8, bg);
            g.pose().pushPose();
            g.pose().scale(0.5f, 0.5f, 1f);
            // Half-scale text, so the screen coordinates are doubled.
            g.drawString(font, tr("trip." + TRIPS[i]), (tx + 3) * 2, (tyy + 2) * 2 + 1,
                    on || al ? 0xFFFFFFFF : 0xFF5A7A64, false);
            g.pose().popPose();
        }
    }

    private void drawCorePage(GuiGraphics g, int x, int y, int w, int h, float[] e) {
        // The axial profile comes from eight node values at e[28..35], with node temperatures at
        // e[36..43].
        int bx = x + 6, by = y + 8, sw = 92, sh = 12;
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.core.axial"),
                bx, y + 1, PHYS_HEAD, false);
        // Bars are scaled to the largest node, with a floor of 0.01 so that an all-zero profile
        // does not divide by zero. With a peak of 1.4, a node of 0.7 gets 46 of the 92 px.
        float maxShape = 0.01f;
        for (int i = 0; i < 8; i++) maxShape = Math.max(maxShape, e[28 + i]);
        // The top node is drawn in the first row, so the bars read top-down like the core.
        for (int i = 0; i < 8; i++) { // node 7 (top) first
            int node = 7 - i;
            int yy = by + 5 + i * (sh + 1);
            g.fill(bx, yy, bx + sw + 2, yy + sh, 0xFF1A2A20);
            int len = Math.round(sw * Mth.clamp(e[28 + node] / maxShape, 0, 1));
            // Colour runs from green at 300 to red at 1500; a node at 900 sits halfway.
            int col = lerpColor(0xFF3FD06A, 0xFFFF4A2A,
                    Mth.clamp((e[36 + node] - 300f) / 1200f, 0, 1));
            g.fill(bx + 1, yy + 1, bx + 1 + len, yy + sh - 1, col);
            g.fill(bx + 1, yy + 1, bx + 1 + len, yy + 2, 0x55FFFFFF);
            // The value is empty, so only the node temperature is written over its bar.
            row(g, bx + 2, yy + 2, sw - 4,
                    String.format("%.0f C", e[36 + node]), "", 0xFFFFFFFF);
        }
        // Control banks: two columns, the fill shows insertion
        int rx = x + 112;
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.core.rods"),
                rx, y + 1, PHYS_HEAD, false);
        // Two bank columns driven by e[18] and e[19]. The fill grows down from the top over th =
        // 8·13 − 2 = 102 px, so 0.5 lights 51 px, and the white line marks the tip.
        for (int k = 0; k < 2; k++) {
            int tx = rx + k * 22, ty = by + 6, th = 8 * (sh + 1) - 2;
            g.fill(tx, ty, tx + 14, ty + th, 0xFF1A2A20);
            int ins = Math.round(th * Mth.clamp(e[18 + k], 0, 1));
            g.fill(tx + 2, ty + 1, tx + 12, ty + 1 + ins, k == 0 ? 0xFF58D7FF : 0xFF9A8CFF);
            g.fill(tx + 2, ty + 1 + ins, tx + 12, ty + 3 + ins, 0xFFFFFFFF);
        }
        int cx = x + 168;
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.core.budget"),
                cx, y + 1, PHYS_HEAD, false);
        // Wrapped at 128 px and then drawn at half scale, so the text is about 64 px wide on
        // screen; 10 scaled px per line is 5 px per line on screen.
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = font.split(
                Component.translatable("gui.goingnuclear.desk.core.budget_hint"), 128);
        g.pose().pushPose();
        g.pose().scale(0.5f, 0.5f, 1f);
        for (int i = 0; i < lines.size(); i++)
            g.drawString(font, lines.get(i), cx * 2, (y + 14) * 2 + i * 10, LCD_AMBER, false);
        g.pose().popPose();
        // Clad temperature is red above 1000, and the melt fraction e[45] is red above 1 %.
        row(g, cx, y + 12 + 88, 64, tr("core.clad"),
                String.format("%.0f C", e[25]), e[25] > 1000 ? LCD_RED : LCD_GREEN);
        row(g, cx, y + 12 + 99, 64, tr("core.melt"),
                String.format("%.0f %%", e[45] * 100f), e[45] > 0.01f ? LCD_RED : LCD_GREEN);
    }

    private void drawChainPage(GuiGraphics g, int x, int y, int w, int h, float[] e) {
        // Steam flow at full power, in mB/s
        double atFull = 14400.0;
        // The steam fraction against atFull is clamped to 1.2, so the text can read up to 120 %
        // while the bar stops at full width. 7200 mB/s reads 50 %.
        float fill = Mth.clamp((float) (e[26] / atFull), 0, 1.2f);
        g.drawString(font, Component.translatable("gui.goingnuclear.desk.chain.steam"),
                x + 6, y + 3, PHYS_HEAD, false);
        g.fill(x + 6, y + 14, x + w - 6, y + 28, 0xFF1A2A20);
        g.fill(x + 7, y + 15, x + 7 + Math.round((w - 14) * Math.min(1f, fill)), y + 27,
                lerpColor(0xFF58D7FF, 0xFFFFFFFF, fill));
        // Drawn in the dark glass colour so the numbers show against the lit bar.
        row(g, x + 10, y + 18, w - 20,
                String.format("%.0f mB/s", e[26]),
                String.format("%.0f %%", fill * 100f), 0xFF0B140F);
        // e[27] above 0.5 selects the physical mode label; anything else shows legacy, in amber.
        boolean linked = e[27] > 0.5f;
        row(g, x + 6, y + 36, w / 2 - 10, tr("chain.mode"),
                tr(linked ? "chain.physical" : "chain.legacy"), linked ? LCD_GREEN : LCD_AMBER);
        row(g, x + 6, y + 46, w / 2 - 10, tr("plant.hot_leg"), String.format("%.0f C", e[15]), LCD_GREEN);
        row(g, x + 6, y + 56, w / 2 - 10, tr("plant.cold_leg"), String.format("%.0f C", e[16]), LCD_GREEN);
        row(g, x + 6, y + 66, w / 2 - 10, tr("plant.thermal"), String.format("%.0f %%", e[8] * 100f), LCD_GREEN);
        row(g, x + w / 2 + 4, y + 36, w / 2 - 10, tr("plant.electric"), String.format("%.0f %%", e[11] * 100f), LCD_GREEN);
        // e[8]·2.2e6, scaled down when steam lags thermal power. With e[8] = 0.5 and fill = 0.25
        // it shows 0.5·2.2e6·0.5 = 550,000; with fill at or above e[8] the factor is 1. The 0.01
        // floor keeps the division finite.
        row(g, x + w / 2 + 4, y + 46, w / 2 - 10, tr("chain.su"),
                String.format("%,.0f", e[8] * 2.2e6f * Math.min(1f, fill / Math.max(0.01f, e[8]))), LCD_AMBER);
        row(g, x + w / 2 + 4, y + 56, w / 2 - 10, tr("plant.sg_level"), String.format("%.0f %%", e[9] * 100f), LCD_GREEN);
        Component hint = Component.translatable("gui.goingnuclear.desk.chain.hint");
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, hint, (int) ((x + 6) / 0.75f), (int) ((y + h - 14) / 0.75f), 0xFF7FB08F, false);
        g.pose().popPose();
    }

    // ------------------------------------------------------------------
    // Physics pages: point kinetics and thermodynamics.
    // ------------------------------------------------------------------

    /** Print at an arbitrary scale. */
    private void text(GuiGraphics g, String s, float x, float y, int color, float scale) {
        // Unlike small, positions are rounded, which suits the fractional row positions on the
        // physics pages.
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, s, Math.round(x / scale), Math.round(y / scale), color, false);
        g.pose().popPose();
    }

    /** Equation row: formula left, result right, small font. */
    private void eq(GuiGraphics g, float x, float y, int w, String formula, String value, int color) {
        // Formula on the left in the formula colour, and the value right-aligned at x + w in the
        // given status colour.
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, formula, Math.round(x / 0.75f), Math.round(y / 0.75f), PHYS_FORMULA, false);
        g.drawString(font, value, Math.round((x + w) / 0.75f) - font.width(value), Math.round(y / 0.75f), color, false);
        g.pose().popPose();
    }

    // Default plant constants, used to label the delayed-neutron groups.
    private static final PlantConfig KINETICS = PlantConfig.standard();

    /** a·10^b as a superscript-exponent string ("1.0·10⁻⁵" style). */
    private static String sci(double v) {
        // Zero, NaN and infinities print as a plain "0". Otherwise 3.2e-5 gives an exponent of -5
        // and a mantissa of 3.2, printed as "3.2·10⁻⁵".
        if (v == 0 || !Double.isFinite(v)) return "0";
        int exp = (int) Math.floor(Math.log10(Math.abs(v)));
        double m = v / Math.pow(10, exp);
        StringBuilder sb = new StringBuilder(String.format("%.1f·10", m));
        if (exp < 0) sb.append('⁻');
        // Each decimal digit of the exponent's magnitude is mapped through SUPER.
        for (char c : String.valueOf(Math.abs(exp)).toCharArray()) sb.append(SUPER.charAt(c - '0'));
        return sb.toString();
    }

    /** Seconds → a readable span in seconds, minutes, hours or days. */
    private String duration(double seconds) {
        // Seconds below 2 min, minutes below 2 h, hours below 2 days, days beyond: 5400 s gives
        // "90 min" and 10800 s gives "3.0" hours.
        if (seconds < 120) return String.format("%.0f s", seconds);
        if (seconds < 7200) return String.format("%.0f min", seconds / 60);
        if (seconds < 172800) return String.format("%.1f %s", seconds / 3600, tr("phys.hours"));
        return String.format("%.1f d", seconds / 86400);
    }

    /** Typographic minus: hyphens become U+2212 and negative zero loses its sign. */
    private static String minus(String s) {
        // kills "-0.0" / "-0,00" but keeps real negatives like "-0.5 s"
        String t = s.replaceAll("^-(0(?:[.,]0+)?)(?![0-9.,])", "$1")
                .replaceAll("([ (·])-(0(?:[.,]0+)?)(?![0-9.,])", "$1$2");
        // Zero-valued numbers lose their leading hyphen at the start or after a space, parenthesis
        // or middle dot; every remaining hyphen then becomes U+2212. "-0.00 $" becomes "0.00 $",
        // and "-0.5 s" becomes "−0.5 s".
        return t.replace('-', '−');
    }

    private void drawKineticsPage(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s, float[] e) {
        // r moves down p pixels before each row through the pre-increment inside every call, so
        // rows can be added or moved without recalculating positions.
        int lx = x + 5, cw = 142;
        // ---- Point kinetics (left column) ----
        float r = y + 3, p = 8.6f;
        text(g, tr("phys.kinetics"), lx, r, PHYS_HEAD, 0.75f);
        text(g, "dn/dt = (ρ−β)/Λ·n + Σ λᵢcᵢ", lx, r += p, LCD_AMBER, 0.75f);
        float rho = e[0];
        // The reactivity e[0] is red beyond 0.8 and amber beyond 0.3 in either direction, and k
        // uses the same colour.
        int rhoColor = Math.abs(rho) > 0.8f ? LCD_RED : Math.abs(rho) > 0.3f ? LCD_AMBER : LCD_GREEN;
        eq(g, lx, r += p, cw, "ρ", minus(String.format("%+.3f $ = %+.0f pcm", rho, e[PhysicsExt.RHO_PCM])), rhoColor);
        eq(g, lx, r += p, cw, "k = 1/(1−ρ)", String.format("%.5f", e[PhysicsExt.K_EFF]), rhoColor);
        float period = e[PhysicsExt.PERIOD];
        boolean prompt = e[PhysicsExt.PROMPT] > 0.5f;
        // The prompt flag wins over the period. Periods larger in magnitude than 1e6 s show as
        // infinite.
        String ps = prompt ? tr("phys.prompt")
                : Math.abs(period) > 1e6f ? "∞" : minus(String.format("%.1f s", period));
        // Red when prompt or for a positive period under 20 s, amber under 60 s, green otherwise,
        // including negative periods.
        eq(g, lx, r += p, cw, "T  (inhour)", ps,
                prompt || period > 0 && period < 20 ? LCD_RED
                        : period > 0 && period < 60 ? LCD_AMBER : LCD_GREEN);
        eq(g, lx, r += p, cw, "SUR = 26.06/T", minus(String.format("%.3f dpm", e[PhysicsExt.SUR])), LCD_GREEN);
        float mult = e[PhysicsExt.MULT];
        // Values above 1e6 show as infinite, not as a huge figure.
        eq(g, lx, r += p, cw, "M = 1/(1−k)", mult > 1e6f ? "∞" : String.format("%.1f", mult), LCD_GREEN);
        float sdm = e[PhysicsExt.SDM];
        // Red above −1 $, amber above −3 $, and green only at −3 $ or deeper.
        eq(g, lx, r += p, cw, tr("phys.sdm"), minus(String.format("%+.1f $", sdm)),
                sdm > -1f ? LCD_RED : sdm > -3f ? LCD_AMBER : LCD_GREEN);
        float ecp = e[PhysicsExt.ECP];
        // A negative value shows as unreachable and a value above 1.5 as always; both are amber,
        // and anything between shows as a percentage.
        String es = ecp < 0 ? tr("phys.unreachable")
                : ecp > 1.5f ? tr("phys.always") : String.format("%.0f %%", ecp * 100f);
        eq(g, lx, r += p, cw, tr("phys.ecp"), es, ecp < 0 || ecp > 1.5f ? LCD_AMBER : LCD_GREEN);
        // Reactivity feedback coefficients; a positive moderator or void
        // coefficient shows red.
        eq(g, lx, r += p, cw, "αD · αM",
                minus(String.format("%.1f · %.0f pcm/K", e[PhysicsExt.ALPHA_D], e[PhysicsExt.ALPHA_M])),
                e[PhysicsExt.ALPHA_M] > 0 ? LCD_RED : LCD_GREEN);
        eq(g, lx, r += p, cw, "αV · αB",
                minus(String.format("%.0f pcm/%% · %.0f pcm/ppm", e[PhysicsExt.ALPHA_V], e[PhysicsExt.ALPHA_B])),
                e[PhysicsExt.ALPHA_V] > 0 ? LCD_RED : LCD_GREEN);
        // Cross section & flux derivation
        eq(g, lx, r += p, cw, "Rf = P/Ef", sci(e[PhysicsExt.FISSION_RATE]) + " /s", LCD_GREEN);
        eq(g, lx, r += p, cw, "Σf = N₂₃₅·σf",
                String.format("%.3f /cm", e[PhysicsExt.SIGMA_F]), LCD_GREEN);
        eq(g, lx, r += p, cw, "φ = Rf/(Σf·V)", sci(e[PhysicsExt.FLUX]) + " n/cm²s", LCD_GREEN);
        eq(g, lx, r += p, cw, "n = φ/v", sci(e[PhysicsExt.DENSITY]) + " /cm³", LCD_GREEN);

        // ---- Precursor groups (right column) ----
        int rx = x + 152, rw = 81;
        // A one-pixel grid line splits the two columns over the full page height.
        g.fill(rx - 4, y + 3, rx - 3, y + h - 3, GRID); // column divider
        text(g, tr("phys.groups"), rx, y + 3, PHYS_HEAD, 0.75f);
        // β is scaled by 1e5 to show in pcm, and Λ by 1e6 to show in microseconds.
        text(g, String.format("β = %.0f pcm   Λ = %.0f µs",
                        e[PhysicsExt.BETA] * 1e5f, e[PhysicsExt.GEN_TIME] * 1e6f),
                rx, y + 12, PHYS_FORMULA, 0.5f);
        // Per group: half-life ln2/λ, yield in pcm and current share.
        double[] beta = KINETICS.beta, lambda = KINETICS.lambda;
        // Half-lives and yields come from the standard PlantConfig and do not change; only the
        // share comes from the live channel. λ = 0.1 /s prints a half-life of 6.9 s.
        for (int i = 0; i < 6; i++) {
            int ry = y + 19 + i * 7;
            float share = e[PhysicsExt.GROUPS + i];
            text(g, String.valueOf(i + 1), rx, ry, PHYS_HEAD, 0.5f);
            text(g, String.format("%.1f s", Math.log(2) / lambda[i]), rx + 5, ry, PHYS_FORMULA, 0.5f);
            text(g, String.format("%.0f", beta[i] * 1e5), rx + 22, ry, PHYS_DIM, 0.5f);
            int bx = rx + 32, bw = 34;
            // The track is 34 px; a 45 % share or more fills it.
            g.fill(bx, ry, bx + bw, ry + 4, 0xFF1A2A20);
            // The bar is full at a 45 % share.
            g.fill(bx, ry, bx + Math.round(bw * Mth.clamp(share / 0.45f, 0, 1)), ry + 4,
                    lerpColor(0xFF58D7FF, 0xFFFFD34A, i / 5f));
            String pct = String.format("%.0f%%", share * 100f);
            g.pose().pushPose();
            g.pose().scale(0.5f, 0.5f, 1f);
            // The percentage is right-aligned at rx + rw in half-scale space.
            g.drawString(font, pct, (rx + rw) * 2 - font.width(pct), ry * 2, 0xFF6BFF8F, false);
            g.pose().popPose();
        }
        // Log power trace under the groups
        text(g, tr("phys.power_log"), rx, y + 63, PHYS_HEAD, 0.75f);
        // The trace box fills the rest of the page height below the groups.
        int gx = rx, gy = y + 72, gw = rw, gh = h - 75;
        g.fill(gx - 1, gy - 1, gx + gw + 1, gy + gh + 1, 0xFF2A1D10);
        g.fill(gx, gy, gx + gw, gy + gh, 0xFF0B140F);
        // Eight decades: 10⁻⁷ sits on the bottom row and 10¹ on the top.
        float lo = -7f, hi = 1f; // log10 range of the trace
        // One grid line per decade from 10⁻⁶ to 10⁰, with the 10⁰ line brighter. Labels go on
        // every other decade. 10⁰ sits at (0+7)/8 = 0.875 of the height.
        for (int d = -6; d <= 0; d++) {
            int ly = gy + gh - 1 - Math.round((d - lo) / (hi - lo) * (gh - 2));
            g.fill(gx, ly, gx + gw, ly + 1, d == 0 ? 0xFF35553F : GRID);
            // The exponent digit comes from SUPER, which works because d only goes down to -6.
            if (d % 2 == 0) text(g, d == 0 ? "10⁰" : "10⁻" + SUPER.charAt(-d),
                    gx + 1, ly - 4, PHYS_DIM, 0.5f);
        }
        // Power history is divided by the channel count, floored at 1e-7, and converted to log10
        // minus lo, so values run 0..8 for plot. A fraction of 1e-3 becomes 4, which is half
        // height.
        float[] hist = menu.histPower;
        float[] logs = new float[hist.length];
        float ch = Math.max(1f, s.channels());
        for (int i = 0; i < hist.length; i++)
            logs[i] = (float) Math.log10(Math.max(1e-7f, hist[i] / ch)) - lo;
        plot(g, gx, gy, gw, gh, logs, hi - lo, C_POWER);
    }

    // ------------------------------------------------------------------
    // Thermodynamics, decay heat and xenon
    // ------------------------------------------------------------------

    private void drawThermoPage(GuiGraphics g, int x, int y, int w, int h, float[] e) {
        // The same layout as the kinetics page: r moves down p pixels per row.
        int lx = x + 5, cw = 142;
        float r = y + 3, p = 8.6f;
        // ---- Thermal hydraulics (left column) ----
        text(g, tr("phys.thermo"), lx, r, PHYS_HEAD, 0.75f);
        text(g, "Q = ṁ · cₚ · ΔT", lx, r += p, LCD_AMBER, 0.75f);
        eq(g, lx, r += p, cw, "ṁ", String.format("%,.0f kg/s", e[PhysicsExt.MDOT]), LCD_GREEN);
        eq(g, lx, r += p, cw, "cₚ", String.format("%.2f kJ/kg·K", e[PhysicsExt.CP]), LCD_GREEN);
        // ΔT is the difference of e[15] and e[16], the hot-leg and cold-leg values of the plant
        // page.
        eq(g, lx, r += p, cw, "ΔT = Th − Tc",
                minus(String.format("%.1f K", e[15] - e[16])), LCD_GREEN);
        // Amber when the two heat figures differ by more than 25 % of the nuclear one, which has a
        // floor of 1: 1300 against 1000 differs by 300 > 250.
        float q = e[PhysicsExt.Q_CAL], nuc = e[PhysicsExt.MW_TH];
        eq(g, lx, r += p, cw, "Q · P(" + tr("phys.nuclear") + ")",
                minus(String.format("%,.0f · %,.0f MW", q, nuc)),
                Math.abs(q - nuc) > 0.25f * Math.max(1f, nuc) ? LCD_AMBER : LCD_GREEN);
        float sub = e[PhysicsExt.SUBCOOL];
        // Red below 5 K, amber below 15 K.
        eq(g, lx, r += p, cw, tr("phys.subcool"), minus(String.format("%.1f K", sub)),
                sub < 5 ? LCD_RED : sub < 15 ? LCD_AMBER : LCD_GREEN);
        // Linear heat rate and its peak
        eq(g, lx, r += p, cw, "q' = P/(N·L)", String.format("%.1f kW/m", e[PhysicsExt.Q_AVG]), LCD_GREEN);
        // Red above 45 kW/m, amber above 40 kW/m.
        float qmax = e[PhysicsExt.Q_MAX];
        eq(g, lx, r += p, cw, "q'max = Fq·q'",
                String.format("%.2f → %.1f kW/m", e[PhysicsExt.F_Q], qmax),
                qmax > 45 ? LCD_RED : qmax > 40 ? LCD_AMBER : LCD_GREEN);
        // Temperature rise across the fuel pellet, ΔTpelet = q'/(4πk).
        eq(g, lx, r += p, cw, "ΔTpelet = q'/(4πk)",
                String.format("%.0f K", e[PhysicsExt.PELLET]), LCD_GREEN);
        // Conversion chain
        eq(g, lx, r += p, cw, "ηC = 1 − Tc/Th",
                String.format("%.1f %%", e[PhysicsExt.CARNOT] * 100f), LCD_GREEN);
        eq(g, lx, r += p, cw, "η → Pe",
                String.format("%.0f %% → %,.0f MWe", e[PhysicsExt.ETA] * 100f, e[PhysicsExt.MW_E]),
                LCD_AMBER);
        // ---- Decay heat (Way–Wigner) ----
        float ww = e[PhysicsExt.WAY_WIGNER];
        // A negative Way–Wigner value means the reactor is running, so there is no shutdown time
        // to show.
        text(g, tr("phys.decay"), lx, r += p, PHYS_HEAD, 0.75f);
        // Time since shutdown; while running there is none to show.
        String since = ww < 0.0f
                ? tr("phys.running")
                : "t = " + duration(e[PhysicsExt.SINCE]);
        // Right-aligned on the heading row; r was not advanced for it, so both share a line.
        g.pose().pushPose();
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, since, Math.round((lx + cw) / 0.75f) - font.width(since),
                Math.round(r / 0.75f), PHYS_DIM, false);
        g.pose().popPose();
        text(g, "P/P₀ = 0.0622·[t^−0.2 − (t+T)^−0.2]", lx, r += p, LCD_AMBER, 0.75f);
        // The model value always prints, while the Way–Wigner figure shows a dash while running.
        eq(g, lx, r += p, cw, tr("phys.model") + " · W-W",
                String.format("%.2f %% · %s", e[PhysicsExt.DECAY] * 100f,
                        ww < 0.0f ? "—" : String.format("%.2f %%", ww * 100f)), LCD_GREEN);

        // ---- Xenon (right column) ----
        int rx = x + 152, rw = 81;
        // Same divider as on the kinetics page.
        g.fill(rx - 4, y + 3, rx - 3, y + h - 3, GRID); // column divider
        text(g, tr("phys.xenon"), rx, y + 3, PHYS_HEAD, 0.75f);
        text(g, "dX/dt = λI·I − λX·X − σφX", rx, y + 12, PHYS_FORMULA, 0.5f);
        text(g, String.format("Xe %.2f   I %.2f   Xe∞ %.2f",
                        e[PhysicsExt.XE], e[PhysicsExt.IODINE], e[PhysicsExt.XE_EQ]),
                rx, y + 18, LCD_GREEN, 0.5f);
        // Xenon reactivity trace over the next 48 h.
        int gx = rx, gy = y + 25, gw = rw, gh = 58;
        g.fill(gx - 1, gy - 1, gx + gw + 1, gy + gh + 1, 0xFF2A1D10);
        g.fill(gx, gy, gx + gw, gy + gh, 0xFF0B140F);
        // 32 curve points from e[CURVE] onward make up the 48 h trace.
        int n = 32;
        float restart = e[PhysicsExt.RESTART];
        // Scale to the deepest trace value, and to the restart limit when it
        // lies close enough to the trace.
        float limit = e[PhysicsExt.CURVE] - restart, min = -0.5f;
        // The scale's floor starts at −0.5 $ and goes down to the deepest curve point.
        for (int i = 0; i < n; i++) min = Math.min(min, e[PhysicsExt.CURVE + i]);
        // The restart limit (first curve point minus restart) widens the scale only when it is
        // above min × 1.6. With min = −2 and limit = −3, −3 > −3.2, so min becomes −3 and then
        // −3.3 after the 10 % margin.
        if (limit > min * 1.6f) min = Math.min(min, limit);
        // 10 % headroom below the deepest value.
        min *= 1.1f;
        for (int i = 1; i < 4; i++) // quarter lines
            g.fill(gx + (gw * i) / 4, gy, gx + (gw * i) / 4 + 1, gy + gh, GRID);
        float[] vals = new float[n];
        // Shifting by min puts min on the bottom row and 0 $ on the top when plotted against −min.
        for (int i = 0; i < n; i++) vals[i] = e[PhysicsExt.CURVE + i] - min;
        // The dashed line (2 px on, 2 off) is drawn only when the limit lies strictly between the
        // scale's floor and zero.
        if (limit > min && limit < 0) { // restart limit line
            // Uses the same vertical mapping as plot, so the line sits on the trace's scale.
            int ly = gy + gh - 1 - Math.round((limit - min) / -min * (gh - 2));
            for (int px = 0; px < gw; px += 4) g.fill(gx + px, ly, gx + px + 2, ly + 1, LCD_RED);
            text(g, tr("phys.limit"), gx + gw - 14, ly - 5, LCD_RED, 0.5f);
        }
        plot(g, gx, gy, gw, gh, vals, -min, LCD_AMBER);
        float peakH = e[PhysicsExt.XE_PEAK_H];
        // The peak dot is drawn only for peaks strictly inside the 48 h window; hours map linearly
        // across the width.
        if (peakH > 0 && peakH < 48) {
            int px = gx + Math.round(peakH / 48f * (gw - 1));
            int py = gy + gh - 1 - Math.round((e[PhysicsExt.XE_PEAK_WORTH] - min) / -min * (gh - 2));
            g.fill(px - 1, py - 1, px + 2, py + 2, 0xFFFFFFFF);
        }
        String hrs = tr("phys.hours");
        // Axis labels
        text(g, "0", gx + 1, gy + gh - 5, PHYS_DIM, 0.5f);
        text(g, "24 " + hrs, gx + gw / 2 - 5, gy + gh - 5, PHYS_DIM, 0.5f);
        text(g, "48", gx + gw - 7, gy + gh - 5, PHYS_DIM, 0.5f);
        text(g, "0 $", gx + 1, gy + 1, PHYS_DIM, 0.5f);
        text(g, minus(String.format("%.1f $", min)), gx + 1, gy + gh - 11, PHYS_DIM, 0.5f);
        // The compression has a floor of 1, so game minutes never exceed real ones: a peak at 8 h
        // with a compression of 24 reads 20.0 game minutes.
        float comp = Math.max(1f, e[PhysicsExt.TIME_COMPRESSION]);
        float ry = gy + gh + 4;
        String peak = peakH > 0
                ? String.format("%.1f %s (%.1f %s)", peakH, hrs, peakH * 60f / comp, tr("phys.game_min"))
                : "—";
        text(g, tr("phys.peak") + ": " + peak, rx, ry, PHYS_FORMULA, 0.5f);
        text(g, minus(String.format("%s: %.2f $", tr("phys.peak_worth"), e[PhysicsExt.XE_PEAK_WORTH])),
                rx, ry += 6, LCD_AMBER, 0.5f);
        // A negative start means there is no dead-time window. Ends at 71.9 h or later print as
        // 72+.
        float from = e[PhysicsExt.DEAD_FROM], to = e[PhysicsExt.DEAD_TO];
        String dead = from < 0 ? tr("phys.none")
                : String.format("%.1f–%s %s", from, to >= 71.9f ? "72+" : String.format("%.1f", to), hrs);
        text(g, tr("phys.dead") + ": " + dead, rx, ry += 6,
                from < 0 ? LCD_GREEN : LCD_RED, 0.5f);
        // A negative restart margin is red, and zero or above is green.
        text(g, minus(String.format("%s: %+.2f $", tr("phys.restart"), restart)),
                rx, ry += 6, restart < 0 ? LCD_RED : LCD_GREEN, 0.5f);
        text(g, "Xe∞ = (1+R)·P/(1+R·P)", rx, ry += 6, PHYS_DIM, 0.5f);
        text(g, "X(t) = A·e^−λIt + B·e^−λXt", rx, ry += 6, PHYS_DIM, 0.5f);
    }

    /**
     * A translucent veil over both panels with a centred two-line notice: not assembled when
     * linked, no reactor otherwise.
     */
    private void drawNoReactor(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s) {
        g.fill(x, y, x + w, y + h, 0xAA14100A);
        Component msg = s.linked()
                ? Component.translatable("reactor.goingnuclear.not_assembled")
                : Component.translatable("gui.goingnuclear.desk.no_reactor");
        g.drawString(font, msg, x + (w - font.width(msg)) / 2, y + h / 2 - 8, LCD_AMBER, false);
        Component hint = Component.translatable("gui.goingnuclear.desk.no_reactor.hint");
        g.drawString(font, hint, x + (w - font.width(hint)) / 2, y + h / 2 + 4, 0xFFB09A74, false);
    }

    /**
     * The first matching rectangle wins, so order matters. The frequency area is checked first.
     * Off page 0, the empty branch catches the whole display before the overview gauge rectangles,
     * which lie inside it, while the control-panel rectangles to the right still work on every
     * page.
     */
    private void renderTooltips(GuiGraphics g, int mx, int my, ReactorSnapshot s) {
        int x = leftPos, y = topPos;
        java.util.List<Component> tip = new java.util.ArrayList<>();
        if (inside(mx, my, x + 298, y + 2, 44, 20)) {
            tip.add(Component.translatable("gui.goingnuclear.desk.frequency").withStyle(ChatFormatting.GOLD));
            tip.add(Component.translatable("gui.goingnuclear.desk.frequency.tooltip").withStyle(ChatFormatting.GRAY));
        } else if (page != 0 && inside(mx, my, x + 6, y + 28, 238, 135)) {
            // no tooltips over the extended pages
        } else if (inside(mx, my, x + 6, y + 34, 56, 56)) {
            tip.add(Component.translatable("reactor.goingnuclear.temperature"));
            tip.add(Component.translatable("gui.goingnuclear.desk.tip.meltdown").withStyle(ChatFormatting.DARK_RED));
        } else if (inside(mx, my, x + 64, y + 34, 56, 56)) {
            tip.add(Component.translatable("reactor.goingnuclear.pressure"));
            tip.add(Component.translatable("gui.goingnuclear.desk.tip.pressure").withStyle(ChatFormatting.DARK_RED));
        } else if (inside(mx, my, x + 6, y + 108, 114, 9)) {
            tip.add(Component.translatable("gui.goingnuclear.desk.sur"));
            tip.add(Component.translatable("gui.goingnuclear.desk.tip.sur").withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 6, y + 119, 114, 9)) {
            tip.add(Component.translatable("reactor.goingnuclear.flux"));
            tip.add(Component.translatable("reactor.goingnuclear.decay")
                    .append(Component.literal(String.format(": %.1f", s.decayHeat())))
                    .withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 6, y + 130, 114, 9)) {
            tip.add(Component.translatable("reactor.goingnuclear.xenon"));
            tip.add(Component.translatable("gui.goingnuclear.desk.tip.xenon").withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 6, y + 141, 114, 9)) {
            tip.add(Component.translatable("reactor.goingnuclear.fuel"));
            tip.add(Component.literal(String.format("U-235: %.2f %%   (%s %.1f %%)",
                            s.enrichment(), Component.translatable("reactor.goingnuclear.poison").getString(),
                            s.poison() * 100f))
                    .withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 253, y + 86, 94, 18)) {
            tip.add(Component.translatable("gui.goingnuclear.desk.scram.tooltip").withStyle(ChatFormatting.RED));
        } else if (inside(mx, my, x + 253, y + 108, 45, 14)) {
            tip.add(Component.translatable("gui.goingnuclear.desk.pump.tooltip").withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 302, y + 108, 45, 14)) {
            tip.add(Component.translatable("gui.goingnuclear.desk.valve.tooltip").withStyle(ChatFormatting.GRAY));
        } else if (inside(mx, my, x + 253, y + 138, 94, 10)) {
            tip.add(Component.translatable("gui.goingnuclear.desk.rods.tooltip").withStyle(ChatFormatting.GRAY));
        }
        // With no match, nothing is drawn for the desk.
        if (!tip.isEmpty()) g.renderComponentTooltip(font, tip, mx, my);
    }

    /**
     * Half-open rectangle: the left and top edges count, the right and bottom edges do not.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ------------------------------------------------------------------
    // Widgets
    // ------------------------------------------------------------------

    /** Engraved push button from the texture's button row (states: normal/hover/pressed). */
    private class DeskButton extends AbstractWidget {
        /**
         * Frames sit side by side in the sheet row at u + state × stride, with state 0 normal, 1
         * hover and 2 pressed.
         */
        private final int u, v, stride; // stride → offset between state frames in the row
        private final Runnable onPress;

        DeskButton(int x, int y, int w, int h, int u, int v, int stride, Component label, Runnable onPress) {
            super(x, y, w, h, label);
            this.u = u;
            this.v = v;
            this.stride = stride;
            this.onPress = onPress;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            // An inactive button always shows frame 0 and is then dimmed by a translucent overlay.
            int state = !active ? 0 : isHoveredOrFocused() ? 1 : 0;
            // Reads the global left-button state, so the pressed frame shows only while the button
            // is active, hovered and held. The label then moves down 1 px.
            boolean pressed = active && isHovered()
                    && net.minecraft.client.Minecraft.getInstance().mouseHandler.isLeftPressed();
            if (pressed) state = 2;
            g.blit(TEX, getX(), getY(), u + state * stride, v, width, height, SHEET, SHEET);
            if (!active) g.fill(getX(), getY(), getX() + width, getY() + height, 0x88301F10);
            Component m = getMessage();
            g.drawString(font, m,
                    getX() + (width - font.width(m)) / 2,
                    getY() + (height - 8) / 2 + (pressed ? 1 : 0),
                    active ? 0xFFFFFFFF : 0xFF8A7A5A, true);
        }

        @Override
        public void onClick(double mx, double my) {
            // The active flag is checked again here, so a button that render disabled sends
            // nothing.
            if (active) onPress.run();
        }

        @Override
        public void playDownSound(SoundManager handler) {
            // Inactive buttons make no click sound.
            if (active) super.playDownSound(handler);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }

    /**
     * Page tab: dark outline, the open page merges into the panel (no bottom
     * rule), hover lightens the fill.
     */
    private class TabButton extends AbstractWidget {
        /**
         * The page number this tab opens; it also decides which tab is drawn open.
         */
        private final int index;

        TabButton(int x, int y, int w, int h, Component label, int index) {
            super(x, y, w, h, label);
            this.index = index;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            boolean open = page == index;
            boolean hover = isHoveredOrFocused();
            int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;
            // outline
            g.fill(x0, y0, x1, y1, 0xFF5A3D1C);
            // An open tab's fill runs to the bottom edge, covering the outline there so it merges
            // with the panel below.
            g.fill(x0 + 1, y0 + 1, x1 - 1, open ? y1 : y1 - 1,
                    open ? 0xFFF3E6C4 : hover ? 0xFFE3BC66 : 0xFFC99A45);
            // top highlight
            g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + 2, open ? 0xFFFFFFFF : 0xFFF0D088);
            if (!open) {
                // Closed tabs get a darker bottom rail.
                g.fill(x0 + 1, y1 - 2, x1 - 1, y1 - 1, 0xFF9C7230);
            }
            Component m = getMessage();
            g.pose().pushPose();
            g.pose().scale(0.75f, 0.75f, 1f);
            // The centre is computed in scaled space, and half the label width is subtracted so
            // the text stays centred at 0.75 scale.
            int tx = Math.round((x0 + width / 2f) / 0.75f) - font.width(m) / 2;
            g.drawString(font, m, tx, Math.round((y0 + 3) / 0.75f),
                    open ? 0xFF3B2A18 : 0xFF4A3216, false);
            g.pose().popPose();
        }

        @Override
        public void onClick(double mx, double my) {
            // Takes effect on the next frame, when renderBg, drawPage and the tooltip lookup read
            // page.
            page = index;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }

    /** Rod insertion slider; the chosen value is sent when the knob is released. */
    private class RodSlider extends AbstractWidget {
        /**
         * Insertion percent from 0 to 100. render overwrites it from the snapshot every frame
         * unless dragging is set.
         */
        int value;
        boolean dragging;

        RodSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.translatable("gui.goingnuclear.desk.rods"));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            g.blit(TEX, getX(), getY(), 0, 310, width, height, SHEET, SHEET);
            // The knob moves over width − 8 px: with a width of 94 the track is 86 px, and a value
            // of 50 puts the knob 43 px in.
            int knobX = getX() + Math.round((width - 8) * value / 100f);
            // Strip colour shifts with insertion
            g.fill(getX() + 2, getY() + 3, knobX + 4, getY() + 7,
                    lerpColor(0xFF58D7FF, 0xFFE8B83A, 1f - value / 100f));
            // The knob frame at u 100 is normal; the one at u 110 is used while hovered, focused
            // or dragged.
            g.blit(TEX, knobX, getY() - 2, isHoveredOrFocused() || dragging ? 110 : 100, 310, 8, 14, SHEET, SHEET);
            if (!active) g.fill(getX(), getY() - 2, getX() + width, getY() + height + 2, 0x88301F10);
        }

        private void setFromMouse(double mx) {
            // Inverse of the knob mapping, offset by 4 px, half the knob, so the knob centres on
            // the cursor. The mouse at getX() + 47 gives 43/86, which is 50; positions beyond
            // either end clamp to 0 or 100.
            value = Mth.clamp(Math.round((float) ((mx - getX() - 4.0) / (width - 8)) * 100f), 0, 100);
        }

        @Override
        public void onClick(double mx, double my) {
            // An inactive slider neither starts a drag nor changes its value.
            if (!active) return;
            dragging = true;
            setFromMouse(mx);
        }

        @Override
        protected void onDrag(double mx, double my, double dx, double dy) {
            if (dragging) setFromMouse(mx);
        }

        @Override
        public void onRelease(double mx, double my) {
            // Only a drag begun by onClick sends anything, and it sends exactly once, with the
            // value at release.
            if (dragging) {
                dragging = false;
                send(ControlDeskBlockEntity.ACTION_RODS, value);
            }
        }

        /**
         * Left empty so that pressing the slider plays no click sound.
         */
        @Override
        public void playDownSound(SoundManager handler) {
            // The slider makes no click sound.
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }
}
