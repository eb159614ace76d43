// Stand-in for NeoForge FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (not served): the client
// setup event on the mod bus (an event of the served bus).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {

    /** Single-threaded here: the work runs at once. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
