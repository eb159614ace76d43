// Stand-in for Minecraft's net.minecraft.network.chat.Component (host game, not served): literal or
// translated text with siblings and a style.
package net.minecraft.network.chat;

public interface Component {

    /** The own text followed by every sibling's; section-sign formatting codes are kept. */
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    /** Resolved from the assets/<ns>/lang/en_us.json files on the class path; unknown keys show as the key. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }
}
