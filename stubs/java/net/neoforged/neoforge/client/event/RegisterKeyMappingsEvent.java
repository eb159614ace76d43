// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent (not served): the mod
// bus event (an event of the served bus) in which key mappings are registered with the game.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;

import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {

    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
