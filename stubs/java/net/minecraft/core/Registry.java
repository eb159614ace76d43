// Stand-in for Minecraft's net.minecraft.core.Registry (host game, not served): ids mapped to values,
// in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> idByValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * A repeated id silently replaces the earlier entry, while the game's registries throw on a
     * duplicate key.
     */
    public void register(Identifier id, T value) {
        byId.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        idByValue.put(value, id);
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<T> getOptional(Identifier id) {
        return get(id).map(Holder.Reference::value);
    }

    /** Null for a value that is not registered here. */
    public Identifier getKey(T value) {
        return idByValue.get(value);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Stream<ResourceKey<T>> listElementIds() {
        return byId.values().stream().map(Holder.Reference::key);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }
}
