// Stand-in for Minecraft's net.minecraft.network.chat.Style (host game, not served): only boldness.
package net.minecraft.network.chat;

/**
 * Only boldness is kept here; Minecraft's Style also carries colour, font and events.
 */
public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Boolean bold;

    private Style(Boolean bold) {
        this.bold = bold;
    }

    public Style withBold(Boolean bold) {
        return new Style(bold);
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }
}
