// Stand-in for Minecraft's DeltaTracker: only what the mod calls.
package net.minecraft.client;

// How far the frame being drawn is into the next tick, 0 to 1.
@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = ignoreFrozen -> 0f;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
