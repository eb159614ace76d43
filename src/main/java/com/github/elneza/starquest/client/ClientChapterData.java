/*
 * Holds the client's chapter map as an immutable snapshot in an atomic reference, replaced whole
 * on each set. Lookups of unknown ids fall back to Chapter.EMPTY rather than null.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.quest.Chapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.Identifier;

public final class ClientChapterData {
    private static final AtomicReference<Map<Identifier, Chapter>> DATA = new AtomicReference<>(Map.of());

    private ClientChapterData() {}

    public static void set(final Map<Identifier, Chapter> chapters) {
        // Copying keeps later changes to the caller's map out of the cache.
        DATA.set(Map.copyOf(chapters));
    }

    public static Chapter get(final Identifier id) {
        return DATA.get().getOrDefault(id, Chapter.EMPTY);
    }

    public static Map<Identifier, Chapter> all() {
        return DATA.get();
    }
}
