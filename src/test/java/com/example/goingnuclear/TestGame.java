package com.example.goingnuclear;

import host.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The game the tests play in: the mod started once, the way the example host starts it, with its
 * one player, who acts as a player does.
 */
public final class TestGame {
    /**
     * Every test class reads HOST from here, so one game serves them all, and each test puts back
     * what it changes.
     */
    public static final Path GAME_DIR;
    public static final ExampleHost HOST;

    static {
        try {
            // A fresh temporary directory each run, so no world or files carry over from an
            // earlier run.
            GAME_DIR = Files.createTempDirectory("goingnuclear");
            HOST = ExampleHost.start(GAME_DIR);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new UncheckedIOException(e);
        }
    }

    private TestGame() {}

    public static ServerLevel level() {
        return HOST.server.overworld();
    }

    /** Game ticks: the server, then the client. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) HOST.tick();
    }

    /** The player right-clicks the top of the block at pos, holding stack in the main hand. */
    public static InteractionResult rightClick(BlockPos pos, ItemStack stack) {
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the UP face, so a held block lands at pos.above(); callers aim at the
        // block below where they want one.
        return HOST.player.gameMode.useItemOn(HOST.player, level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player right-clicks the air, holding stack in the main hand. */
    public static InteractionResult use(ItemStack stack) {
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return HOST.player.gameMode.useItem(HOST.player, level(), stack, InteractionHand.MAIN_HAND);
    }
}
