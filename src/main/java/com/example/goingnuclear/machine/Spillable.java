package com.example.goingnuclear.machine;

/**
 * Checked by MachineBlock when the block is broken.
 */
public interface Spillable {
    /** Radioactive mB that spills when this block is removed. */
    int radioactiveVolume();
}
