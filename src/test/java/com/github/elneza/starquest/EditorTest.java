/*
 * Drives the quest book's edit mode as a player would, feeding key, click, move, type and scroll
 * lines to the host and reading back what the last frame drew. The helpers turn drawn text into
 * lookups: frame redraws at the current cursor, at finds text at an exact point, choose clicks a
 * label, menu reads context menu rows and enter replaces an edit box's value. Each test checks its
 * outcome in the server's registry or saved data, in the config JSON through store, and on screen.
 * Coordinates follow the book's grid, where x = 0 is at pixel 334 and a cell is 64 px wide.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.elneza.starquest.client.ClientChapterData;
import com.github.elneza.starquest.client.ClientQuestData;
import com.github.elneza.starquest.client.QuestScreen;
import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestRegistry;
import com.github.elneza.starquest.quest.QuestSavedData;
import com.github.elneza.starquest.quest.objective.CollectItemObjective;
import com.github.elneza.starquest.quest.objective.KillEntityObjective;
import com.github.elneza.starquest.quest.reward.ExperienceReward;
import com.github.elneza.starquest.quest.reward.ItemReward;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12-16 through the book's screens, as the admin player; test:one is the first chapter tab. */
class EditorTest {
    /**
     * The chapter every test works in.
     */
    private static final Identifier ONE = Identifier.parse("test:one");

    @TempDir
    static Path dir;
    static TestGame game;
    /**
     * The host's client, shared by all tests; the helpers read its screen and last frame.
     */
    static Minecraft client;

    @BeforeAll
    static void start() throws IOException {
        game = TestGame.start(dir);
        client = game.host.client();
    }

    /** Opens the book with K on chapter test:one and switches to edit mode. */
    private static void openEditMode() {
        // Closing any screen left by an earlier test lets K open the book fresh.
        client.setScreenAndShow(null);
        // K opens the book, the tick runs the client's tick event between the key and the clicks,
        // then the clicks pick the first tab and the mode toggle.
        game.run("key k", "tick", "click 10 12", "click 590 15");
        assertInstanceOf(QuestScreen.class, client.screen);
    }

    private static List<DrawnText> frame() {
        // The text command redraws at the current cursor, so the returned list matches the present
        // screen.
        game.run("text");
        return client.lastFrame().drawnText();
    }

    private static List<String> texts() {
        return frame().stream().map(DrawnText::text).toList();
    }

    /** The text drawn at (x, y); an edit box draws its value 4 px right of its left edge. */
    private static String at(int x, int y) {
        // Both coordinates must match exactly; null when nothing is drawn there.
        return frame().stream().filter(t -> t.x() == x && t.y() == y).findFirst().map(DrawnText::text).orElse(null);
    }

    private static void choose(String label) {
        // Throws when the label is absent; the click lands 2 px inside its top-left corner.
        DrawnText t = frame().stream().filter(d -> d.text().equals(label)).findFirst().orElseThrow();
        game.run("click " + (t.x() + 2) + " " + (t.y() + 2));
    }

    /** The rows of the context menu at (x, y). */
    private static List<String> menu(int x, int y) {
        // Rows are the texts drawn 6 px right of the menu's x and below its y, in drawing order.
        return frame().stream().filter(t -> t.x() == x + 6 && t.y() > y).map(DrawnText::text).toList();
    }

    /** Clicks the box at (x, y), erases its value and types the text. */
    private static void enter(int x, int y, String text) {
        List<String> lines = new ArrayList<>(List.of("click " + x + " " + y));
        // Thirty backspaces clear any value of up to 30 characters.
        lines.addAll(Collections.nCopies(30, "key backspace"));
        // An empty text leaves the box cleared.
        if (!text.isEmpty()) lines.add("type " + text);
        game.run(lines.toArray(String[]::new));
    }

    private static int pixel(int x, int y) {
        // An RGB value with alpha in the top byte, from the frame last drawn.
        return client.lastFrame().image().getRGB(x, y);
    }

    private static JsonObject store(String file) throws IOException {
        Path path = game.config(file);
        // A store that does not exist yet reads as an empty object, so has() gives false instead
        // of throwing.
        return Files.exists(path) ? JsonParser.parseString(Files.readString(path)).getAsJsonObject() : new JsonObject();
    }

    private static int storedX(String quest) throws IOException {
        return store("custom_quests.json").getAsJsonObject(quest).get("x").getAsInt();
    }

    private static JsonObject storedAnnotation(String content) throws IOException {
        // Image annotations keep their file name in content, so they are found by it too.
        for (var a : store("annotations.json").asMap().values()) {
            if (a.getAsJsonObject().get("content").getAsString().equals(content)) return a.getAsJsonObject();
        }
        return null;
    }

    private static void createQuest(String path, int x, int y, Identifier chapter) {
        // Sent straight as a request by the admin player, without the screens, to set up quests
        // for the screen tests.
        QuestNetworking.requestCreateQuest(StarquestCommon.id(path), path, "", x, y, chapter, false, false, false,
            Quest.DEFAULT_ICON, List.of(), List.of(), List.of());
    }

    @Test
    void editModeMenusMoveRemoveSaveLayoutAndResetProgress() throws IOException {
        Identifier movable = Identifier.parse("starquest:movable");
        // At x = -2 the quest sits at 334 - 2 * 64 = 206; once moved to -1 it is at 270, where the
        // later right-clicks find it.
        createQuest("movable", -2, -1, ONE);
        client.setScreenAndShow(null);
        game.run("key k", "tick", "click 10 12");
        assertFalse(texts().contains("Save Layout"));
        assertEquals(pixel(78, 100), pixel(79, 100), "no grid in play mode");
        game.run("click 590 15");
        assertTrue(texts().containsAll(List.of("Mode: Edit", "Save Layout")));
        // 334 - 4 * 64 = 78, so pixel 78 lies on a grid line and 79 beside it.
        assertNotEquals(pixel(78, 100), pixel(79, 100), "a grid line, 4 cells left of x = 0 at 334");

        // A right-click on an empty cell opens the background menu.
        game.run("click 420 250 right");
        assertEquals(List.of("Add Quest", "Add Text", "Add Image", "Reset All Progress"), menu(420, 250));
        game.run("key escape");
        assertFalse(texts().contains("Add Quest"), "Esc closes the menu");

        // One unit of apple progress first, so the reset has something to clear.
        game.run("give minecraft:apple 1", "tick 20", "click 420 250 right");
        choose("Reset All Progress");
        assertTrue(QuestSavedData.get(game.host.server()).progressFor(game.host.player().getUUID()).isEmpty());
        // The client's copy for test:a is back to empty too.
        assertEquals(QuestProgress.empty(), ClientQuestData.progressFor(Identifier.parse("test:a")));

        // Move anchors at the cursor where it is chosen (214, 141): 64 px to the right is one cell.
        game.run("click 206 116 right");
        assertEquals(List.of("Edit Quest", "Move Quest", "Remove Quest"), menu(206, 116));
        choose("Move Quest");
        // 278 - 214 = 64, one cell right, so x goes from -2 to -1 and is stored.
        game.run("click 278 141");
        assertEquals(-1, storedX("starquest:movable"));
        for (String cancel : List.of("click 448 180 right", "key escape")) {
            // The quest now at 270 is right-clicked; choosing Move clicks at 270 + 6 + 2 = 278,
            // which becomes the anchor.
            game.run("click 270 116 right");
            choose("Move Quest");
            // 406 - 278 = 128 px, two cells, so the registry shows -1 + 2 = 1 while moving, before
            // anything is stored.
            game.run("move 406 141");
            assertEquals(1, QuestRegistry.get(movable).x(), "follows the cursor");
            // A right-click elsewhere and Esc both cancel the move.
            game.run(cancel);
            assertEquals(-1, QuestRegistry.get(movable).x(), cancel + " puts it back");
        }
        // Neither cancelled move reached the file.
        assertEquals(-1, storedX("starquest:movable"));

        game.run("click 270 116 right");
        choose("Remove Quest");
        assertNull(QuestRegistry.get(movable));
        assertFalse(store("custom_quests.json").has("starquest:movable"));

        // test:a is not in the custom store until Save Layout writes the whole layout.
        assertFalse(store("custom_quests.json").has("test:a"));
        choose("Save Layout");
        JsonObject stored = store("custom_quests.json");
        // Every quest in the registry, test:a included, is now in the custom store.
        QuestRegistry.all().keySet().forEach(id -> assertTrue(stored.has(id.toString()), id::toString));
    }

    @Test
    void addQuestOpensTheEditorWhoseFieldsAndRowsAreSentAndEditKeepsTheId() throws IOException {
        openEditMode();
        // The new quest takes the cell under the right-click: 206 is x = -2, and the assertion
        // below shows row 244 is y = 1.
        game.run("click 206 244 right");
        choose("Add Quest");
        assertTrue(texts().contains("Create New Quest"));
        enter(200, 63, "Made");
        // The box at (200, 135) takes the id's path; "made" becomes starquest:made.
        enter(200, 135, "made");
        enter(275, 187, "4");
        // Objective 1 cycles collect -> submit -> kill and gets a bad amount; 2 gets a blank target;
        // 3 is added and removed again. Reward 1 is switched to XP.
        game.run("click 206 268", "click 132 207", "click 132 207");
        enter(275, 207, "zz");
        game.run("click 206 268");
        enter(200, 227, "");
        game.run("click 206 268", "click 299 247", "click 434 268", "click 360 207");
        enter(503, 207, "7");
        // The lists asserted below show that the bad amount "zz" fell back to 1 and that the row
        // with a blank target was left out.
        choose("Create");

        Identifier id = Identifier.parse("starquest:made");
        Quest made = QuestRegistry.get(id);
        // Position comes from the clicked cell and chapter from the open tab.
        assertEquals(List.of("Made", -2, 1, ONE), List.of(made.title(), made.x(), made.y(), made.chapter()));
        assertEquals(List.of(new CollectItemObjective(Identifier.parse("minecraft:apple"), 4),
            new KillEntityObjective(Identifier.parse("minecraft:zombie"), 1)), made.objectives());
        assertEquals(List.of(new ItemReward(Identifier.parse("minecraft:diamond"), 1), new ExperienceReward(7)), made.rewards());
        assertTrue(store("custom_quests.json").has("starquest:made"));
        // Hovering the quest's cell puts its title among the drawn text.
        game.run("move 206 244");
        assertTrue(texts().contains("Made"), "shown in the book");

        game.run("click 206 244 right");
        choose("Edit Quest");
        assertTrue(texts().containsAll(List.of("Edit Quest", "Made", "Kill", "minecraft:zombie", "XP", "7")));
        // Typing a new id while editing has no effect; the field still shows the original.
        enter(200, 135, "other");
        assertEquals("starquest:made", at(108, 131), "the id is fixed");
        // Clicking the title box without clearing it and typing appends, giving "MadeAgain".
        game.run("click 200 63", "type Again");
        int quests = QuestRegistry.all().size();
        choose("Save");
        assertEquals("MadeAgain", QuestRegistry.get(id).title());
        // Saving an edit replaces the quest under the same id instead of adding one.
        assertEquals(quests, QuestRegistry.all().size());
    }

    @Test
    void pickerOpensForEachFieldFiltersScrollsAndHandsThePickBackOrNothing() {
        // The quest picker shows 5 rows of 8: 36 more quests make it scroll.
        for (int i = 0; i < 36; i++) createQuest("filler_" + i, i, 0, Identifier.parse("test:zz"));
        int quests = QuestRegistry.all().size();
        openEditMode();
        game.run("click 206 52 right");
        choose("Add Quest");

        // The button at 525 62 opens the item picker for the icon field; the count below, of ids
        // containing "diam", shows the filter ignores case.
        game.run("click 525 62", "type DIAM", "move 200 130");
        long diam = BuiltInRegistries.ITEM.keySet().stream().filter(i -> i.toString().contains("diam")).count();
        assertTrue(texts().containsAll(List.of("Pick Item", diam + " results")));
        // The first result sits at (200, 130); moving there also draws the hover label.
        DrawnText label = frame().stream().filter(t -> t.x() == 200 && t.y() == 130).findFirst().orElseThrow();
        assertEquals("minecraft:diamond", label.text());
        assertNotEquals(0, label.color() >>> 24, "the hover label is visible");
        game.run("click 200 130");
        // The value is drawn 4 px right of the field's left edge, as at expects.
        assertEquals("minecraft:diamond", at(336, 59), "icon field");

        List<String> ids = QuestRegistry.all().keySet().stream().map(Identifier::toString).sorted().toList();
        game.run("click 525 86", "move 200 130");
        // Results are the registry's ids in sorted order, so the first cell shows ids.get(0).
        assertEquals(List.of("Pick Quest", ids.get(0)), List.of(at(178, 75), at(200, 130)));
        game.run("scroll 300 200 -1", "move 200 130");
        // Scrolling by one moves one row of 8, so the first cell now shows ids.get(8).
        assertEquals(ids.get(8), at(200, 130), "one row down");
        game.run("key escape");
        assertEquals("", at(336, 83), "Esc picks nothing");
        game.run("click 525 86", "click 10 10");
        assertEquals("", at(336, 83), "a click outside picks nothing");
        // Typing the full id leaves it first, where the click picks it.
        game.run("click 525 86", "type test:a", "click 200 130");
        assertEquals("test:a", at(336, 83), "prerequisite field");

        List<String> titles = new ArrayList<>();
        // Seven passes, one per objective type: each opens the row's target picker, records its
        // title and cycles the type with the click at 132 187.
        for (int i = 0; i < 7; i++) {
            game.run("click 251 187");
            titles.add(at(178, 75));
            // On the third pass, the kill type, an entity is actually picked to check that it
            // lands in the target field.
            if (i == 2) {
                game.run("move 200 130");
                String entity = at(200, 130);
                game.run("click 200 130");
                assertEquals(entity, at(166, 183), "objective target field");
            } else {
                game.run("key escape");
            }
            game.run("click 132 187");
        }
        assertEquals(List.of("Pick Item", "Pick Item", "Pick Entity", "Pick Block", "Pick Block", "Pick Biome",
            "Pick Dimension"), titles);
        // The reward row's picker opens for items.
        game.run("click 479 187");
        assertEquals("Pick Item", at(178, 75), "reward row");
        game.run("key escape");
        choose("Cancel");
        // Cancel drops the draft, so the count matches the one taken before the screen opened.
        assertEquals(quests, QuestRegistry.all().size());
    }

    @Test
    void chapterEditorSavesNameAndIconAndTheTabShowsThem() throws IOException {
        openEditMode();
        // A right-click on the chapter tab opens the chapter editor.
        game.run("click 10 15 right");
        assertTrue(texts().contains("Edit Chapter: test:one"));
        enter(300, 166, "Home");
        enter(300, 208, "minecraft:emerald");
        choose("Save");
        // Name and icon are stored under the chapter's id as display_name and icon.
        JsonObject saved = store("chapters.json").getAsJsonObject("test:one");
        assertEquals(List.of("Home", "minecraft:emerald"),
            List.of(saved.get("display_name").getAsString(), saved.get("icon").getAsString()));
        game.run("move 10 15");
        // Hovering the tab shows the custom name with an edit hint.
        assertTrue(texts().contains("Home (right-click to edit)"));
        assertEquals(Identifier.parse("minecraft:emerald"), ClientChapterData.get(ONE).icon(), "the tab's icon");

        // No name and the default icon: the entry is removed.
        game.run("click 10 15 right");
        assertTrue(texts().contains("Home"));
        enter(300, 166, "");
        // minecraft:book is the default icon here, so with an empty name nothing custom is left.
        enter(300, 208, "minecraft:book");
        choose("Save");
        assertFalse(store("chapters.json").has("test:one"));
        game.run("move 10 15");
        // The tab falls back to its own name, One.
        assertTrue(texts().contains("One (right-click to edit)"));
    }

    @Test
    void annotationEditorSavesTextAndImagesThatAreDrawnAndTheMenuEditsAndRemoves() throws IOException {
        BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // With a scan size of 0 every row reads the same four entries, so all 16 pixels are red.
        red.setRGB(0, 0, 4, 4, new int[] {0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000}, 0, 0);
        // Written under config/images, the folder from which the image annotations below are read
        // by file name.
        ImageIO.write(red, "png", Files.createDirectories(game.config("images")).resolve("pic.png").toFile());
        openEditMode();

        game.run("click 400 60 right");
        choose("Add Text");
        enter(300, 113, "Hello");
        // Color is entered as 8 hex digits, alpha first, and stored as the int 0xFF00FF00.
        enter(300, 145, "FF00FF00");
        choose("Save");
        assertEquals(0xFF00FF00, storedAnnotation("Hello").get("color").getAsInt());
        DrawnText hello = frame().stream().filter(t -> t.text().equals("Hello")).findFirst().orElseThrow();
        // The text is drawn at the right-clicked point in its own color.
        assertEquals(List.of(400, 60, 0xFF00FF00), List.of(hello.x(), hello.y(), hello.color()));

        game.run("click 140 250 right");
        choose("Add Image");
        // The click at 340 118 selects pic.png, as the stored content below shows.
        game.run("click 340 118");
        enter(160, 145, "32");
        enter(260, 145, "16");
        choose("Save");
        JsonObject image = storedAnnotation("pic.png");
        assertEquals(List.of("image", 32, 16), List.of(image.get("type").getAsString(),
            image.get("width").getAsInt(), image.get("height").getAsInt()));
        game.run("move 600 20");
        // The cursor moves away first; (150, 255) lies inside the 32 by 16 image placed at (140,
        // 250).
        assertEquals(0xFFFF0000, pixel(150, 255), "the image is drawn");

        game.run("click 540 250 right");
        choose("Add Image");
        enter(200, 113, "gone.png");
        choose("Save");
        // A name with no file behind it is drawn as a "missing:" label.
        assertTrue(texts().contains("missing: gone.png"));
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(red, "bmp", bmp);
        // Only the first 20 bytes of a BMP: a file that exists but fails to read.
        Files.write(game.config("images/cut.bmp"), Arrays.copyOf(bmp.toByteArray(), 20));
        game.run("click 560 60 right");
        choose("Add Image");
        enter(200, 113, "cut.bmp");
        choose("Save");
        assertTrue(texts().contains("missing: cut.bmp"), "a read error with no message");

        int stored = store("annotations.json").size();
        game.run("click 540 150 right");
        choose("Add Image");
        choose("Save");
        // The editor's title is still drawn, so it stayed open; Esc below closes it.
        assertTrue(texts().contains("Add Annotation"), "an image with no file name is not saved");
        assertEquals(stored, store("annotations.json").size());
        game.run("key escape");

        // (403, 63) lies on the "Hello" text drawn at (400, 60).
        game.run("click 403 63 right");
        assertEquals(List.of("Edit Annotation", "Move Annotation", "Remove Annotation"), menu(403, 63));
        choose("Edit Annotation");
        assertTrue(texts().containsAll(List.of("Edit Annotation", "Hello", "FF00FF00")));
        game.run("key escape", "click 403 63 right");
        choose("Move Annotation");
        // Move anchors at 403 + 6 + 2 = 411, and 475 is 64 px right, one cell; Hello was at (400 -
        // 334) / 64 = 1.03125, so x becomes 2.03125.
        game.run("click 475 88");
        assertEquals(2.03125f, storedAnnotation("Hello").get("x").getAsFloat(), "64 px right of (411, 88)");
        // The text now starts at 464, so a right-click at 467 hits it.
        game.run("click 467 63 right");
        choose("Remove Annotation");
        assertNull(storedAnnotation("Hello"));
        assertFalse(texts().contains("Hello"));
    }
}
