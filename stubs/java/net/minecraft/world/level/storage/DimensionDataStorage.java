// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (host game, not
// served): a level's saved data, read as JSON on first use and written back when dirty.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) loaded.computeIfAbsent(type, t -> read(type));
    }

    /** Writes every dirty entry and marks it clean. */
    public void save() {
        loaded.forEach(this::write);
    }

    private Path file(SavedDataType<?> type) {
        // Files are JSON at <folder>/<namespace>/<path>.json, where the game keeps compressed NBT
        // .dat files.
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.exists(file)) return type.constructor().get();
        try (Reader reader = Files.newBufferedReader(file)) {
            // No data fixing runs here because dataFixType is ignored, whereas the game upgrades
            // old data before decoding it.
            return type.codec().parse(JsonOps.INSTANCE, JsonParser.parseReader(reader))
                .resultOrPartial(error -> LOGGER.error("Bad saved data in {}: {}", file, error))
                .orElseGet(type.constructor());
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Could not read saved data {}", file, e);
            return type.constructor().get();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        if (!data.isDirty()) return;
        Path file = file(type);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create()
                .toJson(type.codec().encodeStart(JsonOps.INSTANCE, (T) data).getOrThrow()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data.setDirty(false);
    }
}
