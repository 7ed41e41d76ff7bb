// Stand-in for Ponder's PonderPalette: only what the mod calls.
package net.createmod.ponder.api;

public enum PonderPalette {
    RED, GREEN, INPUT, OUTPUT
}
