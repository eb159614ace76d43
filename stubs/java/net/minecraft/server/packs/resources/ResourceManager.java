// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (host game, not
// served): the files of the world's datapack folders, <datapacks>/<pack>/data/<ns>/...
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceManager.class);

    private final Path datapacks;

    public ResourceManager(Path datapacks) {
        this.datapacks = datapacks;
    }

    /**
     * Files under data/<ns>/<directory>/ keyed <ns>:<directory>/<file path>, for ids the filter
     * accepts. Packs are read in name order; a later pack's file replaces an earlier one's.
     */
    public Map<Identifier, Path> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Path> found = new TreeMap<>();
        // Pack order and content differ from the game, which layers packs by the world's selected
        // pack list and includes vanilla and mod data. Map values are plain Paths rather than
        // Resource objects.
        for (Path pack : folders(datapacks)) {
            for (Path namespace : folders(pack.resolve("data"))) {
                Path root = namespace.resolve(directory);
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile).sorted().forEach(file -> {
                        String path = namespace.relativize(file).toString().replace(File.separatorChar, '/');
                        Identifier id = Identifier.tryParse(namespace.getFileName() + ":" + path);
                        if (id == null) LOGGER.warn("Skipping {}: not a valid resource id", file);
                        else if (filter.test(id)) found.put(id, file);
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return found;
    }

    private static List<Path> folders(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
