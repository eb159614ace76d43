// Stand-in for Architectury's dev.architectury.registry.ReloadListenerRegistry (not served): the reload
// listeners the server runs on every datapack (re)load.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ReloadListenerRegistry {
    private static final Map<PackType, List<PreparableReloadListener>> LISTENERS = new EnumMap<>(PackType.class);

    private ReloadListenerRegistry() {}

    public static void register(PackType type, PreparableReloadListener listener, Identifier id) {
        // The id is ignored here; Architectury passes it to the loader to identify the listener.
        LISTENERS.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    /** The listeners of that pack type, in registration order. */
    public static List<PreparableReloadListener> listeners(PackType type) {
        return LISTENERS.getOrDefault(type, List.of());
    }
}
