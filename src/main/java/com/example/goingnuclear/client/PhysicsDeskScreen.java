/*
 * Draws a reactor readout from the menu's ReactorSnapshot and history arrays, and works out
 * what-if figures from numbers the player types. init builds two tab widgets and three number
 * boxes, and the boolean calc decides which tab is open. render draws the title, then a notice if
 * no assembled reactor is linked, or else either drawMeasure or drawCalc. drawMeasure only formats
 * readings taken from fixed positions of the snapshot's extended array. drawCalc parses the boxes
 * and passes them, with those readings and config values, to OperatorCalc.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.reactor.PhysicsExt;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.sim.engine.OperatorCalc;
import com.example.goingnuclear.sim.engine.PlantConfig;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Physics Desk, drawn as a chalk board. Two tabs: Measure, for the live
 * kinetics, thermal and poison readings with a power and temperature graph; and
 * Calc, which works out what a rod position, a shutdown of some hours or a power
 * level would mean for the reactor.
 *
 * It only draws; it sends nothing.
 */
public class PhysicsDeskScreen extends AbstractContainerScreen<ControlDeskMenu> {

    /**
     * The panel is the top-left W by H region of a 512 by 256 texture sheet, as renderBg blits it.
     */
    private static final ResourceLocation BG = ResourceLocation.fromNamespaceAndPath(
            "goingnuclear", "textures/gui/physics_desk.png");

    /**
     * These become imageWidth and imageHeight, from which the base class centres the panel and
     * sets leftPos and topPos; every drawing offset below is relative to those.
     */
    private static final int W = 280;
    private static final int H = 184;

    private static final int CHALK  = 0xFFEDEBE0;
    private static final int YELLOW = 0xFFF2D96B;
    private static final int BLUE   = 0xFF8FC8F0;
    private static final int PINK   = 0xFFF0A8B4;
    private static final int DIM    = 0xFFA9B5A6;
    private static final int RED    = 0xFFFF7A6E;

    private static final int GREEN = 0xFF9BE3A0;

    // Indices into the snapshot's extended readings.
    private static final int EXT_PERIOD = 1;
    /**
     * Each index must match the slot the snapshot's producer fills with that reading; a wrong
     * index silently shows another reading under the same label.
     */
    private static final int EXT_DNBR = 5;
    private static final int EXT_VOID_THERMAL = 6;
    private static final int EXT_T_HOT = 15;
    private static final int EXT_T_COLD = 16;
    private static final int EXT_T_MAX = 24;
    private static final int EXT_BETA = 60;
    private static final int EXT_GEN_TIME = 61;
    private static final int EXT_THERMAL_MW = 68;
    private static final int EXT_DECAY = 88;
    private static final int EXT_XE = 92;
    private static final int EXT_I = 93;
    private static final int EXT_XE_EQ = 94;
    /**
     * A negative value here means no peak is expected, and drawMeasure then shows a dash.
     */
    private static final int EXT_XE_PEAK_H = 95;

    /**
     * Built once; drawCalc takes beta, lambda and the rated thermal power from here rather than
     * from the snapshot.
     */
    private static final PlantConfig CFG = PlantConfig.standard();

    /**
     * Which tab is open: false is Measure, the starting tab. Only ChalkTab.onClick changes it, and
     * it decides both the box visibility and which draw method runs.
     */
    private boolean calc;
    /**
     * These stay null until init has run, which is why updateVisibility and keyPressed check for
     * null.
     */
    private EditBox rodBox;
    private EditBox hoursBox;
    private EditBox powerBox;

    public PhysicsDeskScreen(ControlDeskMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = W;
        this.imageHeight = H;
    }

    @Override
    protected void init() {
        super.init();
        // The last constructor argument is the value of calc that clicking the tab selects.
        addRenderableWidget(new ChalkTab(leftPos + W - 104, topPos + 11, 44, 11,
                Component.translatable("gui.goingnuclear.physics.tab.measure"), false));
        addRenderableWidget(new ChalkTab(leftPos + W - 56, topPos + 11, 40, 11,
                Component.translatable("gui.goingnuclear.physics.tab.calc"), true));

        rodBox = box(leftPos + 70, topPos + 33, "50");
        hoursBox = box(leftPos + 200, topPos + 33, "8");
        powerBox = box(leftPos + 70, topPos + 113, "100");
        // init runs again when the window is resized and makes new boxes, so the current tab must
        // be applied to them here.
        updateVisibility();
    }

    private EditBox box(int x, int y, String value) {
        EditBox b = new EditBox(font, x, y, 34, 10, Component.empty());
        b.setMaxLength(6);
        b.setValue(value);
        // Only digits with at most one point or comma get through: "12,5" is accepted, "1.2.3" is
        // refused, and an empty box is allowed, which num turns into its fallback.
        b.setFilter(s -> s.matches("[0-9]*[.,]?[0-9]*"));
        b.setTextColor(YELLOW);
        b.setBordered(false);
        return addRenderableWidget(b);
    }

    private void updateVisibility() {
        for (EditBox b : new EditBox[]{ rodBox, hoursBox, powerBox }) {
            if (b != null) b.visible = calc;
        }
    }

    /** The number typed into a box, accepting a comma as the decimal mark. */
    private static double num(EditBox b, double fallback) {
        try {
            // "1." parses as 1.0 and ".5" as 0.5, but an empty box or a lone "," fails and gives
            // the fallback.
            return Double.parseDouble(b.getValue().replace(',', '.'));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        for (EditBox b : new EditBox[]{ rodBox, hoursBox, powerBox }) {
            if (b != null && b.isFocused() && b.visible) {
                // Escape is left to the screen, so it still closes it.
                if (key == 256) break;
                // Returning true keeps the key from super.keyPressed, so while a box has focus,
                // keys such as the inventory key are typed into it instead of closing the screen.
                return b.keyPressed(key, scan, mods) || b.canConsumeInput();
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        g.blit(BG, leftPos, topPos, 0, 0, W, H, 512, 256);

        if (calc) {
            for (EditBox b : new EditBox[]{ rodBox, hoursBox, powerBox }) {
                // Each box is 10 pixels tall, so the underline sits on its bottom edge, starting
                // one pixel to its left.
                chalkLine(g, b.getX() - 1, b.getY() + 10, b.getX() + b.getWidth(), YELLOW);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) { }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws renderBg and the widgets first, so the text drawn afterwards lies on
        // top of them.
        super.render(g, mx, my, pt);

        int x = leftPos;
        int y = topPos;

        g.drawString(font, Component.translatable("gui.goingnuclear.physics.title"),
                x + 14, y + 12, YELLOW, false);

        ReactorSnapshot s = menu.snapshot;
        if (!s.linked() || !s.assembled()) {
            center(g, Component.translatable("gui.goingnuclear.physics.no_reactor").getString(),
                    x + W / 2, y + 80, CHALK);
            // Only the title, the notice and the tabs are shown; neither tab's content is drawn.
            return;
        }

        if (calc) {
            drawCalc(g, x, y, s);
        } else {
            drawMeasure(g, x, y, s);
        }
    }

    // ---------------------------------------------------------------- Measure

    private void drawMeasure(GuiGraphics g, int x, int y, ReactorSnapshot s) {
        float[] e = s.ext();
        int cy = y + 30;

        // Beta is a fraction, so times 1e5 gives pcm (0.0065 shows 650 pcm); generation time is in
        // seconds, so times 1e6 gives microseconds (2e-5 shows 20.0).
        column(g, x + 16, cy, "kinetics", BLUE, new String[][]{
                {"P", f1(s.flux() * 100f) + " %"},
                {"T", period(e[EXT_PERIOD])},
                {"SUR", f2(sur(e[EXT_PERIOD])) + " dpm"},
                {"\u03B2", f0(e[EXT_BETA] * 1e5f) + " pcm"},
                {"\u039B", f1(e[EXT_GEN_TIME] * 1e6f) + " \u00B5s"},
                {"rods", s.insertion() + " %"},
        });
        column(g, x + 106, cy, "thermal", PINK, new String[][]{
                {"P th", f0(e[EXT_THERMAL_MW]) + " MW"},
                {"T hot", f0(e[EXT_T_HOT]) + " \u00B0C"},
                {"T cold", f0(e[EXT_T_COLD]) + " \u00B0C"},
                {"T max", f0(e[EXT_T_MAX]) + " \u00B0C"},
                {"DNBR", f2(e[EXT_DNBR])},
                {"void", f1(e[EXT_VOID_THERMAL]) + " %"},
        });
        column(g, x + 196, cy, "poison", YELLOW, new String[][]{
                {"Xe", f2(e[EXT_XE])},
                {"I", f2(e[EXT_I])},
                {"Xe eq", f2(e[EXT_XE_EQ])},
                {"Xe peak", e[EXT_XE_PEAK_H] < 0 ? "-" : f1(e[EXT_XE_PEAK_H]) + " h"},
                {"Q decay", f1(e[EXT_DECAY] * 100f) + " %"},
        });

        graph(g, x + 16, y + 118, 248, 52, s);
    }

    // ---------------------------------------------------------------- Calc

    private void drawCalc(GuiGraphics g, int x, int y, ReactorSnapshot s) {
        float[] e = s.ext();
        // A reading of zero or below falls back to these constants, so the pcm conversions and the
        // period below still get a positive value.
        double beta = e[EXT_BETA] > 0 ? e[EXT_BETA] : 0.0065;
        double genTime = e[EXT_GEN_TIME] > 0 ? e[EXT_GEN_TIME] : 2.0e-5;

        // The box is read as a percentage and clamped, so "150" becomes 1.0 and an empty box
        // becomes 0.5.
        double ins = Mth.clamp(num(rodBox, 50) / 100.0, 0, 1);
        double rho = OperatorCalc.reactivityAtRods(e, PhysicsExt.ROD_TABLE, PhysicsExt.ROD_POINTS, ins);
        double t = OperatorCalc.period(rho, CFG.beta, CFG.lambda, genTime);

        heading(g, x + 16, y + 28, "calc.rods", BLUE);
        small(g, "%", x + 106, y + 34, DIM);
        // rho is in dollars, compared with 1.0 and shown with "$"; times beta and 1e5 it becomes
        // pcm, so 0.5 $ with beta 0.0065 shows 325 pcm.
        row(g, x + 16, y + 46, "\u03C1", f0(rho * beta * 1e5) + " pcm  (" + f2(rho) + " $)",
                rho >= 1.0 ? RED : CHALK);
        row(g, x + 16, y + 55, "k", String.format(Locale.ROOT, "%.5f",
                OperatorCalc.kEff(rho, beta)), CHALK);
        // At one dollar or more the reactor is prompt critical; below 10 s the
        // period is too short.
        boolean prompt = rho >= 1.0;
        boolean shortT = !prompt && t > 0 && t < 10;
        row(g, x + 16, y + 64, "T", prompt ? tr("calc.prompt") : period((float) t),
                prompt || shortT ? RED : (t > 0 && t < 60) ? YELLOW : GREEN);
        row(g, x + 16, y + 73, "SUR",
                f2(Double.isFinite(t) && t != 0 ? 26.06 / t : 0) + " dpm", CHALK);
        if (shortT || prompt) {
            small(g, tr("calc.trip"), x + 16, y + 83, RED);
        }

        // Negative hours count as zero; xenon is taken now and after h hours, and a positive
        // restart margin shows yes in green.
        double h = Math.max(0, num(hoursBox, 8));
        double xeNow = OperatorCalc.xenonAfter(e, PhysicsExt.CURVE, 32, 0, 48);
        double xeThen = OperatorCalc.xenonAfter(e, PhysicsExt.CURVE, 32, h, 48);
        double margin = OperatorCalc.restartMargin(e[PhysicsExt.ROD_TABLE], xeNow, xeThen);
        double decay = OperatorCalc.decayHeat(h, e[PhysicsExt.OPERATING]);
        heading(g, x + 146, y + 28, "calc.after", PINK);
        small(g, "h", x + 236, y + 34, DIM);
        // The xenon change is in dollars and is turned into pcm the same way as rho.
        row(g, x + 146, y + 46, "Xe", f0((xeThen - xeNow) * beta * 1e5) + " pcm", CHALK);
        row(g, x + 146, y + 55, tr("calc.restart"),
                margin > 0 ? tr("calc.yes") : tr("calc.no"),
                margin > 0 ? GREEN : RED);
        // decay is a fraction of rated power: 0.02 shows 2.00 %, which with a 1000 MW rating is 20
        // MW.
        row(g, x + 146, y + 64, "Q", f2(decay * 100) + " %  "
                + f0(decay * CFG.ratedThermalMW) + " MW", CHALK);

        // Only negatives are clamped, so 150 typed becomes 1.5.
        double p = Math.max(0, num(powerBox, 100) / 100.0);

        // Steam at full power, from the configured turbine count and generator output.
        double steamAtFull = (double) Config.TURBINES_PER_PLANT.get() * Config.GENERATOR_MAX_OUTPUT.get();
        double steam = OperatorCalc.steamAt(p, steamAtFull, 2.0);
        heading(g, x + 16, y + 108, "calc.power", YELLOW);
        small(g, "%", x + 106, y + 114, DIM);
        row(g, x + 16, y + 126, tr("calc.steam"), f0(steam) + " mB/s", CHALK);
        // Water is the steam divided by the configured steam made per unit of water.
        row(g, x + 16, y + 135, tr("calc.water"), f0(steam / Config.STEAM_PER_WATER.get()) + " mB/s", CHALK);
        row(g, x + 16, y + 144, tr("calc.turbines"),
                String.valueOf(OperatorCalc.turbinesFor(steam, Config.TURBINE_MAX_STEAM.get())),
                CHALK);

        // The largest reactivity that still keeps the period above 10 s.
        double maxRho = OperatorCalc.maxReactivityForPeriod(10, CFG.beta, CFG.lambda, genTime);
        heading(g, x + 146, y + 108, "calc.limit", GREEN);
        row(g, x + 146, y + 126, "T > " + f0(10) + " s",
                "\u03C1 < " + f0(maxRho * beta * 1e5) + " pcm", CHALK);
        row(g, x + 146, y + 135, "", "(" + f2(maxRho) + " $)", DIM);
        small(g, tr("calc.hint"), x + 146, y + 148, DIM);
    }

    // ---------------------------------------------------------------- helpers

    private String tr(String key) {
        // Every key passed to tr, heading or column is relative to the gui.goingnuclear.physics
        // prefix.
        return Component.translatable("gui.goingnuclear.physics." + key).getString();
    }

    private void heading(GuiGraphics g, int x, int y, String key, int color) {
        g.drawString(font, tr(key), x, y, color, false);
        // Headings are underlined 118 pixels wide, wider than the 70 of a Measure column.
        chalkLine(g, x, y + 10, x + 118, color);
    }

    private void row(GuiGraphics g, int x, int y, String label, String value, int color) {
        small(g, label, x, y, DIM);
        small(g, value, x + 30, y, color);
    }

    private void column(GuiGraphics g, int x, int y, String key, int color, String[][] rows) {
        g.drawString(font, Component.translatable("gui.goingnuclear.physics." + key), x, y, color, false);
        chalkLine(g, x, y + 10, x + 70, color);
        for (int i = 0; i < rows.length; i++) {
            // Rows start 14 pixels under the heading and are 10 pixels apart.
            int ry = y + 14 + i * 10;
            small(g, rows[i][0], x, ry, DIM);
            small(g, "= " + rows[i][1], x + 30, ry, CHALK);
        }
    }

    /**
     * A slightly uneven, broken underline, the way a hand draws one in chalk.
     */
    private static void chalkLine(GuiGraphics g, int x0, int y, int x1, int color) {
        for (int x = x0; x < x1; x++) {
            // Since 7 and 5 share no factor, every x that is a multiple of 5 drops one pixel, and
            // every multiple of 11 is left out, so x = 10 is lowered and x = 22 is missing.
            int j = (x * 7 % 5 == 0) ? 1 : 0;
            if ((x * 13 % 11) != 0) {
                // The mask lowers the alpha byte from FF to CC, so the line is slightly
                // translucent.
                g.fill(x, y + j, x + 1, y + j + 1, (color & 0xCCFFFFFF));
            }
        }
    }

    private void graph(GuiGraphics g, int x, int y, int w, int h, ReactorSnapshot s) {
        g.fill(x, y + h, x + w, y + h + 1, DIM);
        g.fill(x, y, x + 1, y + h + 1, DIM);
        small(g, Component.translatable("gui.goingnuclear.physics.graph").getString(),
                x + 4, y - 9, CHALK);

        // Power is scaled against the channel count, at least 1, and temperature against the
        // meltdown temperature, so a full-height pink trace means meltdown.
        plot(g, x + 1, y, w - 1, h, menu.histPower,
                Math.max(1.0f, s.channels()), YELLOW);
        plot(g, x + 1, y, w - 1, h, menu.histTemp, ReactorControllerBlockEntity.MELTDOWN_TEMPERATURE, PINK);

        small(g, "-60 s", x, y + h + 3, DIM);
        small(g, "0", x + w - 4, y + h + 3, DIM);
    }

    private static void plot(GuiGraphics g, int x, int y, int w, int h, float[] data, float max, int color) {
        // Each pixel column maps to the fractional sample index px / (w - 1) * (n - 1) and blends
        // its two neighbours: with w = 247 and n = 61, px 123 reads exactly sample 30. The last
        // column lands on n - 1 and takes the else branch. This needs at least one sample and w of
        // 2 or more.
        int n = data.length;
        int prev = -1;
        for (int px = 0; px < w; px++) {
            float t = (float) px / (w - 1) * (n - 1);
            int i = (int) t;
            float f = t - i;
            float v = (i + 1 < n) ? data[i] * (1 - f) + data[i + 1] * f : data[i];
            // The value is clamped to 0..1 of max and scaled to h - 2, so the trace stays between
            // rows y + 1 and y + h - 1.
            int py = y + h - 1 - Math.round(Mth.clamp(v / max, 0, 1) * (h - 2));
            // Each column is filled from the previous height to the current one, so steep jumps
            // stay joined rather than leaving lone dots.
            int from = prev < 0 ? py : prev;
            // A gap every seventeenth pixel: a line that is not quite a line.
            if (px * 5 % 17 != 0) g.fill(x + px, Math.min(from, py), x + px + 1,
                    Math.max(from, py) + 2, color);
            prev = py;
        }
    }

    private void small(GuiGraphics g, String text, int x, int y, int color) {
        g.pose().pushPose();
        // Translating before scaling keeps x and y in unscaled screen units while the text is
        // drawn at three quarters size.
        g.pose().translate(x, y, 0);
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    private void center(GuiGraphics g, String text, int cx, int y, int color) {
        g.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }

    private static float sur(float period) {
        // Periods of 0.01 s or less in magnitude give 0 instead of a huge rate.
        return Math.abs(period) > 0.01f ? 26.06f / period : 0f;
    }

    private static String period(float p) {
        // A non-finite period, one beyond 9999 s either way, or one within 0.01 s of zero shows as
        // infinity; 45.3 shows "45 s" and -120 shows "-120 s".
        if (!Float.isFinite(p) || Math.abs(p) > 9999) return "\u221E";
        if (Math.abs(p) < 0.01f) return "\u221E";
        return f0(p) + " s";
    }

    /**
     * Locale.ROOT keeps the decimal point a dot whatever language the player runs.
     */
    private static String f0(double v) { return String.format(Locale.ROOT, "%.0f", v); }
    private static String f1(double v) { return String.format(Locale.ROOT, "%.1f", v); }
    private static String f2(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /** A tab written in chalk; the open one keeps its underline. */
    private class ChalkTab extends AbstractWidget {
        private final boolean calcTab;

        ChalkTab(int x, int y, int w, int h, Component label, boolean calcTab) {
            super(x, y, w, h, label);
            this.calcTab = calcTab;
        }

        @Override
        public void onClick(double mx, double my) {
            PhysicsDeskScreen.this.calc = calcTab;
            updateVisibility();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            boolean open = PhysicsDeskScreen.this.calc == calcTab;
            // The open tab is yellow; a closed one is chalk when hovered or focused and dim
            // otherwise.
            int c = open ? YELLOW : (isHoveredOrFocused() ? CHALK : DIM);
            g.drawString(font, getMessage(),
                    getX() + (width - font.width(getMessage())) / 2, getY() + 2, c, false);
            if (open) chalkLine(g, getX(), getY() + 11, getX() + width, c);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }
}
