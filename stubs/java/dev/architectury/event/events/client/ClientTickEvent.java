// Stand-in for Architectury's dev.architectury.event.events.client.ClientTickEvent (not served): listeners
// run after each client tick; the host invokes them with CLIENT_POST.invoker().tick(client).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.Minecraft;

public interface ClientTickEvent {
    Event<ClientTickEvent> CLIENT_POST = EventFactory.createLoop(ClientTickEvent.class);

    void tick(Minecraft client);
}
