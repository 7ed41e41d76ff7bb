/*
 * Runs AutoShot's "steam" plan from start to end inside the shared game. The test writes the flag
 * file, checks that enabled() follows FMLEnvironment.production, adds a client-tick listener, and
 * starts from a title screen. The plan opens the world and runs until it stops the game, within at
 * most 3000 ticks. Then the test checks the saved screenshots and the last block of log text
 * captured from System.err. The finally block undoes what the plan may have changed: options,
 * window, game rules, game mode, flying, position and dose.
 */
package com.example.goingnuclear.dev;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationAttachments;
import host.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Job 42: in a dev run with its flag file, AutoShot opens the world from the title screen, runs its plan and saves its shots. */
class AutoShotTest {

    @Test
    void theSteamPlanOpensTheWorldLogsTheTankAndTurbinesAndSavesItsScreenshots() throws Exception {
        Minecraft mc = TestGame.HOST.minecraft;
        ServerPlayer player = TestGame.HOST.player;
        ServerLevel level = TestGame.level();
        // The flag file named by AutoShot, inside the game folder.
        Path flag = TestGame.GAME_DIR.resolve(AutoShot.FLAG);
        GameType mode = player.gameMode.getGameModeForPlayer();
        float dose = player.getData(RadiationAttachments.DOSE_MSV.get());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // A lambda can only capture effectively final locals, so a one-element array holds the
        // switch. The finally block turns it off so the listener does nothing in later tests.
        boolean[] listening = {true};
        // Off during the run and set back on in finally.
        Config.RANDOM_INCIDENTS.set(false);
        try {
            Files.writeString(flag, "steam");
            // production set to true stands for an installed game, where enabled() must say no
            // even with the flag present.
            FMLEnvironment.production = true;
            assertFalse(AutoShot.enabled(), "never in an installed game");
            FMLEnvironment.production = false;
            assertTrue(AutoShot.enabled());
            // Client setup adds the listener when the flag is there; the game starts at its title screen.
            NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
                if (listening[0]) AutoShot.onClientTick(e);
            });
            mc.setScreen(new TitleScreen());
            // Captured only after the title screen is set, with autoflush on, so every AutoShot
            // line reaches log.
            System.setErr(new PrintStream(log, true));
            TestGame.tick(1);
            assertNull(mc.screen, "the world is open");
            // Up to 3000 ticks, ending early once the plan has stopped the game.
            for (int i = 0; i < 3000 && mc.isRunning(); i++) TestGame.tick(1);
            assertFalse(mc.isRunning(), "the plan ran through and stopped the game");

            for (String shot : new String[] {"steam_plant_a", "steam_plant_b", "steam_glass"})
                assertNotNull(ImageIO.read(TestGame.GAME_DIR.resolve("screenshots/gn_" + shot + ".png").toFile()), shot);
            String out = log.toString();
            // Only the text after the last "AutoShot steam:" is checked. If that marker never
            // appears, substring(-1) throws and the test fails there.
            String last = out.substring(out.lastIndexOf("AutoShot steam:"));
            Matcher lead = Pattern.compile("lead steam=(\\d+) water=(\\d+)").matcher(last);
            assertTrue(lead.find(), last);
            // The two numbers are compared as text. For example, "lead steam=40 water=12" passes,
            // because "40" and "12" differ and 12 is above 0.
            assertNotEquals(lead.group(1), lead.group(2), "the condensate is not the steam");
            assertTrue(Integer.parseInt(lead.group(2)) > 0, last);
            // Create's pumps have no block entity in the host, so only the turbines follow.
            for (String part : new String[] {"T0 rpm=", "T1 rpm=", "T2 rpm="})
                assertTrue(last.contains(part), part + " in " + last);
        } finally {
            // The listener stays registered, so turning the switch off comes first, then the
            // stream, the environment flag and the flag file.
            listening[0] = false;
            System.setErr(err);
            FMLEnvironment.production = false;
            Files.deleteIfExists(flag);
            Config.RANDOM_INCIDENTS.set(true);
            mc.options.hideGui = false;
            mc.options.fov().set(70);
            mc.options.pauseOnLostFocus = true;
            // Back to an 854 by 480 window.
            mc.getWindow().setWindowed(854, 480);
            for (var rule : new GameRules.Key[] {GameRules.RULE_DAYLIGHT, GameRules.RULE_WEATHER_CYCLE, GameRules.RULE_DOMOBSPAWNING})
                ((GameRules.BooleanValue) level.getGameRules().getRule(rule)).set(true, level.getServer());
            player.setGameMode(mode);
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            player.teleportTo(level, ExampleHost.SPAWN.x, ExampleHost.SPAWN.y, ExampleHost.SPAWN.z, 0, 0);
            player.setData(RadiationAttachments.DOSE_MSV.get(), dose);
            // One tick so the restored state reaches the client before the next test.
            TestGame.tick(1);
        }
    }
}
