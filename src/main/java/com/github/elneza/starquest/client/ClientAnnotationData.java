/*
 * Keeps the client's current annotation map as an immutable snapshot in an atomic reference,
 * replaced whole on each set. Readers get either the whole snapshot or a per-chapter filtered copy
 * of it.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.quest.Annotation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.Identifier;

/** Client-side cache of all annotations. */
public final class ClientAnnotationData {
    /**
     * Starts as an empty map, so reads before the first set return empty rather than null.
     */
    private static final AtomicReference<Map<Identifier, Annotation>> DATA = new AtomicReference<>(Map.of());

    private ClientAnnotationData() {}

    public static void set(final Map<Identifier, Annotation> data) {
        // Map.copyOf snapshots the caller's map, so its later changes do not leak in; it throws on
        // null keys or values.
        DATA.set(Map.copyOf(data));
    }

    public static Map<Identifier, Annotation> all() {
        return DATA.get();
    }

    /**
     * Linear scan that returns a new mutable map in snapshot order, empty when nothing matches.
     * Objects.equals lets a null chapter match annotations whose chapter is null.
     */
    public static Map<Identifier, Annotation> forChapter(final Identifier chapter) {
        Map<Identifier, Annotation> out = new LinkedHashMap<>();
        for (var e : DATA.get().entrySet()) {
            if (Objects.equals(e.getValue().chapter(), chapter)) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }
}
