/*
 * Turns image files in a config subfolder into registered GUI textures, loading each filename
 * lazily on its first request. Successful loads are memoized in LOADED and each rejection reason
 * in FAILED, so a bad name is not retried until clear() releases the textures and empties both
 * maps. listFiles supplies the picker with names from the same folder, and toNativeImage converts
 * decoded pixels into the texture format.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.StarquestCommon;
import com.mojang.blaze3d.platform.NativeImage;

import dev.architectury.platform.Platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

/**
 * Loads image files from {@code <config>/starquest/images/} and registers them as dynamic GUI textures.
 */
public final class ClientImageCache {
    /**
     * Resolved once, when the class loads, from the platform config folder.
     */
    private static final Path IMAGE_DIR = Platform.getConfigFolder()
            .resolve(StarquestCommon.MOD_ID)
            .resolve("images");

    /**
     * Filename to registered texture id; concurrent maps allow lookups from several threads
     * without extra locking.
     */
    private static final Map<String, Identifier> LOADED = new ConcurrentHashMap<>();
    /**
     * Filename to failure reason; the mere presence of a key suppresses further load attempts.
     */
    private static final Map<String, String> FAILED = new ConcurrentHashMap<>();

    private ClientImageCache() {}

    /**
     * Creates the folder on every call so it exists for listing and loading; creation errors are
     * swallowed and the path is returned anyway.
     */
    public static Path imageDir() {
        try {
            Files.createDirectories(IMAGE_DIR);
        } catch (IOException ignored) {
        }
        return IMAGE_DIR;
    }

    /** Returns a registered texture id for the given filename, loading on first access. Null if missing/invalid. */
    public static Identifier get(final String filename) {
        // Null or blank names return null without being recorded in FAILED.
        if (filename == null || filename.isBlank()) return null;
        Identifier cached = LOADED.get(filename);
        if (cached != null) return cached;
        if (FAILED.containsKey(filename)) return null;

        // Normalizing before the prefix check resolves ".." segments, so a name like ../x.png
        // lands outside the folder and is refused.
        Path file = imageDir().resolve(filename).normalize();
        if (!file.startsWith(imageDir())) {
            FAILED.put(filename, "outside image dir");
            return null;
        }
        // Both absent paths and directories are recorded as missing.
        if (!Files.isRegularFile(file)) {
            FAILED.put(filename, "missing");
            return null;
        }
        try {
            BufferedImage src = ImageIO.read(file.toFile());
            // ImageIO.read returns null when no installed reader recognizes the format.
            if (src == null) {
                FAILED.put(filename, "unsupported format");
                return null;
            }
            NativeImage nativeImage = toNativeImage(src);
            // The texture path is built from the filename's hash in hex, e.g. a hash of 255 gives
            // dynamic/anno_ff.
            Identifier id = Identifier.fromNamespaceAndPath(
                    StarquestCommon.MOD_ID,
                    "dynamic/anno_" + Integer.toHexString(filename.hashCode())
            );
            // The texture is uploaded and then registered under the id, and the id is cached so
            // later calls skip all of this.
            DynamicTexture texture = new DynamicTexture(() -> filename, nativeImage);
            texture.upload();
            Minecraft.getInstance().getTextureManager().register(id, texture);
            LOADED.put(filename, id);
            return id;
        } catch (IOException e) {
            // The map takes no null, and some read errors have no message.
            FAILED.put(filename, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /** Returns image file names in the dir (used by the annotation editor picker). */
    public static java.util.List<String> listFiles() {
        // Returns an empty list if the folder is missing or listing fails; files are chosen by
        // extension only, not by content.
        java.util.List<String> out = new java.util.ArrayList<>();
        Path dir = imageDir();
        if (!Files.isDirectory(dir)) return out;
        // try-with-resources closes the directory stream even when listing fails.
        try (java.util.stream.Stream<Path> stream = Files.list(dir)) {
            // Sorting ignores case, so b.png comes after A.png.
            stream.filter(Files::isRegularFile)
                    .map(p -> p.getFileName().toString())
                    .filter(ClientImageCache::looksLikeImage)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(out::add);
        } catch (IOException ignored) {
        }
        return out;
    }

    /**
     * Lowercasing first lets .PNG and .Png match as well.
     */
    private static boolean looksLikeImage(final String name) {
        String l = name.toLowerCase();
        return l.endsWith(".png") || l.endsWith(".jpg") || l.endsWith(".jpeg")
                || l.endsWith(".bmp") || l.endsWith(".gif");
    }

    /** Drops texture registrations so file updates reload. */
    public static void clear() {
        // Each registered texture is released before the maps are emptied. Clearing FAILED too
        // lets files that were missing or broken be tried again.
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (Identifier id : LOADED.values()) tm.release(id);
        LOADED.clear();
        FAILED.clear();
    }

    /**
     * Copies each pixel from the decoded image into a new RGBA NativeImage of the same size.
     */
    private static NativeImage toNativeImage(final BufferedImage src) {
        int w = src.getWidth();
        int h = src.getHeight();
        NativeImage out = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = src.getRGB(x, y);
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >>  8) & 0xFF;
                int b = (argb      ) & 0xFF;
                // setPixelABGR expects red in the low byte, so red and blue swap places: ARGB
                // 0xFF112233 is stored as 0xFF332211.
                out.setPixelABGR(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
        return out;
    }
}
