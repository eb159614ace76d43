// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener (host
// game, not served): decodes every matching datapack JSON file with a codec and hands the results to
// apply; a file that cannot be read or decoded is logged and skipped.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener<T> implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Codec<T> codec;
    private final FileToIdConverter converter;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter converter) {
        this.codec = codec;
        this.converter = converter;
    }

    @Override
    public void reload(ResourceManager resources) {
        Map<Identifier, T> values = new HashMap<>();
        // Reads and applies in one call here; Minecraft parses in a background step and applies
        // later.
        converter.listMatchingResources(resources).forEach((file, path) -> {
            Identifier id = converter.fileToId(file);
            try (Reader reader = Files.newBufferedReader(path)) {
                DataResult<T> result = codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader));
                result.result().ifPresentOrElse(value -> values.put(id, value), () -> LOGGER.error(
                    "Couldn't parse data file '{}' from '{}': {}", id, path, result.errorMessage().orElse("")));
            } catch (IOException | JsonParseException e) {
                LOGGER.error("Couldn't read data file '{}' from '{}': {}", id, path, e.toString());
            }
        });
        apply(values, resources, new ProfilerFiller() {});
    }

    protected abstract void apply(Map<Identifier, T> values, ResourceManager resources, ProfilerFiller profiler);
}
