// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor (host game, not served): draws one
// frame of the GUI onto an image with java.awt (fills, text, item placeholders, registered textures, clipping)
// and records every text drawn.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /** A text drawn at (x, y), without formatting codes, in its ARGB colour (alpha 0 means it is not visible). */
    public record DrawnText(int x, int y, String text, int color) {
    }

    private static final String CODES = "0123456789abcdef";
    private static final int[] PALETTE = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    private static final java.awt.Font PLAIN = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private static final java.awt.Font BOLD = PLAIN.deriveFont(java.awt.Font.BOLD);

    private final BufferedImage image;
    private final Graphics2D g;
    private final TextureManager textures;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnText> drawnText = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height, TextureManager textures) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        this.textures = textures;
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
    }

    public BufferedImage image() {
        return image;
    }

    public List<DrawnText> drawnText() {
        return drawnText;
    }

    /** Blends an ARGB rectangle over the frame; corners may come in any order. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** Clips later drawing to the rectangle (within any clip already set) until disableScissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Rectangle clip = new Rectangle(x0, y0, x1 - x0, y1 - y0);
        if (!scissors.isEmpty()) clip = clip.intersection(scissors.peek());
        scissors.push(clip);
        g.setClip(clip);
    }

    public void disableScissor() {
        // With no clip set this throws NoSuchElementException; the game throws
        // IllegalStateException instead.
        scissors.pop();
        g.setClip(scissors.peek());
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        draw(text, x, y, color, shadow, false);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        draw(text.getString(), x, y, color, shadow, text.getStyle().isBold());
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        draw(text.text(), x, y, color, shadow, text.bold());
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text.getString()) / 2, y, color, true);
    }

    /** Item art is missing: a blank 16x16 placeholder (nothing for an empty stack). */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x, y, x + 16, y + 16, 0xFF555555);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF9A9A9A);
    }

    /** Draws the part (u0..u1, v0..v1 in 0..1) of a registered texture scaled into the rectangle; unknown: nothing. */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        DynamicTexture registered = textures.getTexture(texture);
        BufferedImage pixels = registered == null ? null : registered.uploaded();
        if (pixels == null) return;
        int w = pixels.getWidth();
        int h = pixels.getHeight();
        g.drawImage(pixels, x0, y0, x1, y1, Math.round(u0 * w), Math.round(v0 * h), Math.round(u1 * w),
                Math.round(v1 * h), null);
    }

    private void draw(String text, int x, int y, int color, boolean shadow, boolean bold) {
        drawnText.add(new DrawnText(x, y, Font.strip(text), color));
        // As in the game, a colour with alpha 0 draws nothing.
        if ((color >>> 24) == 0) return;
        g.setFont(bold ? BOLD : PLAIN);
        if (shadow) glyphs(text, x + 1, y + 1, color, true);
        glyphs(text, x, y, color, false);
    }

    /** One glyph per char at the Font's fixed advance; '§x' switches the colour ('§r' back to the base one). */
    private void glyphs(String text, int x, int y, int color, boolean shadow) {
        int current = color;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') {
                if (++i < text.length()) {
                    char code = Character.toLowerCase(text.charAt(i));
                    int k = CODES.indexOf(code);
                    if (k >= 0) current = (color & 0xFF000000) | PALETTE[k];
                    else if (code == 'r') current = color;
                }
                continue;
            }
            int argb = shadow ? (current & 0xFF000000) | ((current & 0xFCFCFC) >> 2) : current;
            g.setColor(new Color(argb, true));
            g.drawString(String.valueOf(c), x, y + 7);
            x += Font.ADVANCE;
        }
    }
}
