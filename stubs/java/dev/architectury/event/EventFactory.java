// Stand-in for Architectury's dev.architectury.event.EventFactory (not served): events whose invoker is
// a proxy of the listener interface calling every registered listener in order.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class EventFactory {
    private EventFactory() {}

    /** Calls every listener. */
    public static <T> Event<T> createLoop(Class<T> type) {
        return create(type, false);
    }

    /** Calls listeners until one returns a result other than pass, and returns that result (else pass). */
    public static <T> Event<T> createEventResult(Class<T> type) {
        return create(type, true);
    }

    private static <T> Event<T> create(Class<T> type, boolean untilResult) {
        List<T> listeners = new ArrayList<>();
        T invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            for (T listener : List.copyOf(listeners)) {
                Object result;
                try {
                    result = method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (untilResult && result != EventResult.pass()) return result;
            }
            return untilResult ? EventResult.pass() : null;
        }));
        return new Event<>(listeners, invoker);
    }
}
