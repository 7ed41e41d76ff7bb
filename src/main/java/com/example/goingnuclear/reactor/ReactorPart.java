package com.example.goingnuclear.reactor;

/**
 * Marker for reactor structure blocks.
 */
public interface ReactorPart {}
