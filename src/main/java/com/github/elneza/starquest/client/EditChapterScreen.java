/*
 * Shows a small panel for editing a chapter's display name and icon ID. The fields start from the
 * chapter's values in ClientChapterData, and Save sends the trimmed values through
 * QuestNetworking.requestSaveChapter before returning to the parent screen. The "…" button opens a
 * PickerScreen over items. Because that swaps this screen out, the typed values are copied into
 * savedName and savedIcon first. init prefers those copies when it runs again on return. Cancel
 * returns to the parent without sending anything.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.Chapter;
import com.github.elneza.starquest.quest.Quest;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Tiny panel to customize a chapter's display name and icon. Save sends
 *  the new values to the server via {@link QuestNetworking}. */
public class EditChapterScreen extends Screen {

    private static final int PANEL_W = 240;
    private static final int PANEL_H = 130;
    private static final int HEADER_H = 18;
    private static final int PAD = 10;

    private static final int COLOR_BG            = 0xF0080812;
    private static final int COLOR_PANEL_BG      = 0xFF14141E;
    private static final int COLOR_PANEL_BORDER  = 0xFF32324A;
    private static final int COLOR_PANEL_HEADER  = 0xFF23233A;
    private static final int COLOR_ACCENT        = 0xFF9A6DDF;
    private static final int COLOR_LABEL         = 0xFF9090A8;
    private static final int COLOR_HEADER_TEXT   = 0xFFEEEFFF;

    private final Screen parent;
    private final Identifier chapterId;

    private EditBox nameInput;
    private EditBox iconInput;
    private Button iconPickerBtn;

    // Saved state across picker roundtrips.
    private String savedName;
    private String savedIcon;

    public EditChapterScreen(Screen parent, Identifier chapterId) {
        super(Component.literal("Edit Chapter"));
        this.parent = parent;
        this.chapterId = chapterId;
    }

    /**
     * Centres the panel on screen with integer division, so an odd leftover width puts the extra
     * pixel on the right.
     */
    private int panelX() { return (this.width  - PANEL_W) / 2; }
    private int panelY() { return (this.height - PANEL_H) / 2; }

    @Override
    protected void init() {
        int px = panelX(), py = panelY();
        int inputX = px + PAD;
        int inputW = PANEL_W - PAD * 2;

        Chapter existing = ClientChapterData.get(chapterId);
        // A chapter without a custom name opens with a blank field, which the label shows as the
        // "auto" case.
        String defaultName = existing.hasCustomName() ? existing.displayName() : "";
        Identifier defaultIcon = existing.icon();

        nameInput = new EditBox(this.font, inputX, py + HEADER_H + 24, inputW, 18, Component.literal("Display Name"));
        // savedName is null until a picker trip has been made, so the first open shows the
        // chapter's stored values.
        nameInput.setValue(savedName != null ? savedName : defaultName);
        addRenderableWidget(nameInput);

        // Narrowed by 24px to make room for the 22px picker button plus a 2px gap. With inputW =
        // 240 - 20 = 220, the field is 196 wide and the button spans inputX+198 to inputX+220.
        iconInput = new EditBox(this.font, inputX, py + HEADER_H + 66, inputW - 24, 18, Component.literal("Icon ID"));
        iconInput.setValue(savedIcon != null ? savedIcon : defaultIcon.toString());
        addRenderableWidget(iconInput);

        iconPickerBtn = Button.builder(Component.literal("…"),
                b -> openPicker(PickerScreen.RegistryKind.ITEM, id -> {
                    // savedIcon is what init reads when this screen is shown again, so the picked
                    // ID survives the widget rebuild. The setValue call also updates the current
                    // widget.
                    savedIcon = id.toString();
                    if (iconInput != null) iconInput.setValue(id.toString());
                })).bounds(inputX + inputW - 22, py + HEADER_H + 66, 22, 18).build();
        addRenderableWidget(iconPickerBtn);

        int buttonY = py + PANEL_H - 26;
        // Save sits 84px left of centre and Cancel 4px right of it, both 80 wide, leaving an 8px
        // gap between them.
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(px + PANEL_W / 2 - 84, buttonY, 80, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b ->
                minecraft.setScreenAndShow(parent))
                .bounds(px + PANEL_W / 2 + 4, buttonY, 80, 18).build());
    }

    private void openPicker(PickerScreen.RegistryKind kind,
                            Consumer<Identifier> cb) {
        // Copies the current field text before the screen is replaced, so the next init restores
        // it instead of the chapter's stored values.
        if (nameInput != null) savedName = nameInput.getValue();
        if (iconInput != null) savedIcon = iconInput.getValue();
        minecraft.setScreenAndShow(new PickerScreen(this, kind, cb));
    }

    private void save() {
        String name = nameInput.getValue().trim();
        // tryParse yields null for text that is not a valid identifier, and that case falls back
        // to Quest.DEFAULT_ICON. The name is sent as typed after trimming, even when it is empty.
        Identifier icon = Identifier.tryParse(iconInput.getValue().trim());
        if (icon == null) icon = Quest.DEFAULT_ICON;
        QuestNetworking.requestSaveChapter(chapterId, name, icon);
        if (minecraft != null) minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Backdrop and panel are drawn first and super runs last, so the widgets appear on top of
        // the panel.
        graphics.fill(0, 0, width, height, COLOR_BG);

        int px = panelX(), py = panelY();
        // The border is a rectangle 1px larger on every side, mostly covered by the panel fill
        // drawn next.
        graphics.fill(px - 1, py - 1, px + PANEL_W + 1, py + PANEL_H + 1, COLOR_PANEL_BORDER);
        graphics.fill(px, py, px + PANEL_W, py + PANEL_H, COLOR_PANEL_BG);
        graphics.fill(px, py, px + PANEL_W, py + HEADER_H, COLOR_PANEL_HEADER);
        graphics.fill(px, py + HEADER_H, px + PANEL_W, py + HEADER_H + 1, COLOR_ACCENT);
        graphics.text(font, "Edit Chapter: " + chapterId, px + PAD, py + 5, COLOR_HEADER_TEXT, false);
        graphics.text(font, "Display Name (blank = auto)", px + PAD, py + HEADER_H + 12, COLOR_LABEL, false);
        graphics.text(font, "Icon ID", px + PAD, py + HEADER_H + 54, COLOR_LABEL, false);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean isPauseScreen() { return false; }
}
