// Stand-in for Minecraft's EditBox: only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

// A one-line text field: typed characters go in at the cursor if the filter accepts the result;
// backspace, delete, left, right, home and end edit and move.
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int textColor = 0xE0E0E0;
    private boolean bordered = true;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public String getValue() {
        return value;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && active;
    }

    private void edit(String text, int newCursor) {
        if (text.length() > maxLength || !filter.test(text)) return;
        value = text;
        cursor = newCursor;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // The game also refuses the section sign, which this check lets through.
        if (!canConsumeInput() || Character.isISOControl(c)) return false;
        edit(value.substring(0, cursor) + c + value.substring(cursor), cursor + 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Modifiers are ignored here; in the game Ctrl moves or deletes by word, Shift selects,
        // and Ctrl with A, C, V or X selects all or uses the clipboard.
        switch (keyCode) {
            case 259 -> { if (cursor > 0) edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1); }
            case 261 -> { if (cursor < value.length()) edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor); }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Here a click only focuses the box and leaves the cursor where it was; in the game it
        // moves the cursor to the character under the mouse.
        setFocused(true);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
            x += 4;
            y += (height - 8) / 2;
        }
        graphics.drawString(font, value, x, y, textColor, true);
        // The cursor blinks, 300 ms on and 300 ms off.
        if (isFocused() && Util.getMillis() / 300 % 2 == 0) {
            int cx = x + font.width(value.substring(0, cursor));
            graphics.fill(cx, y - 1, cx + 1, y + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
