// Stand-in for Minecraft's WorldOpenFlows: only what the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;

// The one world here is the host's single-player server's: a world opened by name is that one, and
// the client, joined to it, leaves the title screen for the world. With no server, opening fails.
public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void openWorld(String levelId, Runnable onFail) {
        // levelId is ignored here.
        if (minecraft.getSingleplayerServer() == null) onFail.run();
        else minecraft.setScreen(null);
    }
}
