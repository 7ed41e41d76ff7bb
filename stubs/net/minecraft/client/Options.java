// Stand-in for Minecraft's Options: only what the mod calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public boolean pauseOnLostFocus = true;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70, value -> {
    });
    // 0 is "auto"; a change re-lays the GUI out.
    private final OptionInstance<Integer> guiScale;

    public Options(Minecraft minecraft) {
        guiScale = new OptionInstance<>(0, value -> minecraft.resizeDisplay());
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }
}
