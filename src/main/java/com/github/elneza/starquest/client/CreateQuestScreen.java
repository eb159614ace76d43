/*
 * A quest editor screen collects quest fields (title, description, chapter, id, icon, one
 * prerequisite and three flags) plus up to eight objective rows and eight reward rows. On save it
 * parses them into identifiers and counts, passes them to QuestNetworking.requestCreateQuest, and
 * returns to the parent screen. Row data lives in ObjectiveRow and RewardRow objects that outlive
 * their widgets, and quest-level text lives in the saved* fields. Because init rebuilds every
 * widget from that data, each action that rebuilds the screen or leaves it for a picker calls
 * snapshotInputs first. Scrolling never rebuilds; it only moves and hides existing row widgets by
 * each row's index.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.network.payload.ObjectiveData;
import com.github.elneza.starquest.network.payload.RewardData;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestObjective;
import com.github.elneza.starquest.quest.QuestReward;
import com.github.elneza.starquest.quest.objective.BreakBlockObjective;
import com.github.elneza.starquest.quest.objective.CollectItemObjective;
import com.github.elneza.starquest.quest.objective.DimensionObjective;
import com.github.elneza.starquest.quest.objective.KillEntityObjective;
import com.github.elneza.starquest.quest.objective.PlaceBlockObjective;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;
import com.github.elneza.starquest.quest.objective.VisitBiomeObjective;
import com.github.elneza.starquest.quest.reward.ExperienceReward;
import com.github.elneza.starquest.quest.reward.ItemReward;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Unified quest editor screen. Used both for creating a brand-new quest and for
 * editing an existing one (pass a non-null editingQuestId and existing questToEdit data).
 *
 * Two-column layout:
 *   Left  – Quest Details (title, description, chapter, quest id) + Objectives
 *   Right – Appearance (icon, prerequisite, flags) + Rewards
 */
public class CreateQuestScreen extends Screen {

    // ── Layout constants ──────────────────────────────────────────────
    private static final int PANEL_W       = 220;
    /**
     * Two 220 px panels plus this 8 px gap form a 448 px block centred on the screen; leftPanelX
     * and rightPanelX each take half of the gap.
     */
    private static final int PANEL_GAP     = 8;
    /**
     * Panels start below the title text and its accent underline, which is drawn at y 19 to 20.
     */
    private static final int TOP_Y         = 26;
    private static final int FIELD_SPACING = 24;
    private static final int HEADER_H      = 16;  // panel title strip height
    private static final int PANEL_PAD     = 8;   // inner padding

    // Info-panel inner widget start Y (absolute screen Y).
    // Panel start = TOP_Y.  Header strip = HEADER_H px.
    private static final int INFO_PANEL_H  = 126;           // height of info panels
    /**
     * The bottom panels start 6 px below the info panels: 26 + 126 + 6 = 158.
     */
    private static final int MID_Y         = TOP_Y + INFO_PANEL_H + 6;

    /**
     * The caps are checked both when seeding rows from an existing quest, where extra entries are
     * dropped, and by the add buttons.
     */
    private static final int MAX_OBJECTIVES = 8;
    private static final int MAX_REWARDS    = 8;
    /**
     * A 20 px row holding 18 px widgets leaves a 2 px gap between rows.
     */
    private static final int ROW_H          = 20;  // px per row
    private static final int ROW_INPUT_H    = 18;  // widget height within a row
    private static final int VISIBLE_ROWS   = 4;   // rows shown at once
    /**
     * Together with rowContentTop this fixes the viewport at 178 to 258 on screen.
     */
    private static final int SCROLL_AREA_H  = ROW_H * VISIBLE_ROWS; // 80px scroll viewport

    // Panel height for bottom panels = info panel height (same as top panels).
    // maxRows=8 at scroll. Scroller shows 4 at a time.
    private static final int ROW_PANEL_H  = INFO_PANEL_H;

    // ── Design tokens ─────────────────────────────────────────────────
    private static final int COLOR_BG            = 0xF0080812;
    private static final int COLOR_PANEL_BG      = 0xFF14141E;
    private static final int COLOR_PANEL_BORDER  = 0xFF32324A;
    private static final int COLOR_PANEL_HEADER  = 0xFF23233A;
    private static final int COLOR_ACCENT        = 0xFF9A6DDF;
    private static final int COLOR_LABEL         = 0xFF9090A8;
    private static final int COLOR_HEADER_TEXT   = 0xFFEEEFFF;
    private static final int COLOR_TITLE         = 0xFFFFFFFF;

    /**
     * The screen that Create/Save and Cancel both return to.
     */
    private final Screen parentScreen;
    /**
     * Canvas position that is passed unchanged to requestCreateQuest; it plays no part in this
     * screen's layout.
     */
    private final int questX;
    private final int questY;
    /** Non-null when editing an existing quest; null when creating a new one */
    private final Identifier editingQuestId;
    /** Non-null when editing an existing quest (used to pre-populate fields) */
    private final Quest questToEdit;
    /** Default chapter to use for new quests */
    private final Identifier defaultChapter;

    // ── Quest-level fields ────────────────────────────────────────────
    private EditBox titleInput;
    private EditBox descriptionInput;
    private EditBox iconInput;
    private Button  iconPickerBtn;
    private EditBox prerequisiteInput;
    private Button  prerequisitePickerBtn;
    private EditBox chapterInput;
    private EditBox questIdInput;

    private Button optionalBtn;
    private Button hiddenBtn;
    private Button repeatableBtn;

    /**
     * The flags live here rather than in the buttons so they survive widget rebuilds; the
     * constructor seeds them from questToEdit, and they stay false for a new quest.
     */
    private boolean optional;
    private boolean hidden;
    private boolean repeatable;

    // ── Objective rows ────────────────────────────────────────────────
    private static final class ObjectiveRow {
        /**
         * Must equal the row's position in its list, since layout derives the visible slot from
         * it; reindexObjectiveRows restores that after a removal.
         */
        int    index;
        /**
         * One of the seven keys cycled by nextType; saveQuest sends it as the objective type.
         */
        String type;
        String target;
        /**
         * Kept as text so a half-typed value survives rebuilds; it is parsed only in saveQuest.
         */
        String amount;

        /**
         * Widgets are recreated on every init and stay null until createObjectiveWidgets first
         * runs for the row.
         */
        Button    typeBtn;
        Button    pickBtn;
        Button    removeBtn;
        EditBox   targetInput;
        EditBox   amountInput;

        ObjectiveRow(int index, String type, String target, String amount) {
            this.index  = index;
            this.type   = type;
            this.target = target;
            this.amount = amount;
        }

        /**
         * The null checks let this run on a row whose widgets have not been built yet.
         */
        void setVisible(boolean v) {
            if (typeBtn     != null) typeBtn.visible     = v;
            if (targetInput != null) targetInput.setVisible(v);
            if (pickBtn     != null) pickBtn.visible     = v;
            if (amountInput != null) amountInput.setVisible(v);
            if (removeBtn   != null) removeBtn.visible   = v;
        }
    }

    /**
     * List order is both the display order and the order objectives are sent in on save.
     */
    private final List<ObjectiveRow> objectiveRows = new ArrayList<>();

    // ── Reward rows ───────────────────────────────────────────────────
    private static final class RewardRow {
        /**
         * Same contract as ObjectiveRow.index, kept by reindexRewardRows.
         */
        int    index;
        /**
         * Either "item" or "xp"; the type button only ever switches between these two.
         */
        String type;
        String target;
        String amount;

        Button    typeBtn;
        Button    pickBtn;
        Button    removeBtn;
        EditBox   targetInput;
        EditBox   amountInput;

        RewardRow(int index, String type, String target, String amount) {
            this.index  = index;
            this.type   = type;
            this.target = target;
            this.amount = amount;
        }

        void setVisible(boolean v) {
            if (typeBtn     != null) typeBtn.visible     = v;
            if (targetInput != null) targetInput.setVisible(v);
            if (pickBtn     != null) pickBtn.visible     = v;
            if (amountInput != null) amountInput.setVisible(v);
            if (removeBtn   != null) removeBtn.visible   = v;
        }
    }

    /**
     * List order is both the display order and the order rewards are sent in on save.
     */
    private final List<RewardRow> rewardRows = new ArrayList<>();

    // Static "+ Add" buttons in bottom panels (positioned in init)
    private Button addObjectiveBtn;
    private Button addRewardBtn;

    // ── Scroll state ──────────────────────────────────────────────────
    /** Index of the first visible objective row */
    private int objectiveScrollRow = 0;
    /** Index of the first visible reward row */
    private int rewardScrollRow = 0;

    // ── State preservation (survive rebuildWidgets) ──────────────────
    private String savedTitle;
    /**
     * A null value means no snapshot has been taken yet, so init falls back to questToEdit or a
     * default; snapshotInputs fills all six together once the widgets exist.
     */
    private String savedDesc;
    private String savedIcon;
    private String savedPrereq;
    private String savedChapter;
    private String savedQuestId;
    /**
     * Set after the first init so later inits neither add default rows again nor bring back rows
     * the user removed.
     */
    private boolean rowsSeeded;

    // ── Constructors ──────────────────────────────────────────────────

    /**
     * Creates a new empty quest at the given canvas position.
     */
    public CreateQuestScreen(Screen parentScreen, int questX, int questY, Identifier defaultChapter) {
        // With editingQuestId and questToEdit both null, the title reads "Create New Quest" and
        // the quest id field stays editable.
        this(parentScreen, questX, questY, null, null, defaultChapter);
    }

    /**
     * Creates an edit screen pre-populated with existing quest data.
     */
    public CreateQuestScreen(Screen parentScreen, int questX, int questY,
                             Identifier editingQuestId, Quest questToEdit) {
        // When editing, the chapter field is pre-filled from the quest; defaultChapter is used
        // only if that field later fails to parse.
        this(parentScreen, questX, questY, editingQuestId, questToEdit, Quest.DEFAULT_CHAPTER);
    }

    private CreateQuestScreen(Screen parentScreen, int questX, int questY,
                              Identifier editingQuestId, Quest questToEdit, Identifier defaultChapter) {
        // The title depends on questToEdit, not on editingQuestId.
        super(Component.literal(questToEdit == null ? "Create New Quest" : "Edit Quest"));
        this.parentScreen   = parentScreen;
        this.questX         = questX;
        this.questY         = questY;
        this.editingQuestId = editingQuestId;
        this.questToEdit    = questToEdit;
        // A null chapter is replaced here so init's toString and saveQuest's fallback always have
        // a value.
        this.defaultChapter = defaultChapter != null ? defaultChapter : Quest.DEFAULT_CHAPTER;

        // Flags are copied once in the constructor rather than in init, so toggles made by the
        // user are not reset by a rebuild.
        if (questToEdit != null) {
            this.optional   = questToEdit.optional();
            this.hidden     = questToEdit.hidden();
            this.repeatable = questToEdit.repeatable();
        }
    }

    // ── Layout helpers ────────────────────────────────────────────────

    private int leftPanelX()  { return width / 2 - PANEL_W - PANEL_GAP / 2; }
    /**
     * Example for width 480: the left panel starts at 240 - 220 - 4 = 16 and ends at 236, the
     * right one starts at 244 and ends at 464.
     */
    private int rightPanelX() { return width / 2 + PANEL_GAP / 2; }

    /** Absolute X where left-panel input widgets begin (inside padding). */
    private int leftInnerX()  { return leftPanelX() + PANEL_PAD; }
    /** Absolute X where right-panel input widgets begin. */
    private int rightInnerX() { return rightPanelX() + PANEL_PAD; }
    /** Input widget width that fills both inner columns. */
    private int  innerWidth() { return PANEL_W - PANEL_PAD * 2; }

    /**
     * Returns the Y coordinate of the label for field[i] in an info panel.
     * Field 0 is the first field after the header strip.
     */
    private int fieldLabelY(int panelY, int i) {
        // Example: panelY 26 and i = 2 give 26 + 16 + 4 + 48 = 94 for the label, and the input
        // sits at 103.
        return panelY + HEADER_H + 4 + i * FIELD_SPACING;
    }

    /** Returns the Y coordinate of the EditBox for field[i] in an info panel. */
    private int fieldInputY(int panelY, int i) {
        // The 9 px offset leaves room for one line of label text above the box.
        return fieldLabelY(panelY, i) + 9;
    }

    /** Returns the Y coordinate where scrollable rows start (below panel header label). */
    private int rowContentTop() {
        // Panel at MID_Y, header strip HEADER_H, labels add more.
        return MID_Y + 20;
    }

    /** Bottom boundary of the visible scroll area (VISIBLE_ROWS visible). */
    private int rowContentBottom() {
        // 178 + 80 = 258, the bottom of the fourth visible row.
        return rowContentTop() + SCROLL_AREA_H;
    }

    /** Returns the Y for the "+ Add" button (just below rowContentBottom). */
    private int addButtonY() {
        // The add buttons span 260 to 276, inside the bottom panels, which end at 158 + 126 = 284.
        return rowContentBottom() + 2;
    }

    // ── Init ──────────────────────────────────────────────────────────

    @Override
    protected void init() {
        // init runs again on every rebuildWidgets and whenever this screen is shown again after
        // the picker. Quest-level fields therefore read the saved* values first, and rows are only
        // seeded on the first init, so rows the user removed stay removed.
        int lx  = leftInnerX();
        int rx  = rightInnerX();
        // 220 - 16 = 204 px, shared by both columns' full-width inputs.
        int iw  = innerWidth();

        // ── Info panel fields ─────────────────────────────────────────
        // All field X positions and input widths are consistent across panels.
        // rx + iw == right edge of right inner area.

        // Left panel – quest details
        titleInput = new EditBox(font, lx, fieldInputY(TOP_Y, 0), iw, 16, Component.literal("Title"));
        // The fallback order is: snapshot, then existing quest, then "New Quest"; every
        // quest-level field below follows the same pattern.
        titleInput.setValue(savedTitle != null ? savedTitle : (questToEdit != null ? questToEdit.title() : "New Quest"));
        addRenderableWidget(titleInput);

        descriptionInput = new EditBox(font, lx, fieldInputY(TOP_Y, 1), iw, 16, Component.literal("Description"));
        descriptionInput.setValue(savedDesc != null ? savedDesc : (questToEdit != null ? questToEdit.description() : ""));
        addRenderableWidget(descriptionInput);

        chapterInput = new EditBox(font, lx, fieldInputY(TOP_Y, 2), iw, 16, Component.literal("Chapter ID"));
        // For a new quest this shows defaultChapter, which the constructor guarantees is non-null.
        chapterInput.setValue(savedChapter != null ? savedChapter : (questToEdit != null ? questToEdit.chapter().toString() : defaultChapter.toString()));
        addRenderableWidget(chapterInput);

        questIdInput = new EditBox(font, lx, fieldInputY(TOP_Y, 3), iw, 16, Component.literal("Quest ID"));
        // The timestamp makes each generated id differ; it is used only when there is no snapshot
        // and the quest is not being edited with a known id.
        String defaultId = "starquest:quest_" + System.currentTimeMillis();
        String idVal = savedQuestId != null ? savedQuestId : (questToEdit != null && editingQuestId != null ? editingQuestId.toString() : defaultId);
        questIdInput.setValue(idVal);
        // The field is locked whenever questToEdit is present; saveQuest also ignores the field
        // when editingQuestId is set.
        questIdInput.setEditable(questToEdit == null); // can't change ID on existing quest
        addRenderableWidget(questIdInput);

        // Right panel – appearance
        int iconFW = iw - 22;
        // The field is 22 px shorter than full width to fit the 20 px picker button plus a 2 px
        // gap at the panel's inner right edge.
        iconInput = new EditBox(font, rx, fieldInputY(TOP_Y, 0), iconFW, 16, Component.literal("Icon ID"));
        iconInput.setValue(savedIcon != null ? savedIcon : (questToEdit != null ? questToEdit.icon().toString() : "minecraft:book"));
        addRenderableWidget(iconInput);
        // The callback writes savedIcon as well as the field, because init reads the saved value
        // first whenever the screen initialises again, and a field-only write would be replaced.
        iconPickerBtn = Button.builder(Component.literal("…"),
                b -> openPicker(PickerScreen.RegistryKind.ITEM, id -> {
                    savedIcon = id.toString();
                    if (iconInput != null) iconInput.setValue(id.toString());
                }))
                .bounds(rx + iw - 20, fieldInputY(TOP_Y, 0), 20, 16)
                .build();
        addRenderableWidget(iconPickerBtn);

        prerequisiteInput = new EditBox(font, rx, fieldInputY(TOP_Y, 1), iw - 22, 16,
                Component.literal("Prerequisite Quest ID"));
        // Only the first entry of an existing quest's requires list is shown, so saving sends at
        // most one prerequisite.
        String prereq = savedPrereq != null ? savedPrereq : "";
        if (savedPrereq == null && questToEdit != null && !questToEdit.requires().isEmpty()) {
            prereq = questToEdit.requires().get(0).toString();
        }
        prerequisiteInput.setValue(prereq);
        addRenderableWidget(prerequisiteInput);
        prerequisitePickerBtn = Button.builder(Component.literal("…"),
                b -> openPicker(PickerScreen.RegistryKind.QUEST, id -> {
                    savedPrereq = id.toString();
                    if (prerequisiteInput != null) prerequisiteInput.setValue(id.toString());
                }))
                .bounds(rx + iw - 20, fieldInputY(TOP_Y, 1), 20, 16)
                .build();
        addRenderableWidget(prerequisitePickerBtn);

        int flagY = fieldInputY(TOP_Y, 2);
        // (204 - 4) / 3 = 66 px per toggle; with 2 px gaps they sit at rx, rx + 68 and rx + 136
        // and span 202 px.
        int fbw   = (iw - 4) / 3;
        // Each toggle flips its field and relabels itself in place; no rebuild is needed because
        // the state is read directly at save.
        optionalBtn = Button.builder(toggleLabel("Opt", optional), b -> {
            optional = !optional;
            b.setMessage(toggleLabel("Opt", optional));
        }).bounds(rx, flagY, fbw, 16).build();
        addRenderableWidget(optionalBtn);

        hiddenBtn = Button.builder(toggleLabel("Hide", hidden), b -> {
            hidden = !hidden;
            b.setMessage(toggleLabel("Hide", hidden));
        }).bounds(rx + fbw + 2, flagY, fbw, 16).build();
        addRenderableWidget(hiddenBtn);

        repeatableBtn = Button.builder(toggleLabel("Rep", repeatable), b -> {
            repeatable = !repeatable;
            b.setMessage(toggleLabel("Rep", repeatable));
        }).bounds(rx + fbw * 2 + 4, flagY, fbw, 16).build();
        addRenderableWidget(repeatableBtn);

        // ── Restore editing-mode data (only on the first init) ──
        if (!rowsSeeded) {
            // Objectives past MAX_OBJECTIVES are dropped; a new quest, or one with no objectives,
            // gets a single default row.
            if (questToEdit != null && !questToEdit.objectives().isEmpty()) {
                for (QuestObjective obj : questToEdit.objectives()) {
                    if (objectiveRows.size() >= MAX_OBJECTIVES) break;
                    addObjectiveRowData(obj);
                }
            } else {
                // A null argument yields the default collect row.
                addObjectiveRowData(null);
            }

            if (questToEdit != null && !questToEdit.rewards().isEmpty()) {
                for (QuestReward reward : questToEdit.rewards()) {
                    if (rewardRows.size() >= MAX_REWARDS) break;
                    addRewardRowData(reward);
                }
            } else {
                addRewardRowData(null);
            }
            rowsSeeded = true;
        }

        // Create widgets for all rows (rebuildWidgets destroys old ones)
        for (ObjectiveRow row : objectiveRows) {
            // Widgets are built for every row, hidden ones included; layoutObjectiveRows later
            // decides position and visibility.
            createObjectiveWidgets(row);
        }
        for (RewardRow row : rewardRows) {
            createRewardWidgets(row);
        }

        // "+ Add" buttons for scrollable lists (triggers full rebuild to resync all widgets)
        addObjectiveBtn = Button.builder(Component.literal("+ Add Objective"), b -> {
            // Snapshot first, since the rebuild recreates every field from stored data. The scroll
            // then jumps to the end so the new row is visible: with 5 rows, scroll 1 shows rows 1
            // to 4.
            if (objectiveRows.size() < MAX_OBJECTIVES) {
                snapshotInputs();
                addObjectiveRowData(null);
                objectiveScrollRow = Math.max(0, objectiveRows.size() - VISIBLE_ROWS);
                rebuildWidgets();
            }
        }).bounds(lx, addButtonY(), iw, 16).build();
        addRenderableWidget(addObjectiveBtn);

        addRewardBtn = Button.builder(Component.literal("+ Add Reward"), b -> {
            // Same flow as the objective add button, applied to the reward list.
            if (rewardRows.size() < MAX_REWARDS) {
                snapshotInputs();
                addRewardRowData(null);
                rewardScrollRow = Math.max(0, rewardRows.size() - VISIBLE_ROWS);
                rebuildWidgets();
            }
        }).bounds(rx, addButtonY(), iw, 16).build();
        addRenderableWidget(addRewardBtn);

        // Save / Cancel
        int bottomY = this.height - 24;
        // The button label, like the screen title, depends on questToEdit.
        String saveText = (this.questToEdit == null) ? "Create" : "Save";
        addRenderableWidget(Button.builder(Component.literal(saveText), b -> saveQuest())
                .bounds(width / 2 - 80 - 4, bottomY, 80, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> {
            // Cancel takes no snapshot and sends nothing, so every edit is dropped.
            minecraft.setScreenAndShow(parentScreen);
        }).bounds(width / 2 + 4, bottomY, 80, 18).build());

        // Clamp scroll positions and apply scroll-based layout
        clampScrolls();
        // Layout must follow widget creation because it dereferences each row's widgets, and
        // clampScrolls comes first because a removal can leave the scroll past the new end.
        layoutObjectiveRows();
        layoutRewardRows();
    }

    // ── Helpers ───────────────────────────────────────────────────────

    /** Builds a compact toggle button label: "Opt:+" or "Opt:-". */
    private static Component toggleLabel(String base, boolean on) {
        // Example: toggleLabel("Hide", true) gives "Hide:+".
        return Component.literal(base + (on ? ":+" : ":-"));
    }

    /** Snapshot all EditBox + row data into settable fields. */
    private void snapshotInputs() {
        // Only text is copied here; row types are already stored live by the type buttons, and the
        // flags by the toggles.
        if (titleInput != null) savedTitle = titleInput.getValue();
        if (descriptionInput != null) savedDesc = descriptionInput.getValue();
        if (iconInput != null) savedIcon = iconInput.getValue();
        if (prerequisiteInput != null) savedPrereq = prerequisiteInput.getValue();
        if (chapterInput != null) savedChapter = chapterInput.getValue();
        if (questIdInput != null) savedQuestId = questIdInput.getValue();

        // Copying into the rows lets createObjectiveWidgets and createRewardWidgets restore the
        // text after a rebuild.
        for (ObjectiveRow row : objectiveRows) {
            if (row.targetInput != null) row.target = row.targetInput.getValue();
            if (row.amountInput != null) row.amount = row.amountInput.getValue();
        }
        for (RewardRow row : rewardRows) {
            if (row.targetInput != null) row.target = row.targetInput.getValue();
            if (row.amountInput != null) row.amount = row.amountInput.getValue();
        }
    }

    /**
     * Clamps scroll rows based on visible-row count (VISIBLE_ROWS).
     * maxScroll = totalRows - VISIBLE_ROWS (never less than 0).
     */
    private void clampScrolls() {
        // Example: 6 rows give a maximum of 2, so a scroll of 3 becomes 2; with 4 or fewer rows
        // the scroll is forced to 0.
        int maxObj  = Math.max(0, objectiveRows.size() - VISIBLE_ROWS);
        objectiveScrollRow = Math.max(0, Math.min(maxObj, objectiveScrollRow));

        int maxRwd  = Math.max(0, rewardRows.size() - VISIBLE_ROWS);
        rewardScrollRow = Math.max(0, Math.min(maxRwd, rewardScrollRow));
    }

    // ── Scroll-based objective row layout ───────────────────────────
    private void layoutObjectiveRows() {
        int baseY = rowContentTop();
        for (ObjectiveRow row : objectiveRows) {
            // Example: scroll 2 and row index 3 give slot 1 at y = 178 + 20 = 198. Rows outside
            // slots 0 to 3 are hidden but stay registered as widgets.
            int visualIdx = row.index - objectiveScrollRow;
            if (visualIdx >= 0 && visualIdx < VISIBLE_ROWS) {
                int rowY = baseY + visualIdx * ROW_H;
                row.typeBtn.setY(rowY);
                row.targetInput.setY(rowY);
                row.pickBtn.setY(rowY);
                row.amountInput.setY(rowY);
                row.removeBtn.setY(rowY);
                row.setVisible(true);
                // Every objective type maps to a picker kind, so the picker is always enabled on
                // visible objective rows.
                row.pickBtn.active = true;
            } else {
                row.setVisible(false);
            }
        }
    }

    // ── Scroll-based reward row layout ──────────────────────────────
    private void layoutRewardRows() {
        int baseY = rowContentTop();
        for (RewardRow row : rewardRows) {
            int visualIdx = row.index - rewardScrollRow;
            if (visualIdx >= 0 && visualIdx < VISIBLE_ROWS) {
                int rowY = baseY + visualIdx * ROW_H;
                row.typeBtn.setY(rowY);
                row.targetInput.setY(rowY);
                row.pickBtn.setY(rowY);
                row.amountInput.setY(rowY);
                row.removeBtn.setY(rowY);
                row.setVisible(true);
                // Rewards can be picked from a registry only for item rows; xp rows keep the
                // button disabled.
                row.pickBtn.active = row.type.equals("item");
            } else {
                row.setVisible(false);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        // Only wheel movement inside the viewport's vertical band scrolls a list; which list
        // depends on the panel under the cursor.
        int top    = rowContentTop();
        int bottom = rowContentBottom();
        if (mouseY < top || mouseY >= bottom) return super.mouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);

        // scrollDeltaY: positive = scroll up (show earlier), negative = scroll down
        if (mouseX >= leftPanelX() && mouseX < leftPanelX() + PANEL_W) {
            // Any positive or negative delta moves exactly one row, whatever its size.
            int direction = scrollDeltaY > 0 ? -1 : (scrollDeltaY < 0 ? 1 : 0);
            int maxScroll = Math.max(0, objectiveRows.size() - VISIBLE_ROWS);
            objectiveScrollRow = Math.max(0, Math.min(maxScroll, objectiveScrollRow + direction));
            // This only moves widgets and does not rebuild them, so typed text stays in the boxes
            // without a snapshot.
            layoutObjectiveRows();
            return true;
        }
        if (mouseX >= rightPanelX() && mouseX < rightPanelX() + PANEL_W) {
            // Same one-row stepping as the objective list, applied to the reward list.
            int direction = scrollDeltaY > 0 ? -1 : (scrollDeltaY < 0 ? 1 : 0);
            int maxScroll = Math.max(0, rewardRows.size() - VISIBLE_ROWS);
            rewardScrollRow = Math.max(0, Math.min(maxScroll, rewardScrollRow + direction));
            layoutRewardRows();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);
    }

    // ── Picker helpers ────────────────────────────────────────────────

    private void openPicker(PickerScreen.RegistryKind kind, Consumer<Identifier> callback) {
        // Snapshot first so the field values survive when init runs again after the picker.
        snapshotInputs();
        // The picker receives this screen and the callback; the callbacks in this class write both
        // the row or saved data and the field.
        minecraft.setScreenAndShow(new PickerScreen(this, kind, callback));
    }

    // ── Objective row helpers ─────────────────────────────────────────

    private void addObjectiveRowData(QuestObjective existing) {
        // These defaults apply to a null argument or to any objective class not matched below.
        String type   = "collect";
        String target = "minecraft:apple";
        String amount = "5";

        // The instanceof chain maps each objective class to its type key, target and amount; the
        // keys match those cycled by nextType.
        if (existing instanceof KillEntityObjective k) {
            type   = "kill";
            target = k.entityType().toString();
            amount = String.valueOf(k.requiredAmount());
        } else if (existing instanceof CollectItemObjective c) {
            type   = "collect";
            target = c.item().toString();
            amount = String.valueOf(c.requiredAmount());
        } else if (existing instanceof SubmitItemObjective s) {
            type   = "submit_item";
            target = s.item().toString();
            amount = String.valueOf(s.amount());
        } else if (existing instanceof BreakBlockObjective b) {
            type   = "break_block";
            target = b.block().toString();
            amount = String.valueOf(b.amount());
        } else if (existing instanceof PlaceBlockObjective p) {
            type   = "place_block";
            target = p.block().toString();
            amount = String.valueOf(p.amount());
        } else if (existing instanceof VisitBiomeObjective v) {
            type   = "visit_biome";
            target = v.biome().toString();
            amount = String.valueOf(v.amount());
        } else if (existing instanceof DimensionObjective d) {
            type   = "dimension";
            target = d.dimension().toString();
            amount = String.valueOf(d.amount());
        }

        // The index equals the list size before the add, so it matches the row's position.
        objectiveRows.add(new ObjectiveRow(objectiveRows.size(), type, target, amount));
    }

    /** Re-assign indices after a row is removed. */
    private void reindexObjectiveRows() {
        // Removal shifts later rows down one place; renumbering keeps index equal to position for
        // layout.
        for (int i = 0; i < objectiveRows.size(); i++) {
            objectiveRows.get(i).index = i;
        }
    }

    /** Re-assign indices after a row is removed. */
    private void reindexRewardRows() {
        // Removal shifts later rows down one place; renumbering keeps index equal to position for
        // layout.
        for (int i = 0; i < rewardRows.size(); i++) {
            rewardRows.get(i).index = i;
        }
    }

    private void createObjectiveWidgets(ObjectiveRow row) {
        // A placeholder Y; layoutObjectiveRows sets the real position right after.
        int rowY = rowContentTop();

        int tw  = 56;   // type button
        int tiw = 78;   // target text field
        int piw = 18;   // picker button
        int aiw = 26;   // amount field
        int rw  = 18;   // remove button
        int gap = 2;

        int tx  = leftInnerX();
        int tix = tx + tw + gap;
        int pix = tix + tiw + gap;
        int aix = pix + piw + gap;
        // 56 + 78 + 18 + 26 + 18 plus four 2 px gaps = 204, exactly innerWidth, so a row fills the
        // inner column.
        int rx  = aix + aiw + gap;

        // Cycling the type replaces the target with that type's default, overwriting any typed
        // target; row.target is updated too so a later rebuild keeps it.
        row.typeBtn = Button.builder(typeLabel(row.type), btn -> {
            row.type = nextType(row.type);
            String newTarget = defaultTarget(row.type);
            row.target = newTarget;
            row.targetInput.setValue(newTarget);
            btn.setMessage(typeLabel(row.type));
        }).bounds(tx, rowY, tw, ROW_INPUT_H).build();
        addRenderableWidget(row.typeBtn);

        row.targetInput = new EditBox(font, tix, rowY, tiw, ROW_INPUT_H, Component.literal("Target"));
        row.targetInput.setValue(row.target);
        addRenderableWidget(row.targetInput);

        // The picker kind is looked up from row.type at click time, so it follows the current
        // type.
        row.pickBtn = Button.builder(Component.literal("…"), btn -> {
            openPicker(pickerKindFor(row.type), id -> {
                row.target = id.toString();
                if (row.targetInput != null) row.targetInput.setValue(id.toString());
            });
        }).bounds(pix, rowY, piw, ROW_INPUT_H).build();
        addRenderableWidget(row.pickBtn);

        row.amountInput = new EditBox(font, aix, rowY, aiw, ROW_INPUT_H, Component.literal("Amt"));
        row.amountInput.setValue(row.amount);
        addRenderableWidget(row.amountInput);

        // The order matters: snapshot before removal captures the other rows' text, reindexing
        // precedes layout, and clamping keeps the scroll in range for the shorter list.
        row.removeBtn = Button.builder(Component.literal("x"), btn -> {
            // Preserve all current inputs before rebuild
            snapshotInputs();
            objectiveRows.remove(row);
            reindexObjectiveRows();
            clampScrolls();
            rebuildWidgets();
        }).bounds(rx, rowY, rw, ROW_INPUT_H).build();
        addRenderableWidget(row.removeBtn);
    }

    /**
     * A fixed cycle through all seven types; an unknown key restarts at collect.
     */
    private static String nextType(String type) {
        return switch (type) {
            case "collect"     -> "submit_item";
            case "submit_item" -> "kill";
            case "kill"        -> "break_block";
            case "break_block" -> "place_block";
            case "place_block" -> "visit_biome";
            case "visit_biome" -> "dimension";
            case "dimension"   -> "collect";
            default            -> "collect";
        };
    }

    /**
     * Each type's default target is a vanilla id in the registry that type picks from.
     */
    private static String defaultTarget(String type) {
        return switch (type) {
            case "collect"     -> "minecraft:apple";
            case "submit_item" -> "minecraft:iron_ingot";
            case "kill"        -> "minecraft:zombie";
            case "break_block" -> "minecraft:stone";
            case "place_block" -> "minecraft:cobblestone";
            case "visit_biome" -> "minecraft:plains";
            case "dimension"   -> "minecraft:overworld";
            default            -> "minecraft:apple";
        };
    }

    /**
     * collect and submit_item fall through to the item picker.
     */
    private static PickerScreen.RegistryKind pickerKindFor(String type) {
        return switch (type) {
            case "kill"        -> PickerScreen.RegistryKind.ENTITY;
            case "break_block", "place_block" -> PickerScreen.RegistryKind.BLOCK;
            case "visit_biome" -> PickerScreen.RegistryKind.BIOME;
            case "dimension"   -> PickerScreen.RegistryKind.DIMENSION;
            default            -> PickerScreen.RegistryKind.ITEM;
        };
    }

    /**
     * Short labels fit the 56 px type button; any unknown type shows as Collect.
     */
    private static Component typeLabel(String type) {
        return switch (type) {
            case "kill"        -> Component.literal("Kill");
            case "submit_item" -> Component.literal("Submit");
            case "break_block" -> Component.literal("Break");
            case "place_block" -> Component.literal("Place");
            case "visit_biome" -> Component.literal("Biome");
            case "dimension"   -> Component.literal("Dim");
            default            -> Component.literal("Collect");
        };
    }

    // ── Reward row helpers ────────────────────────────────────────────

    private void addRewardRowData(QuestReward existing) {
        // An xp reward keeps this diamond placeholder as its target text; the field is read-only
        // for xp and the target is ignored at save.
        String type   = "item";
        String target = "minecraft:diamond";
        String amount = "1";

        if (existing instanceof ItemReward item) {
            type   = "item";
            target = item.item().toString();
            amount = String.valueOf(item.count());
        } else if (existing instanceof ExperienceReward xp) {
            type   = "xp";
            amount = String.valueOf(xp.amount());
        }

        // As with objectives, the index equals the row's position in the list.
        rewardRows.add(new RewardRow(rewardRows.size(), type, target, amount));
    }

    private void createRewardWidgets(RewardRow row) {
        int rowY = rowContentTop();

        int tw  = 56;   // type button
        int tiw = 78;   // target text field
        int piw = 18;   // picker button
        int aiw = 26;   // amount field
        int rw  = 18;   // remove button
        int gap = 2;

        int tx  = rightInnerX();
        int tix = tx + tw + gap;
        int pix = tix + tiw + gap;
        int aix = pix + piw + gap;
        int rx  = aix + aiw + gap;

        // The toggle switches between the two reward types without resetting the target text;
        // editability and the picker follow the new type.
        row.typeBtn = Button.builder(rewardLabel(row.type), btn -> {
            row.type = row.type.equals("item") ? "xp" : "item";
            btn.setMessage(rewardLabel(row.type));
            row.targetInput.setEditable(row.type.equals("item"));
            row.pickBtn.active = row.type.equals("item");
        }).bounds(tx, rowY, tw, ROW_INPUT_H).build();
        addRenderableWidget(row.typeBtn);

        row.targetInput = new EditBox(font, tix, rowY, tiw, ROW_INPUT_H, Component.literal("Target"));
        row.targetInput.setValue(row.target);
        // Target text can be edited only for item rewards.
        row.targetInput.setEditable(row.type.equals("item"));
        addRenderableWidget(row.targetInput);

        row.pickBtn = Button.builder(Component.literal("…"), btn -> {
            openPicker(PickerScreen.RegistryKind.ITEM, id -> {
                row.target = id.toString();
                if (row.targetInput != null) row.targetInput.setValue(id.toString());
            });
        }).bounds(pix, rowY, piw, ROW_INPUT_H).build();
        // Set at creation as well as in layout so hidden rows also start in the right state.
        row.pickBtn.active = row.type.equals("item");
        addRenderableWidget(row.pickBtn);

        row.amountInput = new EditBox(font, aix, rowY, aiw, ROW_INPUT_H, Component.literal("Amt"));
        row.amountInput.setValue(row.amount);
        addRenderableWidget(row.amountInput);

        // Same order as objective removal: snapshot, remove, reindex, clamp, rebuild.
        row.removeBtn = Button.builder(Component.literal("x"), btn -> {
            // Preserve all current inputs before rebuild
            snapshotInputs();
            rewardRows.remove(row);
            reindexRewardRows();
            clampScrolls();
            rebuildWidgets();
        }).bounds(rx, rowY, rw, ROW_INPUT_H).build();
        addRenderableWidget(row.removeBtn);
    }

    private static Component rewardLabel(String type) {
        // Anything other than "xp" shows as Item.
        return type.equals("xp") ? Component.literal("XP") : Component.literal("Item");
    }

    // ── Save ──────────────────────────────────────────────────────────

    private void saveQuest() {
        // Values are read from the live widgets, not the saved* fields; title and description are
        // only trimmed, and empty text is accepted.
        String title      = titleInput.getValue().trim();
        String desc       = descriptionInput.getValue().trim();

        // An unparsable icon id falls back to minecraft:book.
        Identifier icon = Identifier.tryParse(iconInput.getValue().trim());
        if (icon == null) icon = Identifier.fromNamespaceAndPath("minecraft", "book");

        // Chapter
        Identifier chapter = Identifier.tryParse(chapterInput.getValue().trim());
        // An unparsable chapter falls back to defaultChapter.
        if (chapter == null) chapter = defaultChapter;

        List<Identifier> requires = new ArrayList<>();
        // A blank field means no prerequisite, and an unparsable one is dropped without notice.
        if (!prerequisiteInput.getValue().isBlank()) {
            Identifier reqId = Identifier.tryParse(prerequisiteInput.getValue().trim());
            if (reqId != null) requires.add(reqId);
        }

        // Objectives
        List<ObjectiveData> objectives = new ArrayList<>();
        for (ObjectiveRow row : objectiveRows) {
            String targetStr = row.targetInput.getValue().trim();
            // Rows with an empty target are skipped; a bad target becomes minecraft:dirt and a
            // non-numeric amount becomes 1, so "abc" is sent as 1.
            if (targetStr.isEmpty()) continue;
            Identifier target = parseId(targetStr, "dirt");
            int amount = parseOrDefault(row.amountInput.getValue(), 1);
            objectives.add(new ObjectiveData(row.type, target, amount));
        }

        // Rewards
        List<RewardData> rewards = new ArrayList<>();
        for (RewardRow row : rewardRows) {
            // xp rows ignore their target and send minecraft:air, while item rows with an empty
            // target are skipped.
            int amount = parseOrDefault(row.amountInput.getValue(), 1);
            Identifier target;
            if (row.type.equals("xp")) {
                target = Identifier.fromNamespaceAndPath("minecraft", "air");
            } else {
                String targetStr = row.targetInput.getValue().trim();
                if (targetStr.isEmpty()) continue;
                target = parseId(targetStr, "air");
            }
            rewards.add(new RewardData(row.type, target, amount));
        }

        Identifier targetQuestId;
        // When editing with a known id the id field is ignored, so the quest keeps its identity.
        if (editingQuestId != null) {
            targetQuestId = editingQuestId;
        } else {
            // Example: "my_quest" becomes starquest:my_quest; blank or unparsable input falls back
            // to a timestamp id.
            targetQuestId = parseQuestId(questIdInput.getValue());
            if (targetQuestId == null) {
                targetQuestId = StarquestCommon.id("quest_" + System.currentTimeMillis());
            }
        }

        // Every collected value is handed over in one call, including the unchanged canvas
        // position and the flag fields.
        QuestNetworking.requestCreateQuest(
                targetQuestId, title, desc, questX, questY, chapter,
                optional, repeatable, hidden, icon, requires, objectives, rewards
        );

        // The screen returns to the parent without checking any result from the request.
        if (minecraft != null) minecraft.setScreenAndShow(parentScreen);
    }

    // ── Rendering ─────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Full screen background
        graphics.fill(0, 0, width, height, COLOR_BG);

        // Title
        graphics.centeredText(font, title, width / 2, 8, COLOR_TITLE);
        // A 120 px accent line centred under the title text.
        int underLineW = 120;
        graphics.fill(width / 2 - underLineW / 2, 19, width / 2 + underLineW / 2, 20, COLOR_ACCENT);

        // Panels
        drawPanel(graphics, leftPanelX(),  TOP_Y, PANEL_W, INFO_PANEL_H, "Quest Details");
        // All four panels share width and height; the bottom two start at MID_Y.
        drawPanel(graphics, rightPanelX(), TOP_Y, PANEL_W, INFO_PANEL_H, "Appearance & Rules");
        drawPanel(graphics, leftPanelX(),  MID_Y, PANEL_W, ROW_PANEL_H, "Objectives");
        drawPanel(graphics, rightPanelX(), MID_Y, PANEL_W, ROW_PANEL_H, "Rewards");

        // Scroll viewport backgrounds (subtle dark inset, full SCROLL_AREA_H = 80px visible)
        // Subtract 1px border on each side to avoid overlapping the panel border.
        int scrollTop = rowContentTop() - 1;
        // The inset runs from 177 to 258, one pixel above the first row.
        int scrollBot = rowContentBottom();
        // The fill is inset 1 px from each panel edge to spare the border and uses a translucent
        // black.
        graphics.fill(leftPanelX() + 1, scrollTop, leftPanelX() + PANEL_W - 1, scrollBot, 0x40000000);
        graphics.fill(rightPanelX() + 1, scrollTop, rightPanelX() + PANEL_W - 1, scrollBot, 0x40000000);

        // Field labels (drawn before the widgets)
        drawFieldLabels(graphics);

        // Widgets (EditBoxes render their own backgrounds – must come after fills)
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // ── Custom scrollbar (drawn AFTER widgets so EditBox backgrounds don't cover it) ──
        drawScrollbar(graphics, leftPanelX(),  rowContentTop(), rowContentBottom(),
                objectiveScrollRow, objectiveRows.size());
        // Scrollbars are drawn after the widgets so the EditBox backgrounds do not cover them.
        drawScrollbar(graphics, rightPanelX(), rowContentTop(), rowContentBottom(),
                rewardScrollRow, rewardRows.size());
    }

    /** Draws a styled panel: shadow + background + header strip + title. */
    private void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, String title) {
        // Shadow border
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, COLOR_PANEL_BORDER);
        // Background
        g.fill(x, y, x + w, y + h, COLOR_PANEL_BG);
        // Header strip
        g.fill(x, y, x + w, y + HEADER_H, COLOR_PANEL_HEADER);
        // Accent line directly under header strip
        g.fill(x, y + HEADER_H, x + w, y + HEADER_H + 1, COLOR_ACCENT);
        // Small accent dot before title text
        g.fill(x + 5, y + 5, x + 10, y + 10, COLOR_ACCENT);
        // Title text
        g.text(font, title, x + 13, y + 4, COLOR_HEADER_TEXT, false);
    }

    /** Draws small labels above each EditBox (rendered behind widgets). */
    private void drawFieldLabels(GuiGraphicsExtractor g) {
        // Labels use the same fieldLabelY slots as the inputs, so each label sits 9 px above its
        // box.
        int lx = leftInnerX();
        int rx = rightInnerX();

        // Left panel labels
        g.text(font, "Title",       lx, fieldLabelY(TOP_Y, 0), COLOR_LABEL, false);
        g.text(font, "Description", lx, fieldLabelY(TOP_Y, 1), COLOR_LABEL, false);
        g.text(font, "Chapter ID",  lx, fieldLabelY(TOP_Y, 2), COLOR_LABEL, false);
        g.text(font, "Quest ID",    lx, fieldLabelY(TOP_Y, 3), COLOR_LABEL, false);

        // Right panel labels
        g.text(font, "Icon ID",      rx, fieldLabelY(TOP_Y, 0), COLOR_LABEL, false);
        g.text(font, "Prerequisite", rx, fieldLabelY(TOP_Y, 1), COLOR_LABEL, false);
        g.text(font, "Flags",        rx, fieldLabelY(TOP_Y, 2), COLOR_LABEL, false);
        // The tip uses the fourth slot of the right panel, which holds no input, and is shifted 2
        // px down.
        g.text(font, "Tip: starquest:my_quest to link", rx, fieldLabelY(TOP_Y, 3) + 2, 0xFF60607A, false);
    }

    /** Draws a slim vertical scrollbar on the right edge of a list panel. */
    private void drawScrollbar(GuiGraphicsExtractor g, int panelX, int contentTop, int contentBottom,
                               int scrollRow, int totalRows) {
        // With four rows or fewer everything fits, so no scrollbar is drawn.
        if (totalRows <= VISIBLE_ROWS) return;
        // Draw scrollbar track on the right edge (x = panelX + PANEL_W - 5, inside the panel).
        int barX   = panelX + PANEL_W - 5;
        // 258 - 178 = 80 px for the track.
        int barH   = contentBottom - contentTop;
        // Track background
        g.fill(barX, contentTop, barX + 2, contentBottom, 0x30FFFFFF);
        // Thumb
        // Example: 8 rows in an 80 px track give a 40 px thumb with a scroll range of 0..4; scroll
        // row 2 places the thumb at contentTop + 20.
        int thumbH  = Math.max(10, barH * VISIBLE_ROWS / totalRows);
        // At least 1 here because of the early return above; the Math.max below only guards the
        // division.
        int maxScrl = totalRows - VISIBLE_ROWS;
        int thumbY  = contentTop + (barH - thumbH) * scrollRow / Math.max(1, maxScrl);
        g.fill(barX, thumbY, barX + 2, thumbY + thumbH, COLOR_ACCENT);
    }

    // ── Utilities ─────────────────────────────────────────────────────

    private static Identifier parseId(String text, String fallbackPath) {
        // Surrounding whitespace is trimmed; text that does not parse falls back to the given path
        // in the minecraft namespace.
        Identifier parsed = Identifier.tryParse(text.trim());
        if (parsed != null) return parsed;
        return Identifier.fromNamespaceAndPath("minecraft", fallbackPath);
    }

    private static Identifier parseQuestId(String text) {
        // Null or blank input returns null so saveQuest can choose its timestamp fallback.
        if (text == null) return null;
        String t = text.trim();
        if (t.isEmpty()) return null;
        if (!t.contains(":")) t = "starquest:" + t;
        return Identifier.tryParse(t);
    }

    private static int parseOrDefault(String value, int fallback) {
        // Integer.parseInt throws NumberFormatException for non-numeric text and for values beyond
        // int range, so both return the fallback; zero and negative numbers pass through.
        try { return Integer.parseInt(value.trim()); } catch (NumberFormatException e) { return fallback; }
    }
}
