// Stand-in for Architectury's dev.architectury.event.EventResult (not served): a listener's verdict;
// pass lets the next listener and the game go on.
package dev.architectury.event;

/**
 * Only pass exists here; Architectury also offers results that stop further listeners, such as
 * interruptTrue.
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult();

    private EventResult() {}

    public static EventResult pass() {
        return PASS;
    }
}
