/*
 * Exercises the admin network requests against one game started once for the class. start seeds
 * three config stores, then each test calls a QuestNetworking request method directly, as the
 * client sends it. It checks the JSON file on disk through stored, the server's registry or saved
 * data, and the client's synced copies. All tests share the game and the mod's static state, so
 * each works on its own ids, and the non-admin test restores op in finally. assertSynced tells a
 * real sync apart from two sides sharing one object.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.elneza.starquest.client.ClientAnnotationData;
import com.github.elneza.starquest.client.ClientChapterData;
import com.github.elneza.starquest.client.ClientQuestData;
import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.network.payload.ObjectiveData;
import com.github.elneza.starquest.network.payload.RewardData;
import com.github.elneza.starquest.quest.Annotation;
import com.github.elneza.starquest.quest.Chapter;
import com.github.elneza.starquest.quest.GlobalQuestStore;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestRegistry;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13 (server side), 15-20 (server side): admin requests sent as the mod sends them. */
class AdminRequestsTest {
    @TempDir
    static Path dir;
    static TestGame game;

    @BeforeAll
    static void start() throws IOException {
        // Seeds the three stores: starquest:stored is deleted by one test, while starquest:kept,
        // test:two and kept_note must survive the non-admin requests.
        game = TestGame.start(dir, Map.of(
            "custom_quests.json", """
                {"starquest:stored": {"title": "Stored", "x": 6, "y": 6, "chapter": "test:two"},
                 "starquest:kept": {"title": "Kept", "x": 8, "y": 8, "chapter": "test:two"}}""",
            "chapters.json", """
                {"test:two": {"display_name": "Second", "icon": "minecraft:stone"}}""",
            "annotations.json", """
                {"starquest:kept_note": {"type": "text", "content": "Keep", "x": 1, "y": 2}}"""));
    }

    static Identifier id(String text) {
        return Identifier.parse(text);
    }

    /** The entry stored under id in a store's file, decoded with the mod's codec; null when absent. */
    static <T> T stored(String file, Identifier id, Codec<T> codec) throws IOException {
        // Reads the file anew on each call, so the result shows what reached disk, not what the
        // server holds in memory.
        JsonElement entry = JsonParser.parseString(Files.readString(game.config(file))).getAsJsonObject().get(id.toString());
        // getOrThrow fails the test when the entry is present but does not decode.
        return entry == null ? null : codec.parse(JsonOps.INSTANCE, entry).getOrThrow();
    }

    /** The client's registry holds the copy decoded from the server's sync, not the server's own object. */
    static void assertSynced(Identifier questId) {
        assertEquals(GlobalQuestStore.get(questId), QuestRegistry.get(questId));
        // Equal but not the same object: the client decoded its own copy, so the two registries
        // cannot be sharing one instance.
        assertNotSame(GlobalQuestStore.get(questId), QuestRegistry.get(questId));
    }

    static void create(Identifier questId, String title, List<ObjectiveData> objectives, List<RewardData> rewards) {
        // Every create shares these fields, so only id, title, objectives and rewards vary; a null
        // questId asks the server to choose one.
        QuestNetworking.requestCreateQuest(questId, title, "Made here", 3, 4, id("test:one"), true, false, true,
            id("minecraft:apple"), List.of(id("test:a")), objectives, rewards);
    }

    @Test
    void createBuildsTheQuestFromShortNamesStoresAndSyncsIt() throws IOException {
        Identifier made = id("starquest:made");
        // Each short type name is sent once; "tame" has no match in the expected quest, so an
        // unknown type is dropped and the rest keep their order.
        create(made, "Made", List.of(
                new ObjectiveData("kill", id("minecraft:zombie"), 2),
                new ObjectiveData("collect", id("minecraft:apple"), 3),
                new ObjectiveData("tame", id("minecraft:wolf"), 1),
                new ObjectiveData("submit_item", id("minecraft:iron_ingot"), 4),
                new ObjectiveData("break_block", id("minecraft:stone"), 5),
                new ObjectiveData("place_block", id("minecraft:cobblestone"), 6),
                new ObjectiveData("visit_biome", id("minecraft:desert"), 1),
                new ObjectiveData("dimension", id("minecraft:the_nether"), 1)),
            List.of(new RewardData("item", id("minecraft:diamond"), 2), new RewardData("xp", id("minecraft:air"), 5),
                new RewardData("money", id("minecraft:air"), 9), new RewardData("experience", id("minecraft:air"), 7)));
        Quest expected = new Quest("Made", "Made here", 3, 4, id("test:one"), true, false, true, List.of(id("test:a")),
            id("minecraft:apple"),
            List.of(new KillEntityObjective(id("minecraft:zombie"), 2), new CollectItemObjective(id("minecraft:apple"), 3),
                new SubmitItemObjective(id("minecraft:iron_ingot"), 4), new BreakBlockObjective(id("minecraft:stone"), 5),
                new PlaceBlockObjective(id("minecraft:cobblestone"), 6), new VisitBiomeObjective(id("minecraft:desert"), 1),
                new DimensionObjective(id("minecraft:the_nether"), 1)),
            List.of(new ItemReward(id("minecraft:diamond"), 2), new ExperienceReward(5), new ExperienceReward(7)));
        // The stored entry must equal the whole expected quest, so every field sent is checked in
        // one comparison.
        assertEquals(expected, stored("custom_quests.json", made, Quest.CODEC));
        assertSynced(made);

        // Editing sends the same id again: the quest is replaced.
        create(made, "Remade", List.of(new ObjectiveData("kill", id("minecraft:zombie"), 1)), List.of());
        Quest edited = stored("custom_quests.json", made, Quest.CODEC);
        assertEquals("Remade", edited.title());
        assertEquals(List.of(new KillEntityObjective(id("minecraft:zombie"), 1)), edited.objectives());
        assertSynced(made);

        // Without an id the server makes one.
        Set<Identifier> before = Set.copyOf(QuestRegistry.all().keySet());
        create(null, "Unnamed", List.of(), List.of());
        // The set difference isolates the one id this create added, whatever other tests
        // registered before.
        Set<Identifier> added = new HashSet<>(QuestRegistry.all().keySet());
        added.removeAll(before);
        assertEquals(1, added.size());
        Identifier minted = added.iterator().next();
        // The id is passed as the message, so a failed prefix check shows what was minted.
        assertTrue(minted.toString().startsWith("starquest:quest_"), minted.toString());
        assertEquals("Unnamed", stored("custom_quests.json", minted, Quest.CODEC).title());
        assertSynced(minted);
    }

    @Test
    void deleteRemovesTheQuestFromRegistryStoreAndClient() throws IOException {
        Identifier storedQuest = id("starquest:stored");
        assertEquals("Stored", QuestRegistry.get(storedQuest).title());
        // starquest:stored came only from the seeded file, so this checks that deleting clears
        // both registry and file.
        QuestNetworking.requestDeleteQuest(storedQuest);
        assertNull(QuestRegistry.get(storedQuest));
        assertNull(stored("custom_quests.json", storedQuest, Quest.CODEC));
    }

    @Test
    void moveStoresAndSyncsTheNewCellAndTheSameCellChangesNothing() throws IOException {
        Identifier b = id("test:b");
        // test:b is not in the seeded store; after a move the whole quest is written there, its
        // title "Builder" included.
        QuestNetworking.requestMoveQuest(b, 5, 7);
        Quest moved = stored("custom_quests.json", b, Quest.CODEC);
        assertEquals(List.of(5, 7), List.of(moved.x(), moved.y()));
        assertEquals("Builder", moved.title());
        assertSynced(b);

        Path file = game.config("custom_quests.json");
        // Back-dating the file makes any rewrite visible, since a write would give it a current
        // modification time.
        Files.setLastModifiedTime(file, FileTime.fromMillis(0));
        Quest before = QuestRegistry.get(b);
        QuestNetworking.requestMoveQuest(b, 5, 7);
        QuestNetworking.requestMoveQuest(id("starquest:nowhere"), 1, 1);
        assertEquals(0, Files.getLastModifiedTime(file).toMillis());
        // assertSame shows the registry entry was not even replaced for a move to its own cell or
        // to an unknown id.
        assertSame(before, QuestRegistry.get(b));
        assertNull(QuestRegistry.get(id("starquest:nowhere")));
    }

    @Test
    void resetWipesEveryPlayersProgressAndResyncsTheClient() {
        QuestSavedData data = QuestSavedData.get(game.host.server());
        // Another player's saved progress, from an earlier session.
        UUID other = UUID.randomUUID();
        // Saved progress for a player who is not online, so the reset must reach saved data and
        // not only connected players.
        data.setProgress(other, id("test:r"), new QuestProgress(List.of(1), false));
        // Getting an apple and letting 20 ticks pass gives the online player one unit of progress
        // on test:a before the reset.
        game.run("give minecraft:apple 1", "tick 20");
        assertEquals(List.of(1), ClientQuestData.progressFor(id("test:a")).objectiveProgress());

        QuestNetworking.requestResetProgress();
        // progressFor with only a UUID returns that player's whole map; empty means no quest kept
        // progress.
        assertEquals(Map.of(), data.progressFor(game.host.player().getUUID()));
        assertEquals(Map.of(), data.progressFor(other));
        assertEquals(Map.of(), ClientQuestData.all());
    }

    @Test
    void chapterIsSavedAndRemovedWhenNothingCustomIsLeft() throws IOException {
        Identifier one = id("test:one");
        // A custom name and icon make the chapter worth storing, and the client's chapter data
        // receives the same value.
        QuestNetworking.requestSaveChapter(one, "First", id("minecraft:apple"));
        Chapter first = new Chapter("First", id("minecraft:apple"));
        assertEquals(first, stored("chapters.json", one, Chapter.CODEC));
        assertEquals(first, ClientChapterData.all().get(one));

        // A blank name with a custom icon is still kept.
        QuestNetworking.requestSaveChapter(one, " ", id("minecraft:apple"));
        assertEquals(id("minecraft:apple"), stored("chapters.json", one, Chapter.CODEC).icon());
        assertFalse(ClientChapterData.get(one).hasCustomName());

        QuestNetworking.requestSaveChapter(one, " ", Quest.DEFAULT_ICON);
        // A blank name and Quest.DEFAULT_ICON leave nothing custom, so the entry leaves file and
        // client; the seeded test:two is untouched.
        assertNull(stored("chapters.json", one, Chapter.CODEC));
        assertFalse(ClientChapterData.all().containsKey(one));
        assertEquals("Second", ClientChapterData.get(id("test:two")).displayName());
    }

    @Test
    void annotationIsSavedAndDeleted() throws IOException {
        Identifier note = id("starquest:note");
        // Float position, size, chapter and an ARGB color with full alpha; the round trip through
        // file and client must keep every field.
        Annotation annotation = new Annotation("text", "Hello", 1.5f, 2f, 30, 10, id("test:one"), 0xFF112233);
        QuestNetworking.requestSaveAnnotation(note, annotation);
        assertEquals(annotation, stored("annotations.json", note, Annotation.CODEC));
        assertEquals(annotation, ClientAnnotationData.all().get(note));

        QuestNetworking.requestDeleteAnnotation(note);
        assertNull(stored("annotations.json", note, Annotation.CODEC));
        assertFalse(ClientAnnotationData.all().containsKey(note));
    }

    @Test
    void requestsFromAPlayerWithoutAdminChangeNothing() throws IOException {
        QuestSavedData data = QuestSavedData.get(game.host.server());
        UUID other = UUID.randomUUID();
        QuestProgress otherProgress = new QuestProgress(List.of(1), false);
        data.setProgress(other, id("test:r"), otherProgress);
        // Snapshots taken while still admin; every request below must leave each of them equal.
        List<String> files = readStores();
        Map<Identifier, Quest> quests = QuestRegistry.all();
        Map<Identifier, QuestProgress> progress = ClientQuestData.all();
        Map<Identifier, Chapter> chapters = ClientChapterData.all();
        Map<Identifier, Annotation> annotations = ClientAnnotationData.all();
        // Admin is removed through the host's op command, which clears the flag on the server
        // player.
        game.run("op off");
        try {
            create(id("starquest:sneaky"), "Sneaky", List.of(), List.of());
            QuestNetworking.requestDeleteQuest(id("starquest:kept"));
            QuestNetworking.requestMoveQuest(id("starquest:kept"), 9, 9);
            QuestNetworking.requestResetProgress();
            // An empty name with the default icon would remove test:two if the request were
            // allowed.
            QuestNetworking.requestSaveChapter(id("test:two"), "", Quest.DEFAULT_ICON);
            QuestNetworking.requestSaveAnnotation(id("starquest:sneaky_note"),
                new Annotation("text", "Sneaky", 0, 0, 64, 64, id("test:one"), -1));
            QuestNetworking.requestDeleteAnnotation(id("starquest:kept_note"));

            // Comparing raw file text catches any rewrite, even one that writes the same JSON
            // content.
            assertEquals(files, readStores());
            assertEquals(quests, QuestRegistry.all());
            assertEquals(otherProgress, data.progressFor(other, id("test:r")));
            assertEquals(progress, ClientQuestData.all());
            assertEquals(chapters, ClientChapterData.all());
            assertEquals(annotations, ClientAnnotationData.all());
        } finally {
            // Restored in finally so later tests still run as admin, even when an assertion above
            // fails.
            game.run("op on");
        }
    }

    static List<String> readStores() throws IOException {
        // The three stores in a fixed order, so one list equality compares all of them.
        return List.of(Files.readString(game.config("custom_quests.json")), Files.readString(game.config("chapters.json")),
            Files.readString(game.config("annotations.json")));
    }
}
