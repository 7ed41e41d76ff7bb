// Stand-in for Minecraft's Packet: only what the mod calls.
package net.minecraft.network.protocol;

/**
 * Declares nothing here; Minecraft's Packet declares type() and handle().
 */
public interface Packet<T> {
}
