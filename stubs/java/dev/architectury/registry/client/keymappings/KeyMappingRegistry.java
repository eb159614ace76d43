// Stand-in for Architectury's dev.architectury.registry.client.keymappings.KeyMappingRegistry (not served):
// registers a key mapping with the game.
package dev.architectury.registry.client.keymappings;

import net.minecraft.client.KeyMapping;

public final class KeyMappingRegistry {
    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
