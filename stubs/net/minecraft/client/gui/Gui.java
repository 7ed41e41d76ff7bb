// Stand-in for Minecraft's Gui: only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

// The in-game overlay: the game's own HUD is not drawn here, only the layers added to it
// (from RegisterGuiLayersEvent, by whoever starts the client).
public class Gui {
    public final LayeredDraw layers = new LayeredDraw();

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        layers.render(graphics, deltaTracker);
    }
}
