// Stand-in for Architectury's dev.architectury.event.Event (not served): listeners of one kind and an
// invoker that calls them.
package dev.architectury.event;

import java.util.List;

public final class Event<T> {
    private final List<T> listeners;
    private final T invoker;

    Event(List<T> listeners, T invoker) {
        this.listeners = listeners;
        this.invoker = invoker;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
