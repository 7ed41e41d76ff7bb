// Stand-in for Minecraft's MouseHandler: only what the mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

// The mouse as the window reports it, in window pixels; whoever drives the client calls onMove and
// onPress, and the open screen gets the click, drag and release in GUI units.
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;
    private boolean isLeftPressed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isLeftPressed() {
        return isLeftPressed;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    private double toGui(double pixels) {
        return pixels / minecraft.getWindow().getGuiScale();
    }

    public void onMove(double x, double y) {
        double dx = x - xpos, dy = y - ypos;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null && activeButton != -1)
            screen.mouseDragged(toGui(x), toGui(y), activeButton, toGui(dx), toGui(dy));
    }

    // action 1 is a press, 0 a release, as GLFW reports them.
    public void onPress(int button, int action) {
        boolean pressed = action == 1;
        if (button == 0) isLeftPressed = pressed;
        activeButton = pressed ? button : -1;
        Screen screen = minecraft.screen;
        // With no screen open, a press does not reach the key mappings as it does in the game.
        if (screen == null) return;
        if (pressed) screen.mouseClicked(toGui(xpos), toGui(ypos), button);
        else screen.mouseReleased(toGui(xpos), toGui(ypos), button);
    }
}
