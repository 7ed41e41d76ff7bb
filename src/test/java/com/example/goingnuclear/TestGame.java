package com.example.goingnuclear;

import host.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The game the tests play in: the mod started once, the way the example host starts it. */
public final class TestGame {
    public static final Path GAME_DIR;
    public static final ExampleHost HOST;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("goingnuclear");
            HOST = ExampleHost.start(GAME_DIR);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TestGame() {}

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) HOST.tick();
    }
}
