// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (host game, not served): one line of
// text made by Font.split, with its formatting codes and whether it is bold.
package net.minecraft.util;

/**
 * A record here; Minecraft's is an interface fed to a character sink.
 */
public record FormattedCharSequence(String text, boolean bold) {
}
