/*
 * Round-trips quests, chapters and annotations through the global JSON stores, and player progress
 * through per-world saved data. setGameFolder points the platform's game folder at one temp
 * directory, and the stores read their files from config/starquest under it. All tests in this
 * class therefore share those files and the stores' static state. Each check calls reload before
 * reading, so it covers what comes back from the files. Other tests write store files by hand: one
 * checks that a bad entry is skipped, and another checks that later puts leave an unparsable file
 * untouched.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.elneza.starquest.quest.Annotation;
import com.github.elneza.starquest.quest.Chapter;
import com.github.elneza.starquest.quest.GlobalAnnotationStore;
import com.github.elneza.starquest.quest.GlobalChapterStore;
import com.github.elneza.starquest.quest.GlobalQuestStore;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestSavedData;
import com.github.elneza.starquest.quest.objective.BreakBlockObjective;
import com.github.elneza.starquest.quest.objective.CollectItemObjective;
import com.github.elneza.starquest.quest.objective.DimensionObjective;
import com.github.elneza.starquest.quest.objective.KillEntityObjective;
import com.github.elneza.starquest.quest.objective.PlaceBlockObjective;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;
import com.github.elneza.starquest.quest.objective.VisitBiomeObjective;
import com.github.elneza.starquest.quest.reward.ExperienceReward;
import com.github.elneza.starquest.quest.reward.ItemReward;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 9, 13, 15, 16: the JSON stores and the saved progress read back what was written. */
class StoresTest {
    @TempDir
    static Path dir;

    /** A quest using every objective and reward kind. */
    static final Quest QUEST = new Quest("Everything", "All kinds", 3, -2, id("test:one"), true, true, true,
        List.of(id("test:a"), id("test:b")), id("minecraft:apple"),
        List.of(new CollectItemObjective(id("minecraft:apple"), 3), new SubmitItemObjective(id("minecraft:iron_ingot"), 2),
            new KillEntityObjective(id("minecraft:zombie"), 1), new BreakBlockObjective(id("minecraft:stone"), 4),
            new PlaceBlockObjective(id("minecraft:dirt"), 5), new VisitBiomeObjective(id("minecraft:desert"), 1),
            new DimensionObjective(id("minecraft:the_nether"), 1)),
        List.of(new ItemReward(id("minecraft:diamond"), 2), new ExperienceReward(10)));

    static Identifier id(String text) {
        return Identifier.parse(text);
    }

    @BeforeAll
    static void setGameFolder() {
        // Runs once before any test, so every store and server here uses the temp directory as its
        // game folder.
        Platform.setGameFolder(dir);
    }

    @Test
    void storesReadBackWhatWasPut() {
        Chapter chapter = new Chapter("First steps", id("minecraft:diamond"));
        // 0x80FF0000 has its top bit set, so as an int it is negative. Together with the
        // fractional positions, this checks that signs and floats come back unchanged.
        Annotation text = new Annotation(Annotation.TYPE_TEXT, "Hello", 12.5f, -3.25f, 64, 16, id("test:one"), 0x80FF0000);
        Annotation image = new Annotation(Annotation.TYPE_IMAGE, "map.png", 0f, 8f, 128, 96, id("test:two"), 0xFFFFFFFF);
        GlobalQuestStore.put(id("test:everything"), QUEST);
        GlobalChapterStore.put(id("test:one"), chapter);
        GlobalAnnotationStore.put(id("starquest:text"), text);
        GlobalAnnotationStore.put(id("starquest:image"), image);

        // Reloading before the asserts means they compare against what the stores read back from
        // their files.
        GlobalQuestStore.reload();
        GlobalChapterStore.reload();
        GlobalAnnotationStore.reload();
        assertEquals(QUEST, GlobalQuestStore.get(id("test:everything")));
        assertEquals(Map.of(id("test:one"), chapter), GlobalChapterStore.all());
        assertEquals(Map.of(id("starquest:text"), text, id("starquest:image"), image), GlobalAnnotationStore.all());
    }

    @Test
    void brokenQuestInStoreFileDoesNotDropTheGoodOne() throws IOException {
        Path file = Files.createDirectories(dir.resolve("config/starquest")).resolve("custom_quests.json");
        // test:broken lacks the title that test:good has. test:good sets only title, x and y, so
        // the expected Quest below supplies defaults for all the rest.
        Files.writeString(file, """
            {"test:good": {"title": "Good", "x": 1, "y": 2},
             "test:broken": {"x": 0, "y": 0}}""");
        GlobalQuestStore.reload();
        assertEquals(new Quest("Good", "", 1, 2, Quest.DEFAULT_CHAPTER, false, false, false, List.of(),
            Quest.DEFAULT_ICON, List.of(), List.of()), GlobalQuestStore.get(id("test:good")));
        // The failing entry is left out, and it does not take test:good down with it.
        assertNull(GlobalQuestStore.get(id("test:broken")));
    }

    @Test
    void unreadableStoreFilesAreKeptAndNotWrittenOver() throws IOException {
        Path config = Files.createDirectories(dir.resolve("config/starquest"));
        // The quest and chapter texts stop before their closing brace, and annotations.json holds
        // an empty array.
        Map<String, String> files = Map.of("custom_quests.json", "{\"test:keep\": {\"title\": \"Keep\"",
            "chapters.json", "{\"test:one\": {\"display_name\": \"One\"}", "annotations.json", "[]");
        for (Map.Entry<String, String> e : files.entrySet()) Files.writeString(config.resolve(e.getKey()), e.getValue());
        GlobalQuestStore.reload();
        GlobalChapterStore.reload();
        GlobalAnnotationStore.reload();
        // Each put follows a reload that failed. The loop below checks that every file is still
        // byte for byte what was written, then deletes it so that other tests in this shared
        // folder do not read it.
        GlobalQuestStore.put(id("test:new"), QUEST);
        GlobalChapterStore.put(id("test:two"), new Chapter("Two", id("minecraft:book")));
        GlobalAnnotationStore.put(id("starquest:new"), new Annotation(Annotation.TYPE_TEXT, "Hi", 0f, 0f, 64, 16,
            id("test:one"), 0xFFFFFFFF));
        for (Map.Entry<String, String> e : files.entrySet()) {
            assertEquals(e.getValue(), Files.readString(config.resolve(e.getKey())), e.getKey());
            Files.delete(config.resolve(e.getKey()));
        }
    }

    @Test
    void progressIsThereAfterARestart() {
        // A random UUID keeps this player's entries apart from any other test's entries.
        UUID player = UUID.randomUUID();
        Path world = dir.resolve("world");
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        QuestSavedData.get(server).setProgress(player, id("test:a"), new QuestProgress(List.of(1, 0, 3), false));
        // An empty count list with claimed set to true checks that a claim with no slots survives
        // the save as well.
        QuestSavedData.get(server).setProgress(player, id("test:b"), new QuestProgress(List.of(), true));
        server.stop();

        // The second server opens the same world folder after the first has stopped, so what it
        // loads is what the first one saved.
        MinecraftServer restarted = new MinecraftServer(world);
        restarted.start();
        QuestSavedData data = QuestSavedData.get(restarted);
        assertEquals(Map.of(id("test:a"), new QuestProgress(List.of(1, 0, 3), false),
            id("test:b"), new QuestProgress(List.of(), true)), data.progressFor(player));
        // Loaded progress must stay writable.
        data.setProgress(player, id("test:r"), new QuestProgress(List.of(1), false));
        // The two loaded entries plus test:r make 3.
        assertEquals(3, data.progressFor(player).size());
    }
}
