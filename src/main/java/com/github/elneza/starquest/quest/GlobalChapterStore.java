package com.github.elneza.starquest.quest;

import com.github.elneza.starquest.StarquestCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.GsonHelper;

/**
 * Shared (cross-world) store for chapter display-name/icon overrides, kept in
 * a single JSON file under the config folder.
 */
public final class GlobalChapterStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Codec<Map<Identifier, Chapter>> CODEC =
        Codec.unboundedMap(Identifier.CODEC, Chapter.CODEC);

    private static Path storePath;
    private static final Map<Identifier, Chapter> CACHE = new HashMap<>();
    private static boolean loaded = false;

    private GlobalChapterStore() {}

    private static synchronized Path getStorePath() {
        if (storePath == null) {
            storePath = Platform.getConfigFolder()
                .resolve("starquest")
                .resolve("chapters.json");
        }
        return storePath;
    }

    /**
     * Sets loaded before reading, so a missing file yields an empty cache that stays in use until
     * reload is called. An unreadable or malformed file leaves it unloaded: the next access reads
     * it again, and save() does not write over it.
     */
    public static synchronized void load() {
        Path p = getStorePath();
        CACHE.clear();
        loaded = true;
        if (!Files.exists(p)) {
            StarquestCommon.LOGGER.info("No chapter store yet ({}); starting empty.", p);
            return;
        }
        try (Reader r = Files.newBufferedReader(p)) {
            JsonObject object = GsonHelper.parse(r);
            // Keeps whatever entries decode, logging the rest, so one bad chapter does not drop
            // the whole file.
            CODEC.parse(JsonOps.INSTANCE, object)
                .resultOrPartial(err -> StarquestCommon.LOGGER.error("Failed to parse chapter store: {}", err))
                .ifPresent(CACHE::putAll);
            StarquestCommon.LOGGER.info("Loaded {} custom chapter(s) from {}", CACHE.size(), p);
        } catch (IOException | JsonParseException e) {
            loaded = false;
            StarquestCommon.LOGGER.error("Failed to read chapter store at {}", p, e);
        }
    }

    /**
     * Unsynchronized on purpose: only reached from synchronized methods holding the class lock.
     */
    private static void ensureLoaded() {
        if (!loaded) load();
    }

    /**
     * Discards any current in-memory state and re-reads the store from disk.
     */
    public static synchronized void reload() {
        loaded = false;
        load();
    }

    /**
     * Skips the write when encoding fails, leaving the existing file untouched.
     */
    public static synchronized void save() {
        // A file that could not be read is kept as it is.
        if (!loaded) return;
        Path p = getStorePath();
        try {
            Files.createDirectories(p.getParent());
            JsonElement json = CODEC.encodeStart(JsonOps.INSTANCE, CACHE)
                .resultOrPartial(err -> StarquestCommon.LOGGER.error("Failed to encode chapter store: {}", err))
                .orElse(null);
            if (json == null) return;
            // Overwrites in place; a failed write can leave a truncated file behind.
            try (Writer w = Files.newBufferedWriter(p)) {
                GSON.toJson(json, w);
            }
        } catch (IOException e) {
            StarquestCommon.LOGGER.error("Failed to write chapter store at {}", p, e);
        }
    }

    public static synchronized Map<Identifier, Chapter> all() {
        ensureLoaded();
        // Immutable snapshot taken under the lock.
        return Map.copyOf(CACHE);
    }

    public static synchronized Chapter get(Identifier id) {
        ensureLoaded();
        // Falls back to Chapter.EMPTY, so unknown ids read as having no custom name and the
        // default icon.
        return CACHE.getOrDefault(id, Chapter.EMPTY);
    }

    /**
     * Saves the full map on every change.
     */
    public static synchronized void put(Identifier id, Chapter chapter) {
        ensureLoaded();
        CACHE.put(id, chapter);
        save();
    }

    public static synchronized void remove(Identifier id) {
        ensureLoaded();
        // Avoids rewriting the file when the id was absent.
        if (CACHE.remove(id) != null) save();
    }
}
