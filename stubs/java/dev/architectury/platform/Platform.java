// Stand-in for Architectury's dev.architectury.platform.Platform (not served): the game folder, set by
// the host, and its config folder.
package dev.architectury.platform;

import java.nio.file.Path;

public final class Platform {
    private static Path gameFolder;

    private Platform() {}

    public static void setGameFolder(Path folder) {
        gameFolder = folder;
    }

    public static Path getGameFolder() {
        // Throws until setGameFolder is called; Architectury takes the folder from the loader
        // instead.
        if (gameFolder == null) throw new IllegalStateException("Game folder not set");
        return gameFolder;
    }

    public static Path getConfigFolder() {
        return getGameFolder().resolve("config");
    }
}
