// Stand-in for Minecraft's net.minecraft.client.gui.Font (host game, not served): measures and wraps text
// with a fixed advance per character; '§x' formatting codes take no width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else w += ADVANCE;
        }
        return w;
    }

    /** Word-wraps the text to lines no wider than maxWidth (a longer word is cut); '\n' starts a new line. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        // Widths ignore bold here; in the game each bold glyph is one pixel wider.
        boolean bold = text.getStyle().isBold();
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(new FormattedCharSequence(line, bold));
                line = word;
                while (width(line) > maxWidth) {
                    int cut = fitting(line, maxWidth);
                    lines.add(new FormattedCharSequence(line.substring(0, cut), bold));
                    line = line.substring(cut);
                }
            }
            lines.add(new FormattedCharSequence(line, bold));
        }
        return lines;
    }

    /** Text without its formatting codes. */
    static String strip(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else out.append(text.charAt(i));
        }
        return out.toString();
    }

    /** How many leading chars fit in maxWidth (at least one, never between '§' and its code). */
    private static int fitting(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
                continue;
            }
            w += ADVANCE;
            if (w > maxWidth) return Math.max(i, 1);
        }
        return text.length();
    }
}
