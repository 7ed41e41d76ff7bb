/*
 * Fixture for the radiation tests, built around the host's one server player. It can stand that
 * player beside a column of cooled corium and read a float attachment from it. reset restores the
 * player's position, inventory, effects, health, game mode, speed modifier and radiation values,
 * plus the item-radiation setting. Every helper works on the same shared player, so reset is what
 * undoes one test's changes before the next test runs.
 */
package com.example.goingnuclear.radiation;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModBlocks;
import host.ExampleHost;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.attachment.AttachmentType;

/** The radiation jobs' corner of the world (x 18000 to 18999, z 0 to 999) and its one player, put back as found. */
public final class RadiationScene {
    /**
     * The host's single server player; state one test leaves on it is seen by the next until reset
     * runs.
     */
    public static final ServerPlayer PLAYER = TestGame.HOST.player;

    /**
     * Static helpers only; no instances are made.
     */
    private RadiationScene() {}

    /** Stands the player at x, 64, 500, two blocks west of a column of three cooled corium blocks; returns its foot. */
    public static BlockPos standBesideCorium(int x) {
        // x + 0.5 and 500.5 centre the player on block (x, 500); for x = 18000 the player stands
        // on 18000 and the corium column is at 18002.
        PLAYER.setPos(x + 0.5, 64, 500.5);
        BlockPos corium = new BlockPos(x + 2, 64, 500);
        // Flag 3 notifies neighbours and sends the change to clients; y runs 0 to 2, so the column
        // fills heights 64, 65 and 66.
        for (int y = 0; y < 3; y++) TestGame.level().setBlock(corium.above(y), ModBlocks.COOLED_CORIUM.get().defaultBlockState(), 3);
        return corium;
    }

    /**
     * The supplier is resolved only at call time, and the value is read from the server player.
     */
    public static float read(Supplier<AttachmentType<Float>> value) {
        return PLAYER.getData(value.get());
    }

    public static void reset() {
        PLAYER.setPos(ExampleHost.SPAWN);
        for (int i = 0; i < PLAYER.getInventory().getContainerSize(); i++) PLAYER.getInventory().setItem(i, ItemStack.EMPTY);
        PLAYER.removeAllEffects();
        PLAYER.setHealth(PLAYER.getMaxHealth());
        PLAYER.setGameMode(GameType.SURVIVAL);
        // The slowdown is removed by its id, so movement speed returns to base whether or not a
        // lead suit was worn.
        PLAYER.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(
                ResourceLocation.fromNamespaceAndPath("goingnuclear", "lead_suit_slowdown"));
        for (var value : List.of(RadiationAttachments.AMBIENT_USV, RadiationAttachments.EFFECTIVE_USV, RadiationAttachments.DOSE_MSV)) {
            PLAYER.setData(value.get(), 0f);
            // The client's player is zeroed as well, so a value the client still held cannot show
            // after the reset.
            TestGame.HOST.minecraft.player.setData(value.get(), 0f);
        }
        Config.ITEM_RADIATION.set(true);
        // One tick passes so the changes are processed before the caller continues.
        TestGame.tick(1);
    }
}
