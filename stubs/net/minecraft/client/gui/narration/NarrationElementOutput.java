// Stand-in for Minecraft's NarrationElementOutput: only what the mod calls.
package net.minecraft.client.gui.narration;

// Where a widget tells the narrator what it is; nothing is narrated here.
public interface NarrationElementOutput {
}
