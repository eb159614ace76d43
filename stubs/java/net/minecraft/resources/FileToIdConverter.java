// Stand-in for Minecraft's net.minecraft.resources.FileToIdConverter (host game, not served): maps
// data/<ns>/<dir>/<path>.json files to the id <ns>:<path>.
package net.minecraft.resources;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

public final class FileToIdConverter {
    private static final String JSON = ".json";

    private final String directory;

    private FileToIdConverter(String directory) {
        this.directory = directory;
    }

    public static FileToIdConverter json(String directory) {
        return new FileToIdConverter(directory);
    }

    /** Every matching file of the datapacks, keyed by its file id (ns:dir/path.json). */
    public Map<Identifier, Path> listMatchingResources(ResourceManager resources) {
        // Gives file paths here; Minecraft's version gives Resource objects.
        return resources.listResources(directory, file -> file.getPath().endsWith(JSON));
    }

    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(),
            path.substring(directory.length() + 1, path.length() - JSON.length()));
    }
}
