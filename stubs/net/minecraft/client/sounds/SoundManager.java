// Stand-in for Minecraft's SoundManager: only what the mod calls.
package net.minecraft.client.sounds;

// Sounds are not played here.
public class SoundManager {
}
