/*
 * Keeps annotations, keyed by Identifier, in one pretty-printed JSON file under the platform
 * config folder, with a static in-memory map as the working copy. Each public accessor loads the
 * file lazily on first use, and put and remove change the map and then rewrite the whole file. The
 * loaded flag links load and save: a read failure clears it, and save then refuses to overwrite
 * the unread file. Every public method synchronizes on the class, so the map, flag and path share
 * one lock.
 */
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

public final class GlobalAnnotationStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Encodes the whole map as one JSON object whose keys are the identifiers in string form.
     */
    private static final Codec<Map<Identifier, Annotation>> CODEC =
        Codec.unboundedMap(Identifier.CODEC, Annotation.CODEC);

    private static Path storePath;
    /**
     * Reaches callers only through unmodifiable copies from all(), so nothing outside the lock can
     * change it.
     */
    private static final Map<Identifier, Annotation> CACHE = new HashMap<>();
    private static boolean loaded = false;

    private GlobalAnnotationStore() {}

    /**
     * Resolved once on first use, and cached, rather than when the class loads.
     */
    private static synchronized Path getStorePath() {
        if (storePath == null) {
            storePath = Platform.getConfigFolder()
                .resolve("starquest")
                .resolve("annotations.json");
        }
        return storePath;
    }

    /**
     * Marks the cache loaded before reading, so a missing file leaves an empty cache that is not
     * re-read until reload is called. An unreadable or malformed file leaves it unloaded: the next
     * access reads it again, and save() does not write over it.
     */
    public static synchronized void load() {
        Path p = getStorePath();
        // Clearing first means a reload never keeps entries that were removed from the file.
        CACHE.clear();
        loaded = true;
        if (!Files.exists(p)) {
            StarquestCommon.LOGGER.info("No annotation store yet ({}); starting empty.", p);
            return;
        }
        try (Reader r = Files.newBufferedReader(p)) {
            JsonObject object = GsonHelper.parse(r);
            // resultOrPartial logs codec errors and keeps any partial result; loaded stays true
            // here, so whatever was decoded is what a later save writes back.
            CODEC.parse(JsonOps.INSTANCE, object)
                .resultOrPartial(err -> StarquestCommon.LOGGER.error("Failed to parse annotation store: {}", err))
                .ifPresent(CACHE::putAll);
            StarquestCommon.LOGGER.info("Loaded {} annotation(s) from {}", CACHE.size(), p);
        } catch (IOException | JsonParseException e) {
            loaded = false;
            StarquestCommon.LOGGER.error("Failed to read annotation store at {}", p, e);
        }
    }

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

    public static synchronized void save() {
        // A file that could not be read is kept as it is.
        if (!loaded) return;
        Path p = getStorePath();
        try {
            Files.createDirectories(p.getParent());
            JsonElement json = CODEC.encodeStart(JsonOps.INSTANCE, CACHE)
                .resultOrPartial(err -> StarquestCommon.LOGGER.error("Failed to encode annotation store: {}", err))
                .orElse(null);
            // An encoding failure with no partial result leaves the existing file untouched.
            if (json == null) return;
            // Opening with default options truncates the old file, so each save replaces it
            // entirely.
            try (Writer w = Files.newBufferedWriter(p)) {
                GSON.toJson(json, w);
            }
        } catch (IOException e) {
            StarquestCommon.LOGGER.error("Failed to write annotation store at {}", p, e);
        }
    }

    public static synchronized Map<Identifier, Annotation> all() {
        ensureLoaded();
        return Map.copyOf(CACHE);
    }

    public static synchronized Annotation get(Identifier id) {
        ensureLoaded();
        // Returns null for an unknown id, unlike GlobalChapterStore.get, which falls back to
        // Chapter.EMPTY.
        return CACHE.get(id);
    }

    public static synchronized void put(Identifier id, Annotation annotation) {
        ensureLoaded();
        CACHE.put(id, annotation);
        save();
    }

    public static synchronized void remove(Identifier id) {
        ensureLoaded();
        // A removal rewrites the file only when it actually dropped an entry, so unknown ids cost
        // no disk write.
        if (CACHE.remove(id) != null) save();
    }
}
