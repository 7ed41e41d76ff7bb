// Stand-in for Catnip's Pointing: only what the mod calls.
package net.createmod.catnip.math;

public enum Pointing {
    LEFT, DOWN
}
