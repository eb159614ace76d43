/*
 * Persists custom quests, keyed by Identifier, to a single JSON file under the platform config
 * folder, using a static map as the cache that callers read and change. Any public call first
 * makes sure the file has been read; each put, and each remove that finds its id, writes the full
 * map back out. When a read fails, loaded is cleared, so save skips writing and the next access
 * tries the file again. All public methods synchronize on the class, which also guards
 * ensureLoaded since it is only called from them.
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

/**
 * Persists custom quests to a single JSON file under the config folder,
 * shared across all worlds.
 */
public final class GlobalQuestStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One JSON object maps each identifier string to a quest encoded by Quest.CODEC.
     */
    private static final Codec<Map<Identifier, Quest>> CODEC =
        Codec.unboundedMap(Identifier.CODEC, Quest.CODEC);

    private static Path storePath;
    /**
     * Shared by every caller; all() hands out immutable snapshots, never this map.
     */
    private static final Map<Identifier, Quest> CACHE = new HashMap<>();
    private static boolean loaded = false;

    private GlobalQuestStore() {}

    /**
     * Builds <config>/starquest/custom_quests.json the first time it is needed and reuses it
     * afterwards.
     */
    private static synchronized Path getStorePath() {
        if (storePath == null) {
            storePath = Platform.getConfigFolder()
                .resolve("starquest")
                .resolve("custom_quests.json");
        }
        return storePath;
    }

    /**
     * Flags the cache loaded first, so a missing file leaves it empty and avoids retrying on every
     * access. An unreadable or malformed file leaves it unloaded: the next access reads it again,
     * and save() does not write over it.
     */
    public static synchronized void load() {
        Path p = getStorePath();
        // Emptying the cache before reading keeps a reload from carrying over quests the file no
        // longer holds.
        CACHE.clear();
        loaded = true;
        if (!Files.exists(p)) {
            StarquestCommon.LOGGER.info("No global quest store yet ({}); starting empty.", p);
            return;
        }
        try (Reader r = Files.newBufferedReader(p)) {
            JsonObject object = GsonHelper.parse(r);
            // Errors are logged, and any partially decoded map is still merged, with loaded left
            // true.
            CODEC.parse(JsonOps.INSTANCE, object)
                .resultOrPartial(err -> StarquestCommon.LOGGER.error("Failed to parse global quest store: {}", err))
                .ifPresent(m -> CACHE.putAll(m));
            StarquestCommon.LOGGER.info("Loaded {} global custom quest(s) from {}", CACHE.size(), p);
        } catch (IOException | JsonParseException e) {
            loaded = false;
            StarquestCommon.LOGGER.error("Failed to read global quest store at {}", p, e);
        }
    }

    private static void ensureLoaded() {
        if (!loaded) load();
    }

    public static synchronized void save() {
        // A file that could not be read is kept as it is.
        if (!loaded) return;
        Path p = getStorePath();
        try {
            Files.createDirectories(p.getParent());
            JsonElement json = CODEC.encodeStart(JsonOps.INSTANCE, CACHE)
                .resultOrPartial(err -> StarquestCommon.LOGGER.error("Failed to encode global quest store: {}", err))
                .orElse(null);
            // Nothing is written when the codec yields neither a result nor a partial one.
            if (json == null) return;
            // The writer truncates the previous contents, so the file always holds exactly the
            // current cache.
            try (Writer w = Files.newBufferedWriter(p)) {
                GSON.toJson(json, w);
            }
        } catch (IOException e) {
            StarquestCommon.LOGGER.error("Failed to write global quest store at {}", p, e);
        }
    }

    public static synchronized Map<Identifier, Quest> all() {
        ensureLoaded();
        // A snapshot: later puts or removes do not show up in the returned map.
        return Map.copyOf(CACHE);
    }

    public static synchronized Quest get(Identifier id) {
        ensureLoaded();
        // null means no quest with that id is stored.
        return CACHE.get(id);
    }

    public static synchronized void put(Identifier id, Quest quest) {
        ensureLoaded();
        CACHE.put(id, quest);
        // Saving on each change keeps the file in step, at the cost of rewriting the full store
        // every time.
        save();
    }

    public static synchronized void remove(Identifier id) {
        ensureLoaded();
        // Skipping save on a miss avoids a needless rewrite.
        if (CACHE.remove(id) != null) save();
    }

    public static synchronized void reload() {
        // Clearing the flag first lets a failed read leave the store unloaded, so save cannot
        // write over the file.
        loaded = false;
        load();
    }
}
