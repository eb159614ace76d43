// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (host game, not served): looks up a
// registry by its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {

    /** Throws IllegalStateException when no registry has that key. */
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    interface Frozen extends RegistryAccess {}
}
