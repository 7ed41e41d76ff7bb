// Stand-in for Minecraft's WorldOpenFlows: only what the mod calls.
package net.minecraft.client.gui.screens.worldselection;

// There are no saved worlds here, so a world cannot be opened by name.
public class WorldOpenFlows {
    public void openWorld(String levelId, Runnable onFail) {
        onFail.run();
    }
}
