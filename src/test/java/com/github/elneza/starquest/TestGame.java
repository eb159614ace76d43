/*
 * Builds a game folder for integration tests. It writes QUESTS as datapack files under
 * pack/data/test/quests and writes any given config files under game/config/starquest. Then it
 * starts ExampleHost on the game folder with that pack, and keeps everything the host prints in
 * memory. Tests drive the game with run, which feeds command lines and returns only what that call
 * printed. count reads the player's inventory, and config locates a store file.
 */
package com.github.elneza.starquest;

import com.github.elneza.starquest.example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Starts the mod through the example host on a fresh game folder with the test datapack. */
public final class TestGame {
    /** Test quests, by file under data/test/quests/. */
    public static final Map<String, String> QUESTS = Map.of(
        "a.json", """
            {"title": "Apples", "x": 0, "y": 0, "chapter": "test:one", "icon": "minecraft:apple",
             "objectives": [{"type": "collect_item", "item": "minecraft:apple", "amount": 3}],
             "rewards": [{"type": "item", "item": "minecraft:diamond", "count": 2}, {"type": "experience", "amount": 10}]}""",
        "b.json", """
            {"title": "Builder", "x": 2, "y": 0, "chapter": "test:one", "requires": ["test:a"],
             "objectives": [{"type": "break_block", "block": "minecraft:stone", "amount": 2},
                            {"type": "place_block", "block": "minecraft:cobblestone", "amount": 1},
                            {"type": "kill_entity", "entity_type": "minecraft:zombie", "amount": 1},
                            {"type": "submit_item", "item": "minecraft:iron_ingot", "amount": 2}],
             "rewards": [{"type": "experience", "amount": 50}]}""",
        "r.json", """
            {"title": "Digger", "x": 0, "y": 2, "chapter": "test:one", "repeatable": true,
             "objectives": [{"type": "break_block", "block": "minecraft:dirt", "amount": 1}],
             "rewards": [{"type": "experience", "amount": 5}]}""",
        "h.json", """
            {"title": "Secret", "x": 2, "y": 2, "chapter": "test:one", "hidden": true, "requires": ["test:a"],
             "objectives": [{"type": "place_block", "block": "minecraft:dirt", "amount": 1}]}""",
        "e.json", """
            {"title": "Explorer", "x": 0, "y": 0, "chapter": "test:two",
             "objectives": [{"type": "visit_biome", "biome": "minecraft:desert"},
                            {"type": "tame_dragon", "amount": 1},
                            {"type": "dimension", "dimension": "minecraft:the_nether"}]}""",
        "dup.json", """
            {"title": "From the datapack", "x": 4, "y": 4, "chapter": "test:two"}""");

    /**
     * The root temp folder, which holds both pack and game.
     */
    public final Path dir;
    public final ExampleHost host;
    /**
     * Receives everything the host prints. run clears it before each call, so output does not pile
     * up.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private TestGame(Path dir, Map<String, String> configFiles) throws IOException {
        this.dir = dir;
        Path quests = Files.createDirectories(dir.resolve("pack/data/test/quests"));
        // All files are written before ExampleHost.start, which is the last step, so they exist
        // when the host is handed these folders.
        for (Map.Entry<String, String> e : QUESTS.entrySet()) Files.writeString(quests.resolve(e.getKey()), e.getValue());
        Path config = Files.createDirectories(dir.resolve("game/config/starquest"));
        // Maps file names to contents, such as custom_quests.json, so a test can seed the stores
        // before the host starts. An empty map writes nothing.
        for (Map.Entry<String, String> e : configFiles.entrySet()) Files.writeString(config.resolve(e.getKey()), e.getValue());
        // Autoflush sends each print straight to out. UTF-8 here matches the decoding in run.
        host = ExampleHost.start(dir.resolve("game"), new PrintStream(out, true, StandardCharsets.UTF_8), dir.resolve("pack"));
    }

    /** Once per test class (one JVM each): the mod keeps static state. */
    public static TestGame start(Path dir, Map<String, String> configFiles) throws IOException {
        return new TestGame(dir, configFiles);
    }

    public static TestGame start(Path dir) throws IOException {
        // The same as start with no config files.
        return start(dir, Map.of());
    }

    /** Runs host commands, one a line, and returns what they printed. */
    public String run(String... lines) {
        // Clearing first means the result holds only what these lines printed.
        out.reset();
        for (String line : lines) host.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** How many of the item the player holds. */
    public int count(String item) {
        Inventory inventory = host.player().getInventory();
        int total = 0;
        // Sums, over every slot, the stacks whose registry id string equals item. For example,
        // "minecraft:diamond" with stacks of 1 and 2 gives 3. Empty slots add nothing unless their
        // item's id matches.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(item)) total += stack.getCount();
        }
        return total;
    }

    public Path config(String file) {
        // The same folder the constructor writes config files to, so tests can read back what the
        // mod saved.
        return dir.resolve("game/config/starquest").resolve(file);
    }
}
