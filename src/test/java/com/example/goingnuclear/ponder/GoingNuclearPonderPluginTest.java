package com.example.goingnuclear.ponder;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModItems;

import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 41: the plugin that client setup adds registers the mod's scenes, and each storyboard runs. */
class GoingNuclearPonderPluginTest {

    @Test
    void everyStoryboardRunsForItemsWithTheTitleAndTextsOfItsLangKeys() {
        // The plugin is added in client setup, so the host must be running before Ponder's index
        // is read.
        assertNotNull(TestGame.HOST);
        var boards = PonderIndex.getStoryBoards().stream()
                .filter(b -> b.schematicLocation().getNamespace().equals("goingnuclear")).toList();
        assertEquals(10, boards.size());
        Language lang = Language.getInstance();
        for (var board : boards) {
            String scene = board.schematicLocation().getPath();
            // Ponder finds a scene through the item the player looks at.
            for (ResourceLocation id : board.components())
                assertTrue(BuiltInRegistries.ITEM.containsKey(id), scene + ": " + id);
            List<String> calls = board.run().getCalls();
            // Ponder shows the lang's header and texts in the storyboard's order.
            String key = "goingnuclear.ponder." + scene;
            // The first call is the title, given as "title", then the scene name, then its header
            // text.
            assertEquals("title " + scene + " " + lang.getOrDefault(key + ".header"), calls.get(0));
            List<String> texts = calls.stream().filter(c -> c.startsWith("text ")).toList();
            assertFalse(texts.isEmpty(), scene);
            for (int i = 0; i < texts.size(); i++)
                assertEquals("text " + lang.getOrDefault(key + ".text_" + (i + 1)), texts.get(i));
            // No lang text exists beyond the ones the storyboard shows.
            assertFalse(lang.has(key + ".text_" + (texts.size() + 1)), scene);
        }

        // The controller's Ponder holds its three scenes, in the plugin's order.
        var scenes = PonderUI.of(new ItemStack(ModItems.REACTOR_CONTROLLER.get())).getScenes();
        // A scene's name is the second word of its title call.
        assertEquals(List.of("reactor", "control_rods", "control_desk"),
                scenes.stream().map(s -> s.getCalls().get(0).split(" ")[1]).toList());
    }
}
