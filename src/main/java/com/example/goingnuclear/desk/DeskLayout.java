package com.example.goingnuclear.desk;

/** Shared desk layout geometry (px). */
public final class DeskLayout {
    /**
     * Size of the desk screen; the slot coordinates below fall inside it.
     */
    public static final int WIDTH = 352;
    public static final int HEIGHT = 246;
    /** Frequency slot positions. */
    public static final int FREQ_X1 = 300, FREQ_X2 = 322, FREQ_Y = 3;
    /** Player inventory origin and hotbar row. */
    public static final int INV_X = 95, INV_Y = 170, HOTBAR_Y = 228;
    /** History length in samples. */
    public static final int HISTORY = 60;

    private DeskLayout() {
    }
}
