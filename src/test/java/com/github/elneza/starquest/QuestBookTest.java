/*
 * Opens the quest book in one shared game and works it the way a player does, through key presses,
 * cursor moves, clicks and drags. It then checks the drawn frame's texts and pixel colours, along
 * with the inventory and the progress. The helpers read the last drawn frame after moving the
 * cursor, so the texts at a point include any card or label that hovering there shows. The sidebar
 * tabs sit at fixed positions, which tabLabel and the clicks depend on.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.elneza.starquest.client.ClientQuestData;
import com.github.elneza.starquest.client.QuestScreen;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 and 11: the player opens the quest book with K and reads and uses it. */
class QuestBookTest {
    @TempDir
    static Path dir;
    static TestGame game;
    static Minecraft client;

    /**
     * test:all_in/one exists only as the chapter of test:first, so its sidebar name comes from the
     * id: all_in/one reads "All In One". In id order it comes before test:one and test:two.
     */
    @BeforeAll
    static void start() throws IOException {
        // A third chapter whose id sorts first, with no custom name; test:two gets a custom name.
        game = TestGame.start(dir, Map.of(
            "custom_quests.json", """
                {"test:first": {"title": "First", "x": 0, "y": 0, "chapter": "test:all_in/one"}}""",
            "chapters.json", """
                {"test:two": {"display_name": "Far Lands", "icon": "minecraft:emerald"}}"""));
        client = game.host.client();
    }

    /**
     * Closes any screen first so that the K press opens the book afresh.
     */
    private static void openBook() {
        client.setScreenAndShow(null);
        game.run("key k", "tick");
        assertInstanceOf(QuestScreen.class, client.screen);
    }

    /** The texts of a frame drawn with the cursor at (x, y). */
    private static List<DrawnText> frame(int x, int y) {
        game.run("move " + x + " " + y);
        return client.lastFrame().drawnText();
    }

    private static List<String> texts(int x, int y) {
        return frame(x, y).stream().map(DrawnText::text).toList();
    }

    /** The chapter name the sidebar shows beside tab i while it is hovered. */
    private static String tabLabel(int tab) {
        // The top of tab i is at y = 6 + 24 i. Hovering at x 10, five pixels lower, draws its name
        // at x 32, four pixels lower. For tab 2: top 54, hover at (10, 59), label at (32, 58).
        int y = 6 + 24 * tab;
        return frame(10, y + 5).stream().filter(t -> t.x() == 32 && t.y() == y + 4).findFirst().orElseThrow().text();
    }

    private static int pixel(int x, int y) {
        // ARGB colour of the last frame at (x, y), used to tell a node's state.
        return client.lastFrame().image().getRGB(x, y);
    }


    @Test
    void keyKOpensTheBookOnlyInAWorldAndOverAScreenThatMayBeInterrupted() {
        client.setScreenAndShow(null);
        Player player = client.player;
        // With no player the client is not in a world, so the K press must be dropped.
        client.player = null;
        game.run("key k", "tick");
        client.player = player;
        assertNull(client.screen);
        game.run("tick");
        assertNull(client.screen, "a press before joining is dropped, not kept for later");

        // K pressed, then a screen that may not be interrupted opens before the tick polls the key.
        Screen busy = new Screen(Component.literal("Busy")) {
            @Override
            public boolean shouldCloseOnEsc() {
                return false;
            }
        };
        // The press lands before the busy screen opens, and the next tick must leave that screen
        // in place.
        game.run("key k");
        client.setScreenAndShow(busy);
        game.run("tick");
        assertSame(busy, client.screen);

        client.setScreenAndShow(null);
        game.run("key k", "tick");
        assertInstanceOf(QuestScreen.class, client.screen);
    }

    @Test
    void sidebarListsChaptersSortedAndAClickSwitchesChapterAndDraggingPans() {
        openBook();
        assertEquals(List.of("All In One", "One", "Far Lands"), List.of(tabLabel(0), tabLabel(1), tabLabel(2)));

        // y 60 falls on tab 2 (54 to 78), test:two with Explorer; y 36 falls on tab 1, test:one
        // with Apples.
        game.run("click 10 60");
        assertTrue(texts(334, 180).contains("Explorer"));
        game.run("click 10 36");
        assertTrue(texts(334, 180).contains("Apples"));

        // Dragging 64 pixels to the right moves the Apples node from x 334 to x 398.
        game.run("drag 400 100 64 0");
        assertFalse(texts(334, 180).contains("Apples"));
        assertTrue(texts(398, 180).contains("Apples"));
    }

    @Test
    void cardShowsProgressAndRewardsItsButtonClaimsANodeClickSubmitsAndHiddenQuestAppearsAfterClaim() {
        openBook();
        game.run("click 10 36");
        // (462, 308) is where test:h's node is drawn once it is shown.
        assertFalse(texts(462, 308).contains("Secret"), "test:h is hidden while test:a is unclaimed");

        game.run("give minecraft:apple 2", "tick 20");
        List<String> card = texts(334, 180);
        assertTrue(card.containsAll(List.of("Apples", "- Collect 3 Apple (2/3)", "2 x Diamond", "10 XP")), card::toString);
        assertFalse(card.contains("Claim"));
        // The node's pixel just above the cursor is gold while the quest is available, green when
        // complete and blue once claimed.
        assertEquals(0xFFD8B400, pixel(334, 169), "available node");

        game.run("give minecraft:apple 1", "tick 20");
        // The Claim button is found by its drawn text and clicked 2 pixels inside its corner.
        DrawnText claim = frame(334, 180).stream().filter(t -> t.text().equals("Claim")).findFirst().orElseThrow();
        assertTrue(texts(334, 180).contains("✔ Collect 3 Apple (3/3)"));
        assertEquals(0xFF3CB043, pixel(334, 169), "complete node");
        game.run("click " + (claim.x() + 2) + " " + (claim.y() + 2));
        assertEquals(2, game.count("minecraft:diamond"));
        assertEquals(10, game.host.player().experiencePoints());
        assertTrue(texts(334, 180).contains("Claimed"));
        assertEquals(0xFF5B8DEF, pixel(334, 169), "claimed node");
        assertTrue(texts(462, 308).contains("Secret"));

        // test:b is available now; a click on its node submits its submit_item objective (index 3).
        game.run("give minecraft:iron_ingot 5", "click 462 180");
        // Of the 5 ingots the node click took 2, the objective's full amount, leaving 3.
        assertEquals(3, game.count("minecraft:iron_ingot"));
        assertEquals(List.of(0, 0, 0, 2), ClientQuestData.progressFor(Identifier.parse("test:b")).objectiveProgress());

        // The click selected test:b: the first Esc clears the selection, the second closes the book.
        game.run("key escape");
        assertInstanceOf(QuestScreen.class, client.screen);
        game.run("key escape");
        assertNull(client.screen);
    }
}
