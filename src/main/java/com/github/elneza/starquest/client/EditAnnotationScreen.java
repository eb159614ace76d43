/*
 * Dialog that edits one annotation's content, color or size and sends the result to the server
 * through QuestNetworking. Layout depends on the type string: "image" gets width and height fields
 * plus a scrollable file list from ClientImageCache in the right half, while any other type gets
 * text and color fields. init builds the widgets with defaults from the cached annotation.
 * Rendering and click handling share the list geometry helpers. Cancel, Escape and an accepted
 * Save return to the parent screen.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.Annotation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/** Simple edit dialog for creating/editing an annotation. */
public class EditAnnotationScreen extends Screen {
    /**
     * Text panels are narrower because they have no file list.
     */
    private static final int PANEL_W_TEXT = 260;
    private static final int PANEL_W_IMAGE = 420;  // wider so file list sits beside fields
    private static final int PANEL_H = 220;
    private static final int HEADER_H = 18;
    private static final int PAD = 10;
    private static final int FIELD_SPACING = 26;
    private static final int ROW_H = 16;

    /**
     * Colors are ARGB; the backdrop's 0xF0 alpha leaves the parent screen only faintly visible.
     */
    private static final int COLOR_BG = 0xF0080812;
    private static final int COLOR_PANEL_BG = 0xFF14141E;
    private static final int COLOR_PANEL_BORDER = 0xFF32324A;
    private static final int COLOR_PANEL_HEADER = 0xFF23233A;
    private static final int COLOR_ACCENT = 0xFF9A6DDF;
    private static final int COLOR_LABEL = 0xFF9090A8;
    private static final int COLOR_HEADER_TEXT = 0xFFEEEFF7;
    private static final int COLOR_ROW = 0xFF1E1E2E;
    private static final int COLOR_ROW_HOVER = 0xFF3A3A5A;
    private static final int COLOR_ROW_SELECTED = 0xFF5B3F9E;

    /**
     * Screen shown again on cancel, on Escape or after a save.
     */
    private final Screen parent;
    /**
     * Key the save request is sent under; init also uses it to look up the existing annotation.
     */
    private final Identifier annotationId;
    private final Identifier chapter;
    private final String type;
    /**
     * Copied unchanged into the saved annotation, so this dialog never moves an annotation.
     */
    private final float posX, posY;

    private EditBox contentInput;
    private EditBox colorInput;
    private EditBox widthInput;
    private EditBox heightInput;

    /**
     * Filled only for image annotations, and read again on each init.
     */
    private java.util.List<String> files = java.util.List.of();
    /**
     * Index of the first visible list row; render and scroll both clamp it.
     */
    private int fileScrollRow = 0;
    private static final int VISIBLE_FILE_ROWS = 7;

    /**
     * The existing argument only picks the title; init reads the field defaults again from
     * ClientAnnotationData.
     */
    public EditAnnotationScreen(final Screen parent, final Identifier annotationId, final Identifier chapter,
                                final String type, final float posX, final float posY, final Annotation existing) {
        super(Component.literal(existing == null ? "Add Annotation" : "Edit Annotation"));
        this.parent = parent;
        this.annotationId = annotationId;
        this.chapter = chapter;
        this.type = type;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Any type other than "image" is treated as text.
     */
    private boolean isImage() { return "image".equals(type); }

    private int panelW() { return isImage() ? PANEL_W_IMAGE : PANEL_W_TEXT; }

    /**
     * Centers the panel, e.g. an 854-wide screen with the 420 image panel gives (854-420)/2 = 217.
     */
    private int panelX() { return (width - panelW()) / 2; }

    private int panelY() { return (height - PANEL_H) / 2; }

    /**
     * The list takes the right half, starting 8 px past the midpoint and ending PAD before the
     * right edge, e.g. a 420 panel gives listW 420/2-10-8 = 192.
     */
    private int listX() { return panelX() + panelW() / 2 + 8; }

    /**
     * The offset leaves room for the 15 px Files header drawn just above the list.
     */
    private int listY() { return panelY() + HEADER_H + 22; }

    private int listW() { return panelW() / 2 - PAD - 8; }

    /**
     * Seven rows of 16 px give a 112 px list.
     */
    private int listH() { return VISIBLE_FILE_ROWS * ROW_H; }

    @Override
    protected void init() {
        // Re-listing on each init picks up files added since the screen was last initialized, e.g.
        // after a resize.
        if (isImage()) files = ClientImageCache.listFiles();
        int px = panelX(), py = panelY();
        int ix = px + PAD;
        // Image fields take only the left half so they do not overlap the list; the width matches
        // listW.
        int iw = isImage() ? (panelW() / 2 - PAD - 8) : (panelW() - PAD * 2);

        // Without a cached annotation, image annotations start with an empty file name and text
        // annotations with "New text"; color defaults to white and size to 64x64.
        Annotation existing = ClientAnnotationData.all().get(annotationId);
        String defaultContent = existing != null ? existing.content() : (isImage() ? "" : "New text");
        int defaultColor = existing != null ? existing.color() : 0xFFFFFFFF;
        int defaultW = existing != null ? existing.width() : 64;
        int defaultH = existing != null ? existing.height() : 64;

        // Each field sits 10 px below its label and rows step by 32, matching the label positions
        // in extractRenderState, so change both together.
        int y = py + HEADER_H + 6;
        contentInput = new EditBox(font, ix, y + 10, iw, 18, Component.literal(isImage() ? "File name" : "Text"));
        contentInput.setValue(defaultContent);
        addRenderableWidget(contentInput);
        y += 32;

        if (!isImage()) {
            colorInput = new EditBox(font, ix, y + 10, iw, 18, Component.literal("Color"));
            // Eight uppercase hex digits, e.g. white shows as FFFFFFFF.
            colorInput.setValue(String.format("%08X", defaultColor));
            addRenderableWidget(colorInput);
            y += 32;
        }

        // Width and height split the field width with an 8 px gap between them.
        if (isImage()) {
            widthInput = new EditBox(font, ix, y + 10, iw / 2 - 4, 18, Component.literal("W"));
            widthInput.setValue(String.valueOf(defaultW));
            addRenderableWidget(widthInput);
            heightInput = new EditBox(font, ix + iw / 2 + 4, y + 10, iw / 2 - 4, 18, Component.literal("H"));
            heightInput.setValue(String.valueOf(defaultH));
            addRenderableWidget(heightInput);
        }

        // Both buttons are centered on the panel, 26 px above its bottom edge.
        int buttonY = py + PANEL_H - 26;
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(px + panelW() / 2 - 84, buttonY, 80, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> minecraft.setScreenAndShow(parent))
                .bounds(px + panelW() / 2 + 4, buttonY, 80, 18).build());
    }

    private void save() {
        String content = contentInput.getValue().trim();
        // An empty file name stops an image save, and the screen stays open.
        if (isImage() && content.isEmpty()) return;
        // Fields that do not exist for this type, and input that fails to parse, fall back to
        // white and 64.
        int color = colorInput != null ? parseColor(colorInput.getValue(), 0xFFFFFFFF) : 0xFFFFFFFF;
        int w = widthInput != null ? parseOrDefault(widthInput.getValue(), 64) : 64;
        int h = heightInput != null ? parseOrDefault(heightInput.getValue(), 64) : 64;
        Annotation a = new Annotation(type, content, posX, posY, w, h, chapter, color);
        // Sends the request and returns at once; the local annotation cache is not changed here.
        QuestNetworking.requestSaveAnnotation(annotationId, a);
        if (minecraft != null) minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Backdrop, 1 px border, body, header and accent line are filled in that order so each
        // covers the one before.
        g.fill(0, 0, width, height, COLOR_BG);
        int px = panelX(), py = panelY();
        int pw = panelW();
        g.fill(px - 1, py - 1, px + pw + 1, py + PANEL_H + 1, COLOR_PANEL_BORDER);
        g.fill(px, py, px + pw, py + PANEL_H, COLOR_PANEL_BG);
        g.fill(px, py, px + pw, py + HEADER_H, COLOR_PANEL_HEADER);
        g.fill(px, py + HEADER_H, px + pw, py + HEADER_H + 1, COLOR_ACCENT);
        g.text(font, getTitle().getString(), px + PAD, py + 5, COLOR_HEADER_TEXT, false);

        int y = py + HEADER_H + 6;
        // Labels must use the same y steps as the fields in init.
        g.text(font, isImage() ? "File name (in config/starquest/images/)" : "Text", px + PAD, y, COLOR_LABEL, false);
        y += 32;
        if (!isImage()) {
            g.text(font, "Color (AARRGGBB hex)", px + PAD, y, COLOR_LABEL, false);
            y += 32;
        } else {
            g.text(font, "Size (px)", px + PAD, y, COLOR_LABEL, false);
            // File list in right half of panel
            g.fill(listX() - 1, listY() - 15, listX() + listW() + 1, listY() - 1, COLOR_PANEL_HEADER);
            g.text(font, "Files", listX() + 4, listY() - 12, COLOR_HEADER_TEXT, false);
            g.fill(listX() - 1, listY() - 1, listX() + listW() + 1, listY() + listH() + 1, COLOR_PANEL_BORDER);
            g.fill(listX(), listY(), listX() + listW(), listY() + listH(), 0x60000000);

            // The row whose name equals the current content is highlighted as selected.
            String current = contentInput != null ? contentInput.getValue() : "";
            if (files.isEmpty()) {
                // §7 is the legacy gray formatting code.
                g.text(font, "§7No image files found.", listX() + 4, listY() + 4, 0xFFFFFFFF, false);
                g.text(font, "§7Drop PNG/JPG into:", listX() + 4, listY() + 18, COLOR_LABEL, false);
                g.text(font, "§7" + ClientImageCache.imageDir(), listX() + 4, listY() + 30, COLOR_LABEL, false);
            } else {
                int maxScroll = Math.max(0, files.size() - VISIBLE_FILE_ROWS);
                // Clamped here too because re-init can shrink the file list while the scroll
                // offset stays.
                fileScrollRow = Math.max(0, Math.min(maxScroll, fileScrollRow));
                for (int i = 0; i < VISIBLE_FILE_ROWS; i++) {
                    int idx = fileScrollRow + i;
                    if (idx >= files.size()) break;
                    String name = files.get(idx);
                    int ry = listY() + i * ROW_H;
                    // Hover spans the full list width and one 16 px row.
                    boolean hover = mouseX >= listX() && mouseX < listX() + listW()
                            && mouseY >= ry && mouseY < ry + ROW_H;
                    boolean selected = name.equals(current);
                    int bg = selected ? COLOR_ROW_SELECTED : (hover ? COLOR_ROW_HOVER : COLOR_ROW);
                    g.fill(listX(), ry, listX() + listW(), ry + ROW_H - 1, bg);
                    g.text(font, name, listX() + 4, ry + 4, 0xFFFFFFFF, false);
                }
                // A scrollbar appears only when the list overflows. Thumb height scales with the
                // visible share, e.g. 14 files give 112*7/14 = 56 px, and its top moves from 0 to
                // listH minus thumbH as scroll goes from 0 to maxScroll.
                if (files.size() > VISIBLE_FILE_ROWS) {
                    int trackX = listX() + listW() - 3;
                    g.fill(trackX, listY(), trackX + 2, listY() + listH(), 0x30FFFFFF);
                    int thumbH = Math.max(10, listH() * VISIBLE_FILE_ROWS / files.size());
                    int thumbY = listY() + (listH() - thumbH) * fileScrollRow / Math.max(1, maxScroll);
                    g.fill(trackX, thumbY, trackX + 2, thumbY + thumbH, COLOR_ACCENT);
                }
            }
        }
        // Super runs after the panel so the widgets are drawn over it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click inside the list picks a file by row: the pixel offset divided by 16, plus
        // the scroll offset.
        if (isImage() && event.button() == 0) {
            int lx = listX(), ly = listY(), lw = listW(), lh = listH();
            if (event.x() >= lx && event.x() < lx + lw && event.y() >= ly && event.y() < ly + lh) {
                // E.g. a click 40 px below the list top with scroll 3 gives row 2 and index 5.
                int row = (int) ((event.y() - ly) / ROW_H);
                int idx = fileScrollRow + row;
                if (idx >= 0 && idx < files.size()) {
                    // Writes the name into the content field, which Save reads later.
                    contentInput.setValue(files.get(idx));
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // On image screens every wheel event moves the list by one row, wherever the pointer is,
        // and the event is consumed.
        if (isImage()) {
            int maxScroll = Math.max(0, files.size() - VISIBLE_FILE_ROWS);
            // Wheel up gives -1 (toward the top), wheel down gives +1, and zero leaves the list in
            // place.
            int step = scrollY > 0 ? -1 : (scrollY < 0 ? 1 : 0);
            fileScrollRow = Math.max(0, Math.min(maxScroll, fileScrollRow + step));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape returns to the parent without saving.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // Handled before super so the base Escape handling does not run.
            minecraft.setScreenAndShow(parent);
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * The game keeps running while the dialog is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Strips "#" and treats six digits as opaque RGB, e.g. #336699 becomes FF336699. Parsing as a
     * long lets eight-digit values with alpha above 7F fit before the int cast, and any parse
     * error returns the default.
     */
    private static int parseColor(final String s, final int def) {
        try {
            String t = s.trim().replace("#", "");
            if (t.length() == 6) t = "FF" + t;
            return (int) Long.parseLong(t, 16);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Input is trimmed; empty or non-integer text falls back to the default, while negative
     * numbers pass through.
     */
    private static int parseOrDefault(final String s, final int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }
}
