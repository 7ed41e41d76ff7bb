package com.example.goingnuclear.radiation;

/**
 * Implemented by block entities that emit radiation, so the player exposure
 * scan can find them without knowing their type.
 */
public interface RadioactiveSource {
    /** Current emission; return {@link RadioSources.Emission#NONE} to stay silent. */
    RadioSources.Emission emission();
}
