/*
 * Starts one game for the whole class with three config files, then checks what loading produced
 * through the registry and the client caches. It covers chapters, annotations and config quests
 * read from the config, quests read from the datapack, the join sync after a restart, a datapack
 * reload, the K key, and progress written to the world. The tests share that game, so a file
 * rewritten or a restart made in one test is what a later test sees.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.elneza.starquest.client.ClientAnnotationData;
import com.github.elneza.starquest.client.ClientChapterData;
import com.github.elneza.starquest.client.QuestScreen;
import com.github.elneza.starquest.quest.Chapter;
import com.github.elneza.starquest.quest.QuestObjective;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestRegistry;
import com.github.elneza.starquest.quest.QuestSavedData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 2, 3 and 9: loading the mod, its stores and datapack quests, the join sync, saved progress. */
class LoadingTest {
    /**
     * One directory for the whole class, filled before start() runs; the game's world and config
     * files live under it.
     */
    @TempDir
    static Path dir;
    static TestGame game;

    @BeforeAll
    static void start() throws IOException {
        // The later checks expect test:dup to carry this config title, and to keep it after a
        // datapack reload.
        game = TestGame.start(dir, Map.of(
            "custom_quests.json", """
                {"test:dup": {"title": "From the config", "x": 1, "y": 1, "chapter": "test:two"}}""",
            "chapters.json", """
                {"test:one": {"display_name": "First", "icon": "minecraft:apple"}}""",
            "annotations.json", """
                {"test:note": {"type": "text", "content": "Hello", "x": 1.5, "y": 2, "chapter": "test:one"}}"""));
    }

    private static Identifier id(String text) {
        return Identifier.parse(text);
    }

    @Test
    void storesLoadFromConfigAndJoinSendsThemAgainAfterTheFilesChange() throws IOException {
        assertEquals(Map.of(id("test:one"), new Chapter("First", id("minecraft:apple"))), ClientChapterData.all());
        assertEquals("Hello", ClientAnnotationData.all().get(id("test:note")).content());
        assertEquals("From the config", QuestRegistry.get(id("test:dup")).title());

        // Joining re-reads the stores, and the client caches fill from the join sync alone.
        Files.writeString(game.config("chapters.json"), """
            {"test:two": {"display_name": "Second"}}""");
        Files.writeString(game.config("annotations.json"), "{}");
        game.run("restart");
        // A chapter written without an icon comes back with minecraft:book as its icon, and
        // test:one from the first file is gone rather than merged in.
        assertEquals(Map.of(id("test:two"), new Chapter("Second", id("minecraft:book"))), ClientChapterData.all());
        // Writing "{}" empties the annotation store, and the client cache follows it to an empty
        // map.
        assertEquals(Map.of(), ClientAnnotationData.all());
    }

    @Test
    void datapackQuestsLoadByPathUnknownObjectivesAreDroppedAndReloadRereads() throws IOException {
        assertTrue(QuestRegistry.all().keySet().containsAll(
            List.of(id("test:a"), id("test:b"), id("test:r"), id("test:h"), id("test:e"), id("test:dup"))));
        // Only these two objective types remain on test:e, in this order; the test name states
        // that objectives of unknown type are dropped.
        assertEquals(List.of("visit_biome", "dimension"),
            QuestRegistry.get(id("test:e")).objectives().stream().map(QuestObjective::typeId).toList());
        assertEquals("Explorer", QuestRegistry.get(id("test:e")).title());

        // A file at data/test/quests/more/c.json gets the id test:more/c: the namespace folder,
        // then the path below quests without .json.
        Path nested = Files.createDirectories(dir.resolve("game/world/datapacks/pack/data/test/quests/more"));
        Files.writeString(nested.resolve("c.json"), """
            {"title": "Later", "x": 6, "y": 6}""");
        game.run("reload");
        assertEquals("Later", QuestRegistry.get(id("test:more/c")).title());
        // After the reload the config entry's title still wins for test:dup.
        assertEquals("From the config", QuestRegistry.get(id("test:dup")).title());
    }

    @Test
    void keyKOpensTheQuestBook() {
        game.run("key k", "tick");
        assertInstanceOf(QuestScreen.class, game.host.client().screen);
        // Closes the book so the shared client starts the other tests with no screen open.
        game.host.client().setScreenAndShow(null);
    }

    @Test
    void progressIsSavedInTheWorldAndThereAfterRestart() throws IOException {
        // Breaking dirt advances test:r to [1], and the restart shows that value survived on the
        // server.
        game.run("break minecraft:dirt", "restart");
        assertEquals(new QuestProgress(List.of(1), false),
            QuestSavedData.get(game.host.server()).progressFor(game.host.player().getUUID(), id("test:r")));
        assertTrue(Files.readString(dir.resolve("game/world/data/starquest/quest_progress.json")).contains("test:r"));
    }
}
