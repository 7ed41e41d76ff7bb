// Stand-in for Minecraft's TitleScreen: only what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

// What the game shows when no world is open.
public class TitleScreen extends Screen {
    /**
     * No buttons here.
     */
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }
}
