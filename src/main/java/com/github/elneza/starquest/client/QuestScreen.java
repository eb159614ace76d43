package com.github.elneza.starquest.client;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.Annotation;
import com.github.elneza.starquest.quest.Chapter;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestObjective;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestRegistry;
import com.github.elneza.starquest.quest.QuestReward;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * The in-game quest book. Has two modes:
 * <ul>
 *     <li><b>Play mode</b> (default) — read-only, hover to inspect, click to claim submit-tasks and
 *         claim rewards.</li>
 *     <li><b>Edit layout mode</b> (toggle in the top-right) — admin view with a right-click context
 *         menu for adding quests and annotations, and Edit / Move / Remove actions on each node.</li>
 * </ul>
 * Node state:
 * <ul>
 *     <li>Locked — at least one prerequisite quest is unclaimed</li>
 *     <li>Available — prerequisites met, not every objective completed yet</li>
 *     <li>Complete — every objective reached its required amount</li>
 *     <li>Claimed — rewards already received</li>
 * </ul>
 */
public class QuestScreen extends Screen {

    private static Method cachedBlit5;
    private static Method cachedBlit9;
    private static final int NODE_SIZE = 24;
    private static final int PANEL_WIDTH = 200;
    private static final int SIDEBAR_WIDTH = 28;
    private static final int COLOR_LOCKED = 0xFF3A3A3A;
    private static final int COLOR_AVAILABLE = 0xFFD8B400;
    private static final int COLOR_COMPLETE = 0xFF3CB043;
    private static final int COLOR_CLAIMED = 0xFF5B8DEF;
    private static final int COLOR_LINE = 0xFF555555;
    private static final int COLOR_OPTIONAL = 0xFF8A4FBD;

    private double panX;
    private double panY;
    private double zoom = 64;

    private Identifier selected;
    private boolean editMode = false;

    private boolean showContextMenu = false;
    private double contextMenuX, contextMenuY;
    private Identifier contextTargetQuestId = null;
    private Identifier contextTargetAnnotationId = null;

    private static final int MENU_WIDTH = 130;
    private static final int ITEM_HEIGHT = 18;

    private Identifier hoveredQuestId = null;
    private Identifier hoveredAnnotationId = null;
    // Tooltip persists from one frame to the next so the cursor can move from
    // the node into the tooltip card without it vanishing the moment it leaves
    // the node hitbox. We remember the most recent hover (and tooltip bounds)
    // across frames; the active hoveredQuestId for the *current* frame is
    // re-derived from the current cursor each render.
    private Identifier lastHoveredQuestId = null;
    private int[] lastTooltipBounds = null;
    private int activeButtonX, activeButtonY, activeButtonW, activeButtonH;
    private int activeButtonObjectiveIndex = Integer.MIN_VALUE;
    private boolean activeButtonVisible = false;

    // Middle-click drag state. Press a node with the middle mouse button in edit mode to grab it,
    // hold to keep dragging, release to drop. The middle button is polled through GLFW each frame
    // to detect press/release.
    private Identifier draggingQuestId = null;
    private double dragStartMouseX, dragStartMouseY;
    private int dragStartQuestX, dragStartQuestY;
    private boolean middleButtonWasDown = false;
    // Quest currently in "follow the cursor" state, set by the right-click "Move Quest" item.
    // While set, this quest's position tracks the mouse every frame and the next left click drops
    // it where it currently is.
    private Identifier movingQuestId = null;

    // Annotation counterparts of the drag/move state above. Same poll-the-middle-mouse approach
    // handles drag; movingAnnotationId mirrors movingQuestId for right-click → "Move Annotation".
    private Identifier draggingAnnotationId = null;
    private double dragStartAnnoMouseX, dragStartAnnoMouseY;
    private float dragStartAnnoX, dragStartAnnoY;
    private Identifier movingAnnotationId = null;

    // Quests can be moved many times in a single edit session; we accumulate the ids and push
    // them to the server when the player clicks Save Layout (or, as a fallback, on screen close).
    // Annotations are different — they use the dedicated save_annotation packet, so we send
    // those immediately.
    private final java.util.Set<Identifier> dirtyQuests = new java.util.LinkedHashSet<>();

    // Persists across screen close/reopen within a JVM session so the player returns to the tab
    // they were last in instead of being jumped back to the default chapter every time.
    private static Identifier lastSelectedChapter = Quest.DEFAULT_CHAPTER;
    private Identifier currentChapter = lastSelectedChapter;

    // Top-right controls: edit-mode toggle and (in edit mode) a Save Layout button.
    // Stored so the render pass can toggle the Save Layout one's visibility.
    private net.minecraft.client.gui.components.Button editModeButton;
    private net.minecraft.client.gui.components.Button saveLayoutButton;

    public QuestScreen() {
        super(Component.translatable("starquest.screen.title"));
    }

    @Override
    protected void init() {
        // The origin (0,0) is placed at the middle of the canvas area. Example: width 428 gives
        // (428-28)/2+28 = 228.
        panX = (width - SIDEBAR_WIDTH) / 2.0 + SIDEBAR_WIDTH;
        panY = height / 2.0;

        // Prefer the chapter the player was on last time *this session* — but only if it still exists.
        // Otherwise fall back to whatever's first.
        java.util.List<Identifier> chapters = chapterIds();
        // The remembered chapter may have emptied or been removed since the last visit, so it is
        // checked against the current list.
        if (!chapters.contains(currentChapter)) {
            currentChapter = chapters.isEmpty() ? Quest.DEFAULT_CHAPTER : chapters.get(0);
            lastSelectedChapter = currentChapter;
        }

        editModeButton = net.minecraft.client.gui.components.Button.builder(
                editModeLabel(), b -> {
                    editMode = !editMode;
                    b.setMessage(editModeLabel());
                    draggingQuestId = null;
                    draggingAnnotationId = null;
                    movingQuestId = null;
                    movingAnnotationId = null;
                })
                .bounds(width - 90, 6, 84, 18)
                .build();
        addRenderableWidget(editModeButton);

        saveLayoutButton = net.minecraft.client.gui.components.Button.builder(
                Component.literal("Save Layout"), b -> saveLayout())
                .bounds(width - 90, 28, 84, 18)
                .build();
        // The render pass also syncs this flag every frame, because the toggle callback does not
        // touch this button.
        saveLayoutButton.visible = editMode;
        addRenderableWidget(saveLayoutButton);
    }

    private Component editModeLabel() {
        return Component.translatable(editMode
                ? "starquest.screen.mode.edit"
                : "starquest.screen.mode.play");
    }

    private void saveLayout() {
        // Brute-force push: send every quest in the registry, not just dirty ones.
        int sent = 0;
        for (java.util.Map.Entry<Identifier, Quest> e : QuestRegistry.all().entrySet()) {
            persistQuest(e.getKey(), e.getValue());
            sent++;
        }
        StarquestCommon.LOGGER.info("[save-layout] sent {} quest(s) to server", sent);
        // Everything has just been sent, so the dirty set is cleared and removed() does not send
        // the same quests again.
        dirtyQuests.clear();
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sendOverlayMessage(
                    Component.literal("§aSaved layout (" + sent + " quest" + (sent == 1 ? "" : "s") + ")"));
        }
    }

    /** Convert a Quest's client-side representation into a create_quest packet and send it. */
    private void persistQuest(Identifier questId, Quest q) {
        java.util.List<com.github.elneza.starquest.network.payload.ObjectiveData> objectives = new java.util.ArrayList<>();
        for (com.github.elneza.starquest.quest.QuestObjective obj : q.objectives()) {
            String type = null;
            Identifier target = null;
            int amount = obj.requiredAmount();
            if (obj instanceof com.github.elneza.starquest.quest.objective.KillEntityObjective k) {
                type = "kill";
                target = k.entityType();
            } else if (obj instanceof com.github.elneza.starquest.quest.objective.CollectItemObjective c) {
                type = "collect";
                target = c.item();
            } else if (obj instanceof com.github.elneza.starquest.quest.objective.SubmitItemObjective s) {
                type = "submit_item";
                target = s.item();
            } else if (obj instanceof com.github.elneza.starquest.quest.objective.BreakBlockObjective b) {
                type = "break_block";
                target = b.block();
            } else if (obj instanceof com.github.elneza.starquest.quest.objective.PlaceBlockObjective p) {
                type = "place_block";
                target = p.block();
            } else if (obj instanceof com.github.elneza.starquest.quest.objective.VisitBiomeObjective v) {
                type = "visit_biome";
                target = v.biome();
            } else if (obj instanceof com.github.elneza.starquest.quest.objective.DimensionObjective d) {
                type = "dimension";
                target = d.dimension();
            }
            // Objective subclasses not listed above leave type null and are dropped from the
            // packet, so saving a quest that has one sends it without that objective.
            if (type != null && target != null) {
                objectives.add(new com.github.elneza.starquest.network.payload.ObjectiveData(type, target, amount));
            }
        }

        java.util.List<com.github.elneza.starquest.network.payload.RewardData> rewards = new java.util.ArrayList<>();
        for (com.github.elneza.starquest.quest.QuestReward r : q.rewards()) {
            // Reward subclasses other than item and XP are left out of the packet.
            if (r instanceof com.github.elneza.starquest.quest.reward.ItemReward item) {
                rewards.add(new com.github.elneza.starquest.network.payload.RewardData(
                        "item", item.item(), item.count()));
            } else if (r instanceof com.github.elneza.starquest.quest.reward.ExperienceReward xp) {
                rewards.add(new com.github.elneza.starquest.network.payload.RewardData(
                        "xp", Identifier.fromNamespaceAndPath("minecraft", "air"), xp.amount()));
            }
        }

        com.github.elneza.starquest.network.QuestNetworking.requestCreateQuest(
                questId, q.title(), q.description(), q.x(), q.y(), q.chapter(), q.optional(), q.repeatable(), q.hidden(),
                q.icon(), q.requires(),
                objectives, rewards);
    }

    /** Safety net: if the player closes the screen without an explicit save, persist anyway so
     *  their work isn't lost. */
    @Override
    public void removed() {
        // Only quests marked dirty are sent here. A quest whose registry entry has disappeared is
        // skipped.
        for (Identifier id : dirtyQuests) {
            Quest q = QuestRegistry.get(id);
            if (q != null) persistQuest(id, q);
        }
        dirtyQuests.clear();
        draggingQuestId = null;
        draggingAnnotationId = null;
        movingQuestId = null;
        movingAnnotationId = null;
        // Drop cached image textures so repeated screen open/close cycles don't accumulate them.
        com.github.elneza.starquest.client.ClientImageCache.clear();
        super.removed();
    }

    private java.util.List<Identifier> chapterIds() {
        // Chapters are sorted by their full id string. The sidebar order and its 24px row slots in
        // mouseClicked rely on this same list.
        TreeSet<Identifier> ids = new TreeSet<>(Comparator.comparing(Identifier::toString));
        for (Quest q : QuestRegistry.all().values()) {
            ids.add(q.chapter());
        }
        // This guarantees at least one chapter, so the sidebar and init() always have a tab to
        // select.
        if (ids.isEmpty()) {
            ids.add(Quest.DEFAULT_CHAPTER);
        }
        return new java.util.ArrayList<>(ids);
    }

    private static String prettyChapterName(Identifier id) {
        // Path segments split on underscores and slashes become capitalised words. Example:
        // "main_story/act_one" becomes "Main Story Act One". Empty segments from doubled
        // separators are skipped.
        String[] parts = id.getPath().split("[_/]");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }

    /**
     * Filters a quest for player visibility. Hidden quests reveal themselves once every
     * required quest is CLAIMED — same gate as the quest's normal availability chain, but
     * with one extra rule: a hidden quest whose requirement points at a quest id that
     * doesn't exist short-circuits to invisible (we haven't unlocked anything missing).
     * Edit mode bypasses the gate so admins can see and edit hidden quests.
     */
    private boolean isQuestVisible(Identifier id, Quest quest) {
        if (editMode) return true;
        if (!quest.hidden()) return true;
        for (Identifier reqId : quest.requires()) {
            Quest reqQuest = QuestRegistry.get(reqId);
            // A requirement that points at an unregistered quest hides the quest for good.
            // prerequisitesMet, by contrast, ignores such a requirement.
            if (reqQuest == null) return false;
            // Progress is aligned to the required quest, so the claimed flag is read against that
            // quest's current objective list.
            QuestProgress p = QuestProgress.alignedTo(ClientQuestData.progressFor(reqId), reqQuest);
            if (!p.claimed()) return false;
        }
        return true;
    }

    private Map<Identifier, Quest> visibleQuestsInChapter() {
        Map<Identifier, Quest> out = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Quest> e : QuestRegistry.all().entrySet()) {
            if (!Objects.equals(e.getValue().chapter(), currentChapter)) continue;
            if (!isQuestVisible(e.getKey(), e.getValue())) continue;
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101018);

        if (saveLayoutButton != null) {
            saveLayoutButton.visible = editMode;
        }

        // Poll middle-mouse state every frame and process press/hold/release transitions
        // before we compute hover or render — so a freshly-grabbed quest gets the drag border
        // and a freshly-dropped quest immediately reads back its new position.
        pollDragState(mouseX, mouseY);

        Map<Identifier, Quest> quests = visibleQuestsInChapter();
        Map<Identifier, Annotation> annotations = ClientAnnotationData.forChapter(currentChapter);

        // The canvas is clipped to the area right of the sidebar. Nodes are drawn after
        // disableScissor and are not clipped.
        graphics.enableScissor(SIDEBAR_WIDTH, 0, width, height);
        if (editMode) drawGrid(graphics);

        for (Quest quest : quests.values()) {
            int x = nodeScreenX(quest);
            int y = nodeScreenY(quest);
            for (Identifier requirement : quest.requires()) {
                // Only requirements inside the visible set of this chapter get a connector. Links
                // to other chapters or to hidden quests are not drawn.
                Quest required = quests.get(requirement);
                if (required == null) continue;
                drawConnector(graphics, nodeScreenX(required), nodeScreenY(required), x, y);
            }
        }

        drawAnnotations(graphics, annotations);
        graphics.disableScissor();

        // Resolve this frame's hover. Two sources:
        //  1. The cursor is over the previously-rendered tooltip card — keep the tooltip alive so
        //     the player can interact with it (Claim button, objective rows). We re-use the bounds
        //     from last frame; one frame of hysteresis is plenty.
        //  2. The cursor is currently within a 30px box around a node.
        // Hover detection is suppressed while a quest or annotation is being dragged or moved, so
        // the tooltip doesn't pop in over the cursor mid-drag.
        hoveredQuestId = null;
        // Annotation hover has no tooltip/preview, so no persistence — only resolve it when
        // no node is hovered.
        hoveredAnnotationId = null;
        boolean anyDragging = draggingQuestId != null || movingQuestId != null
                || draggingAnnotationId != null || movingAnnotationId != null;
        if (!anyDragging) {
            // The bounds from the previous frame keep the tooltip alive while the cursor is over
            // the card, even if it is far from the node.
            if (lastHoveredQuestId != null && lastTooltipBounds != null
                    && mouseX >= lastTooltipBounds[0] && mouseX <= lastTooltipBounds[0] + lastTooltipBounds[2]
                    && mouseY >= lastTooltipBounds[1] && mouseY <= lastTooltipBounds[1] + lastTooltipBounds[3]) {
                hoveredQuestId = lastHoveredQuestId;
            }
            int hit = 30;  // generous vs. 24px node so the cursor can sit just outside the icon and still trigger
            if (hoveredQuestId == null) {
                for (Map.Entry<Identifier, Quest> entry : quests.entrySet()) {
                    Quest quest = entry.getValue();
                    int cx = nodeScreenX(quest);
                    int cy = nodeScreenY(quest);
                    // Half of 30 is 15, so the hover box spans ±15px around the node centre, 3px
                    // beyond the 24px node on each side. Node clicks in mouseClicked use only the
                    // 24px square.
                    if (mouseX >= cx - hit / 2 && mouseX <= cx + hit / 2
                            && mouseY >= cy - hit / 2 && mouseY <= cy + hit / 2) {
                        // There is no break here, so when hover boxes overlap the last quest in
                        // map order wins, unlike questAtCursor, which returns the first.
                        hoveredQuestId = entry.getKey();
                    }
                }
            }
            if (hoveredQuestId == null) {
                hoveredAnnotationId = annotationAtCursor(mouseX, mouseY);
            }
        }

        for (Map.Entry<Identifier, Quest> entry : quests.entrySet()) {
            drawNode(graphics, entry.getKey(), entry.getValue());
        }

        // Context menu draws above nodes but below tooltip and the parent's widget layer.
        if (showContextMenu) {
            drawContextMenu(graphics, mouseX, mouseY);
        }

        // Reset to "no Claim button visible" before drawing the new-frame tooltip. If the
        // tooltip is showing this frame it will set activeButtonVisible=true again on the way.
        activeButtonVisible = false;
        activeButtonObjectiveIndex = Integer.MIN_VALUE;
        // While a quest is dragged or following the cursor the remembered tooltip is discarded, so
        // it cannot come back at a stale spot when the move ends.
        if (draggingQuestId != null || movingQuestId != null) {
            lastHoveredQuestId = null;
            lastTooltipBounds = null;
        } else if (hoveredQuestId != null && !showContextMenu) {
            Quest q = QuestRegistry.get(hoveredQuestId);
            if (q != null) {
                drawHoverPreview(graphics, hoveredQuestId, q);
                lastHoveredQuestId = hoveredQuestId;
                // lastTooltipBounds was set inside drawHoverPreview.
            }
        } else {
            lastHoveredQuestId = null;
            lastTooltipBounds = null;
        }

        // The widgets (mode toggle and Save Layout) are drawn after the canvas and tooltip, so
        // they stay on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Hint banner for any free-follow state (move quest or move annotation).
        if (movingQuestId != null) {
            String hint = "Moving " + movingQuestId + " — LMB place, RMB/Esc cancel";
            drawHintBanner(graphics, hint);
        } else if (movingAnnotationId != null) {
            String hint = "Moving " + movingAnnotationId + " — LMB place, RMB/Esc cancel";
            drawHintBanner(graphics, hint);
        }

        // Draw the sidebar last so it lays on top of the scissor-clipped content.
        drawSidebar(graphics, mouseX, mouseY);
    }

    /** Floating toast drawn during a free-follow move so the player doesn't forget what they're holding. */
    private void drawHintBanner(GuiGraphicsExtractor graphics, String hint) {
        int w = font.width(hint);
        int bx = width / 2 - w / 2 - 6;
        int by = height - 40;
        graphics.fill(bx, by, bx + w + 12, by + 16, 0xE0202030);
        graphics.text(font, Component.literal(hint), bx + 6, by + 4, 0xFFFFFF00, false);
    }

    /**
     * Per-frame edge detector for middle-mouse drag.
     *
     * <ul>
     *   <li>Press edge with editMode: if an annotation or node is under the cursor, lock it as the
     *       drag target and record start positions.</li>
     *   <li>Hold: translate cursor delta to new coords and rebuild the registry entry so the
     *       next frame paints it at the new spot.</li>
     *   <li>Release edge: mark the quest dirty (it persists on the next layout save) or send the
     *       annotation to the server, and drop the drag target.</li>
     * </ul>
     */
    private void pollDragState(int mouseX, int mouseY) {
        // The middle button is read straight from GLFW every frame instead of through
        // mouseClicked, so press and release edges are found by comparing against
        // middleButtonWasDown.
        long windowHandle = minecraft.getWindow().handle();
        boolean middleDown = GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_MIDDLE) == GLFW.GLFW_PRESS;

        if (editMode) {
            if (!middleButtonWasDown && middleDown) {
                // An annotation under the cursor takes priority over a quest.
                Identifier annoHit = annotationAtCursor(mouseX, mouseY);
                if (annoHit != null) {
                    Annotation a = ClientAnnotationData.all().get(annoHit);
                    if (a != null) {
                        draggingAnnotationId = annoHit;
                        dragStartAnnoMouseX = mouseX;
                        dragStartAnnoMouseY = mouseY;
                        dragStartAnnoX = a.x();
                        dragStartAnnoY = a.y();
                    }
                } else {
                    Identifier questHit = questAtCursor(mouseX, mouseY);
                    if (questHit != null) {
                        Quest q = QuestRegistry.get(questHit);
                        if (q != null) {
                            draggingQuestId = questHit;
                            dragStartMouseX = mouseX;
                            dragStartMouseY = mouseY;
                            dragStartQuestX = q.x();
                            dragStartQuestY = q.y();
                        }
                    }
                }
            } else if (middleButtonWasDown && !middleDown) {
                if (draggingQuestId != null) {
                    Quest current = QuestRegistry.get(draggingQuestId);
                    // A dragged quest is only marked dirty. It reaches the server on Save Layout
                    // or when the screen closes, never on release.
                    if (current != null) dirtyQuests.add(draggingQuestId);
                    draggingQuestId = null;
                }
                if (draggingAnnotationId != null) {
                    Annotation current = ClientAnnotationData.all().get(draggingAnnotationId);
                    // Annotations are sent on release, through their own save packet, instead of
                    // waiting for Save Layout.
                    if (current != null) com.github.elneza.starquest.network.QuestNetworking
                            .requestSaveAnnotation(draggingAnnotationId, current);
                    draggingAnnotationId = null;
                }
            } else if (middleDown) {
                if (draggingQuestId != null) applyDragFromCursor(mouseX, mouseY);
                if (draggingAnnotationId != null) applyAnnotationDrag(mouseX, mouseY);
            }
        }
        // This is updated even outside edit mode, so switching into edit mode while the button is
        // held does not count as a fresh press edge.
        middleButtonWasDown = middleDown;

        // Right-click "Move Quest" is a follow-the-cursor state — independent from drag, so it runs
        // every frame regardless of mode (only edit mode opens the menu, and the field is reset on
        // edit-mode toggle).
        if (movingQuestId != null) {
            double deltaX = (mouseX - dragStartMouseX) / zoom;
            double deltaY = (mouseY - dragStartMouseY) / zoom;
            // Quest coordinates are integer grid cells, so the delta is rounded. Example: zoom 64
            // and a 40px cursor move gives 0.625, which rounds to a one-cell step.
            int newX = (int) Math.round(dragStartQuestX + deltaX);
            int newY = (int) Math.round(dragStartQuestY + deltaY);
            Quest old = QuestRegistry.get(movingQuestId);
            if (old != null && (old.x() != newX || old.y() != newY)) {
                Quest moved = new Quest(old.title(), old.description(), newX, newY, old.chapter(), old.optional(), old.repeatable(), old.hidden(),
                        old.requires(), old.icon(), old.objectives(), old.rewards());
                QuestRegistry.registerDynamicQuest(movingQuestId, moved);
            }
        }

        // Annotation counterpart of the quest moving-mode block above (right-click → Move).
        if (movingAnnotationId != null) {
            double deltaX = (mouseX - dragStartAnnoMouseX) / zoom;
            double deltaY = (mouseY - dragStartAnnoMouseY) / zoom;
            // Annotation coordinates are floats, so annotations move smoothly with no rounding,
            // unlike quests.
            float newX = (float) (dragStartAnnoX + deltaX);
            float newY = (float) (dragStartAnnoY + deltaY);
            Annotation old = ClientAnnotationData.all().get(movingAnnotationId);
            if (old != null && (old.x() != newX || old.y() != newY)) {
                Annotation moved = new Annotation(old.type(), old.content(), newX, newY, old.width(), old.height(),
                        old.chapter(), old.color());
                // The annotation map is copied and replaced as a whole rather than changed in
                // place, so the existing map passed to set is never mutated.
                java.util.Map<Identifier, Annotation> copy = new LinkedHashMap<>(ClientAnnotationData.all());
                copy.put(movingAnnotationId, moved);
                ClientAnnotationData.set(copy);
            }
        }
    }

    /** Node hitbox test — same hit-area we use for hover detection, in current
     *  chapter's visible-quest set. Used by middle-click drag to pick the grabbed quest. */
    private Identifier questAtCursor(double mouseX, double mouseY) {
        // This uses the same ±15px box as hover. It returns the first match in map order.
        int hit = 30;
        for (Map.Entry<Identifier, Quest> entry : visibleQuestsInChapter().entrySet()) {
            Quest quest = entry.getValue();
            int cx = nodeScreenX(quest);
            int cy = nodeScreenY(quest);
            if (mouseX >= cx - hit / 2 && mouseX <= cx + hit / 2
                    && mouseY >= cy - hit / 2 && mouseY <= cy + hit / 2) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Reposition {@link #draggingQuestId} based on cursor delta from drag start. */
    private void applyDragFromCursor(double cursorX, double cursorY) {
        if (draggingQuestId == null) return;
        double deltaX = (cursorX - dragStartMouseX) / zoom;
        double deltaY = (cursorY - dragStartMouseY) / zoom;
        int newX = (int) Math.round(dragStartQuestX + deltaX);
        int newY = (int) Math.round(dragStartQuestY + deltaY);
        Quest old = QuestRegistry.get(draggingQuestId);
        if (old == null) return;
        // A frame with no grid-cell change returns here, so the registry entry is not rebuilt and
        // the quest is not marked dirty.
        if (old.x() == newX && old.y() == newY) return;  // no movement, avoid registry churn
        Quest moved = new Quest(old.title(), old.description(), newX, newY, old.chapter(), old.optional(), old.repeatable(), old.hidden(),
                old.requires(), old.icon(), old.objectives(), old.rewards());
        QuestRegistry.registerDynamicQuest(draggingQuestId, moved);
        dirtyQuests.add(draggingQuestId);
    }

    /** Annotation counterpart of {@link #applyDragFromCursor(double, double)} — same delta math,
     *  applied to an immutable {@link Annotation} instead of a Quest record. */
    private void applyAnnotationDrag(double cursorX, double cursorY) {
        if (draggingAnnotationId == null) return;
        Annotation old = ClientAnnotationData.all().get(draggingAnnotationId);
        if (old == null) return;
        double deltaX = (cursorX - dragStartAnnoMouseX) / zoom;
        double deltaY = (cursorY - dragStartAnnoMouseY) / zoom;
        float newX = (float) (dragStartAnnoX + deltaX);
        float newY = (float) (dragStartAnnoY + deltaY);
        // Exact float equality only skips the rebuild when the cursor has not moved at all.
        if (old.x() == newX && old.y() == newY) return;
        Annotation moved = new Annotation(old.type(), old.content(), newX, newY, old.width(), old.height(),
                old.chapter(), old.color());
        java.util.Map<Identifier, Annotation> copy = new LinkedHashMap<>(ClientAnnotationData.all());
        copy.put(draggingAnnotationId, moved);
        ClientAnnotationData.set(copy);
    }

    private void drawGrid(GuiGraphicsExtractor graphics) {
        // One grid cell equals one quest coordinate unit, so the spacing is the zoom in pixels.
        // Below 4px the lines would be too dense, so none are drawn.
        int gridSize = (int) zoom;
        if (gridSize < 4) return;
        // The pan modulo the cell size aligns the lines with integer quest coordinates. Starting
        // one cell earlier covers the gap left by a negative remainder.
        int startX = (int) (panX % gridSize);
        int startY = (int) (panY % gridSize);
        for (int x = startX - gridSize; x < width; x += gridSize) {
            graphics.fill(x, 0, x + 1, height, 0x20FFFFFF);
        }
        for (int y = startY - gridSize; y < height; y += gridSize) {
            graphics.fill(SIDEBAR_WIDTH, y, width, y + 1, 0x20FFFFFF);
        }
    }

    private void drawSidebar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.fill(0, 0, SIDEBAR_WIDTH, height, 0xF0202030);
        java.util.List<Identifier> chapters = chapterIds();
        int y = 6;
        for (Identifier cid : chapters) {
            boolean selected = cid.equals(currentChapter);
            // Each row is 22px tall with 24px steps. mouseClicked uses the same 6px start and 24px
            // step to map a click to a chapter.
            boolean hovered = mouseX < SIDEBAR_WIDTH && mouseY >= y && mouseY < y + 22;
            int bg = selected ? 0xFF505080 : (hovered ? 0xFF353548 : 0xFF252535);
            graphics.fill(3, y, SIDEBAR_WIDTH - 3, y + 22, bg);
            // Item icon (16x16) in the squared button
            Identifier iconId = chapterIcon(cid);
            if (iconId != null) {
                java.util.Optional<Holder.Reference<Item>> icon = BuiltInRegistries.ITEM.get(iconId);
                if (icon.isPresent()) {
                    int iconX = 6;
                    int iconY = y + 3;
                    graphics.item(new ItemStack(icon.get()), iconX, iconY);
                }
            }
            y += 24;
        }
        // Tooltip node names when hovering — better discoverability than tiny icons alone.
        int ty = 6;
        for (Identifier cid : chapters) {
            if (mouseX < SIDEBAR_WIDTH && mouseY >= ty && mouseY < ty + 22) {
                String label = chapterDisplayName(cid);
                if (editMode) label = label + " §7(right-click to edit)";
                graphics.text(font, Component.literal(label), SIDEBAR_WIDTH + 4, ty + 4, 0xFFFFFFFF, true);
                break;
            }
            ty += 24;
        }
    }

    private String chapterDisplayName(Identifier cid) {
        Chapter custom = ClientChapterData.get(cid);
        if (custom.hasCustomName()) return custom.displayName();
        return prettyChapterName(cid);
    }

    private Identifier chapterIcon(Identifier cid) {
        Chapter custom = ClientChapterData.get(cid);
        // A chapter with the default icon falls back to the icon of its first quest in registry
        // order. With no quests it returns null and no icon is drawn.
        if (!custom.icon().equals(Quest.DEFAULT_ICON)) return custom.icon();
        // Fall back to the first quest in the chapter — keeps the sidebar meaningful for default chapters.
        Quest fallback = firstQuestInChapter(cid);
        return fallback != null ? fallback.icon() : null;
    }

    private Quest firstQuestInChapter(Identifier chapter) {
        for (Quest q : QuestRegistry.all().values()) {
            if (java.util.Objects.equals(q.chapter(), chapter)) return q;
        }
        return null;
    }

    private int nodeScreenX(Quest quest) {
        return (int) (panX + quest.x() * zoom);
    }

    private int nodeScreenY(Quest quest) {
        return (int) (panY + quest.y() * zoom);
    }

    private void drawConnector(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2) {
        // The connector has three segments: horizontal to the midpoint, vertical, then horizontal
        // into the target. Each is 2px thick.
        int midX = (x1 + x2) / 2;
        graphics.fill(Math.min(x1, midX), y1 - 1, Math.max(x1, midX), y1 + 1, COLOR_LINE);
        graphics.fill(midX - 1, Math.min(y1, y2), midX + 1, Math.max(y1, y2), COLOR_LINE);
        graphics.fill(Math.min(midX, x2), y2 - 1, Math.max(midX, x2), y2 + 1, COLOR_LINE);
    }

    private QuestState stateOf(Identifier id, Quest quest) {
        QuestProgress progress = QuestProgress.alignedTo(ClientQuestData.progressFor(id), quest);
        // A repeatable quest never shows as CLAIMED. After a claim it goes back to COMPLETE or
        // AVAILABLE, depending on its progress.
        if (progress.claimed() && !quest.repeatable()) return QuestState.CLAIMED;
        // Completion is checked before prerequisites, so a quest whose objectives are met shows
        // COMPLETE even if a prerequisite has since become unclaimed.
        if (progress.isComplete(quest)) return QuestState.COMPLETE;
        if (prerequisitesMet(quest)) return QuestState.AVAILABLE;
        return QuestState.LOCKED;
    }

    private boolean prerequisitesMet(Quest quest) {
        for (Identifier requirement : quest.requires()) {
            Quest reqQuest = QuestRegistry.get(requirement);
            // A requirement on a missing quest is skipped and does not lock the node, so deleting
            // a prerequisite unlocks its dependents.
            if (reqQuest == null) continue;
            // The raw progress is read here without alignedTo, unlike isQuestVisible, which checks
            // the claimed flag through aligned progress.
            QuestProgress req = ClientQuestData.progressFor(requirement);
            if (!req.claimed()) return false;
        }
        return true;
    }

    private void drawNode(GuiGraphicsExtractor graphics, Identifier id, Quest quest) {
        int cx = nodeScreenX(quest);
        int cy = nodeScreenY(quest);
        int x = cx - NODE_SIZE / 2;
        int y = cy - NODE_SIZE / 2;

        QuestState state = stateOf(id, quest);
        int color = switch (state) {
            case LOCKED -> COLOR_LOCKED;
            case AVAILABLE -> COLOR_AVAILABLE;
            case COMPLETE -> COLOR_COMPLETE;
            case CLAIMED -> COLOR_CLAIMED;
        };
        // Available optional quests render in purple so they read as extras.
        if (quest.optional() && state == QuestState.AVAILABLE) {
            color = COLOR_OPTIONAL;
        }
        boolean isSelected = id.equals(selected);
        boolean isHovered = id.equals(hoveredQuestId);
        boolean isDragging = id.equals(draggingQuestId) || id.equals(movingQuestId);
        int borderColor = isDragging ? 0xFFFFCC00 : (isSelected ? 0xFFFFFFFF : (isHovered ? 0xFFCCCCCC : 0xFF000000));

        // The shape shows the node type: diamond for optional, circle for quests with no
        // requirements, square otherwise. The optional check wins over the root check.
        boolean isRoot = quest.requires().isEmpty();
        if (quest.optional()) {
            fillDiamond(graphics, cx, cy, NODE_SIZE / 2 + 2, borderColor);
            fillDiamond(graphics, cx, cy, NODE_SIZE / 2, color);
        } else if (isRoot) {
            fillCircle(graphics, cx, cy, NODE_SIZE / 2 + 2, borderColor);
            fillCircle(graphics, cx, cy, NODE_SIZE / 2, color);
        } else {
            graphics.fill(x - 2, y - 2, x + NODE_SIZE + 2, y + NODE_SIZE + 2, borderColor);
            graphics.fill(x, y, x + NODE_SIZE, y + NODE_SIZE, color);
        }

        Optional<Holder.Reference<Item>> icon = BuiltInRegistries.ITEM.get(quest.icon());
        if (icon.isPresent()) {
            graphics.item(new ItemStack(icon.get()), x + 4, y + 4);
        }
    }

    private void fillDiamond(GuiGraphicsExtractor g, int cx, int cy, int half, int color) {
        for (int dy = -half; dy <= half; dy++) {
            int w = half - Math.abs(dy);
            // Each row spans 2*w+1 pixels, so the diamond is 2*half+1 pixels wide at its centre
            // row.
            g.fill(cx - w, cy + dy, cx + w + 1, cy + dy + 1, color);
        }
    }

    private void fillCircle(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        // Approximate each row's width with integer sqrt — gives a clickable-enough circle.
        int r2 = r * r;
        for (int dy = -r; dy <= r; dy++) {
            // Each row's half-width is floor(sqrt(r² - dy²)). Example: r=12, dy=5 gives sqrt(119),
            // which floors to 10.
            int w = (int) Math.sqrt(r2 - dy * dy);
            g.fill(cx - w, cy + dy, cx + w + 1, cy + dy + 1, color);
        }
    }

    /** Screen-space bounding box of an annotation's click target / draw area. */
    private int[] annotationBounds(Annotation a) {
        int sx = (int) Math.round(panX + a.x() * zoom);
        int sy = (int) Math.round(panY + a.y() * zoom);
        int w, h;
        // Text annotations keep their font size at any zoom. Only their anchor point moves with
        // pan and zoom.
        if (a.isText()) {
            w = font.width(a.content());
            h = font.lineHeight;
        } else {
            // Image sizes are given at zoom 64, so they scale with the current zoom. A size of at
            // least 1px is kept, so the hitbox never collapses.
            double factor = zoom / 64.0;
            w = Math.max(1, (int) Math.round(a.width() * factor));
            h = Math.max(1, (int) Math.round(a.height() * factor));
        }
        return new int[]{sx, sy, w, h};
    }

    /** Strict annotation hitbox test (exact bounds, no slop). Returns the topmost annotation
     *  under the cursor, or null. */
    private Identifier annotationAtCursor(double mouseX, double mouseY) {
        var annos = ClientAnnotationData.forChapter(currentChapter);
        // Iterate in reverse so the most-recently declared annotation wins on overlap —
        // matches the order they were drawn in drawAnnotations().
        java.util.List<Identifier> ids = new java.util.ArrayList<>(annos.keySet());
        // Walking the list in reverse finds the annotation drawn last, which is the topmost one on
        // screen.
        for (int i = ids.size() - 1; i >= 0; i--) {
            Identifier id = ids.get(i);
            int[] b = annotationBounds(annos.get(id));
            if (mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]) {
                return id;
            }
        }
        return null;
    }

    private void drawAnnotations(GuiGraphicsExtractor graphics, Map<Identifier, Annotation> annotations) {
        for (Map.Entry<Identifier, Annotation> e : annotations.entrySet()) {
            Identifier id = e.getKey();
            Annotation a = e.getValue();
            int[] b = annotationBounds(a);
            int sx = b[0], sy = b[1], w = b[2], h = b[3];
            boolean isSelected = id.equals(selected);
            boolean hovered = id.equals(hoveredAnnotationId);
            boolean dragging = id.equals(draggingAnnotationId) || id.equals(movingAnnotationId);
            if (a.isText()) {
                // Text is drawn in the annotation's colour, without shadow.
                graphics.text(font, Component.literal(a.content()), sx, sy, a.color(), false);
            } else if (a.isImage()) {
                Identifier tex = ClientImageCache.get(a.content());
                if (tex != null) {
                    // The whole texture (UV 0..1) is stretched to fit the scaled bounds.
                    graphics.blit(tex, sx, sy, sx + w, sy + h, 0f, 1f, 0f, 1f);
                } else {
                    // No texture available — render a placeholder so the cell isn't blank.
                    graphics.fill(sx, sy, sx + w, sy + h, 0x40FF3355);
                    graphics.fill(sx, sy, sx + w, sy + 1, 0xFFFF3355);
                    graphics.fill(sx, sy + h - 1, sx + w, sy + h, 0xFFFF3355);
                    graphics.fill(sx, sy, sx + 1, sy + h, 0xFFFF3355);
                    graphics.fill(sx + w - 1, sy, sx + w, sy + h, 0xFFFF3355);
                    graphics.centeredText(font, Component.literal("missing: " + a.content()),
                            sx + w / 2, sy + h / 2 - 4, 0xFFFFAABB);
                }
            }
            // Edit-mode bounding box. Same colour vocabulary as quests so middle-click drag and
            // hover cues stay learnable: selected = white, dragging = yellow, hovered = grey.
            if (editMode) {
                int border = dragging ? 0xFFFFCC00 : (isSelected ? 0xFFFFFFFF : (hovered ? 0xFFCCCCCC : 0x80AAAAAA));
                graphics.fill(sx - 1, sy - 1, sx + w + 1, sy, border);
                graphics.fill(sx - 1, sy + h, sx + w + 1, sy + h + 1, border);
                graphics.fill(sx - 1, sy, sx, sy + h, border);
                graphics.fill(sx + w, sy, sx + w + 1, sy + h, border);
            }
        }
    }

    private void drawHoverPreview(GuiGraphicsExtractor graphics, Identifier id, Quest quest) {
        QuestState state = stateOf(id, quest);
        QuestProgress progress = QuestProgress.alignedTo(ClientQuestData.progressFor(id), quest);

        int wrapWidth = PANEL_WIDTH - 16;
        int lineHeight = 10;
        int padding = 8;

        // This height pass must mirror the drawing pass below line for line, or the card will clip
        // or leave empty space. Example: 12 for the title, then 12 for the objectives header.
        int contentHeight = 12;
        if (quest.optional() || quest.repeatable()) contentHeight += lineHeight + 2;
        if (!quest.description().isEmpty()) {
            contentHeight += font.split(Component.literal(quest.description()), wrapWidth).size() * lineHeight + 6;
        }
        contentHeight += 12;

        java.util.List<QuestObjective> objectives = quest.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            QuestObjective objective = objectives.get(i);
            // The progress list can be shorter than the objective list, so a missing entry counts
            // as 0.
            int have = i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0;
            boolean done = have >= objective.requiredAmount();
            Component line = Component.literal(done ? "✔ " : "- ")
                    .append(objective.describe())
                    .append(Component.literal(" (" + Math.min(have, objective.requiredAmount()) + "/" + objective.requiredAmount() + ")"));
            contentHeight += font.split(line, wrapWidth).size() * lineHeight;
            if (objective.isSubmitTask() && !done && state != QuestState.CLAIMED) contentHeight += 18;
        }

        contentHeight += 18;
        for (QuestReward reward : quest.rewards()) {
            contentHeight += font.split(reward.describe(), wrapWidth).size() * lineHeight;
        }
        contentHeight += 6;
        boolean showClaim = state == QuestState.COMPLETE;
        if (showClaim) contentHeight += 20;
        else if (state == QuestState.CLAIMED && !quest.repeatable()) contentHeight += 12;
        else if (state == QuestState.LOCKED) contentHeight += 12;

        int boxW = PANEL_WIDTH;
        int boxH = contentHeight + padding * 2;
        int nx = nodeScreenX(quest);
        int ny = nodeScreenY(quest);
        int tx = nx + NODE_SIZE / 2 + 10;
        int ty = ny - boxH / 2;
        // If the card would cross the right edge, it flips to the left of the node. The vertical
        // clamp keeps it at least 4px inside the screen.
        if (tx + boxW > width - 4) tx = nx - NODE_SIZE / 2 - 10 - boxW;
        if (ty < 4) ty = 4;
        if (ty + boxH > height - 4) ty = height - boxH - 4;

        // Remember this frame's tooltip rect so the next frame can keep the tooltip alive
        // while the cursor crosses the gap between the node and the tooltip card.
        lastTooltipBounds = new int[]{tx, ty, boxW, boxH};

        graphics.fill(tx - 2, ty - 2, tx + boxW + 2, ty + boxH + 2, 0xFF808080);
        graphics.fill(tx - 1, ty - 1, tx + boxW + 1, ty + boxH + 1, 0xFF000000);
        graphics.fill(tx, ty, tx + boxW, ty + boxH, 0xFF1A1A1A);

        int textX = tx + padding;
        int textY = ty + padding;
        // Only the first title line is counted in the height pass, so a title that wraps onto more
        // lines pushes the content down past the computed box.
        for (FormattedCharSequence line : font.split(Component.literal(quest.title()).withStyle(s -> s.withBold(true)), wrapWidth)) {
            graphics.text(font, line, textX, textY, 0xFFFFFFFF, false);
            textY += lineHeight;
        }
        textY += 2;

        if (quest.optional() || quest.repeatable()) {
            StringBuilder tags = new StringBuilder();
            if (quest.optional()) tags.append("[Optional] ");
            if (quest.repeatable()) tags.append("[Repeatable]");
            graphics.text(font, Component.literal(tags.toString().trim()), textX, textY, 0xFFB080FF, false);
            textY += lineHeight + 2;
        }

        if (!quest.description().isEmpty()) {
            for (FormattedCharSequence line : font.split(Component.literal(quest.description()), wrapWidth)) {
                graphics.text(font, line, textX, textY, 0xFFC8C8C8, false);
                textY += lineHeight;
            }
            textY += 6;
        }

        graphics.text(font, Component.translatable("starquest.screen.objectives"), textX, textY, 0xFFE0E0E0, false);
        textY += 12;
        for (int i = 0; i < objectives.size(); i++) {
            QuestObjective objective = objectives.get(i);
            int have = i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0;
            boolean done = have >= objective.requiredAmount();
            Component line = Component.literal(done ? "✔ " : "- ")
                    .append(objective.describe())
                    .append(Component.literal(" (" + Math.min(have, objective.requiredAmount()) + "/" + objective.requiredAmount() + ")"));
            for (FormattedCharSequence wrapped : font.split(line, wrapWidth)) {
                graphics.text(font, wrapped, textX, textY, done ? 0xFF70E070 : 0xFFB0B0B0, false);
                textY += lineHeight;
            }
            if (objective.isSubmitTask() && !done && state != QuestState.CLAIMED) {
                int buttonY = textY;
                int buttonX = textX;
                int buttonW = wrapWidth;
                int buttonH = 14;
                boolean haveItems = hasItemsOnClient(objective);
                int btnColor = haveItems ? 0xFF7A4DBF : COLOR_LOCKED;
                graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, btnColor);
                graphics.centeredText(font, Component.translatable("starquest.screen.submit"),
                        buttonX + buttonW / 2, buttonY + 3, 0xFFFFFFFF);
                // Only one button is tracked. With several unfinished submit objectives the last
                // one drawn wins, and a Claim button drawn later replaces it.
                activeButtonX = buttonX;
                activeButtonY = buttonY;
                activeButtonW = buttonW;
                activeButtonH = buttonH;
                activeButtonObjectiveIndex = i;
                activeButtonVisible = true;
                textY += buttonH + 4;
            }
        }

        textY += 6;
        graphics.text(font, Component.translatable("starquest.screen.rewards"), textX, textY, 0xFFE0E0E0, false);
        textY += 12;
        for (QuestReward reward : quest.rewards()) {
            for (FormattedCharSequence wrapped : font.split(reward.describe(), wrapWidth)) {
                graphics.text(font, wrapped, textX, textY, 0xFFB0B0FF, false);
                textY += lineHeight;
            }
        }
        textY += 6;

        if (state == QuestState.COMPLETE) {
            int buttonY = textY;
            int buttonX = tx + padding;
            int buttonW = boxW - padding * 2;
            int buttonH = 14;
            graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, COLOR_COMPLETE);
            graphics.centeredText(font, Component.translatable("starquest.screen.claim"),
                    buttonX + buttonW / 2, buttonY + 3, 0xFF102010);
            activeButtonX = buttonX;
            activeButtonY = buttonY;
            activeButtonW = buttonW;
            activeButtonH = buttonH;
            activeButtonObjectiveIndex = -1;
            activeButtonVisible = true;
        } else if (state == QuestState.CLAIMED && !quest.repeatable()) {
            graphics.text(font, Component.translatable("starquest.screen.claimed"),
                    textX, textY, 0xFF9090FF, false);
        } else if (state == QuestState.LOCKED) {
            graphics.text(font, Component.translatable("starquest.screen.locked"),
                    textX, textY, 0xFFE08080, false);
        }
    }

    private boolean hasItemsOnClient(QuestObjective objective) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return false;
        }
        if (objective instanceof SubmitItemObjective submit) {
            net.minecraft.core.Holder.Reference<Item> holder = BuiltInRegistries.ITEM.get(submit.item()).orElse(null);
            if (holder == null) return false;
            int have = 0;
            // Every inventory slot is counted, including armour and offhand slots if the container
            // reports them. This only picks the button colour; the server still decides the
            // submission.
            for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
                ItemStack s = mc.player.getInventory().getItem(i);
                if (s.is(holder)) have += s.getCount();
            }
            return have >= submit.amount();
        }
        return false;
    }

    private java.util.List<String> currentContextOptions() {
        if (contextTargetAnnotationId != null) {
            return java.util.List.of("Edit Annotation", "Move Annotation", "Remove Annotation");
        }
        if (contextTargetQuestId != null) {
            return java.util.List.of("Edit Quest", "Move Quest", "Remove Quest");
        }
        return java.util.List.of("Add Quest", "Add Text", "Add Image", "Reset All Progress");
    }

    private void drawContextMenu(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!editMode) return;
        int x = (int) contextMenuX;
        int y = (int) contextMenuY;
        java.util.List<String> options = currentContextOptions();
        int menuHeight = options.size() * ITEM_HEIGHT;
        graphics.fill(x - 1, y - 1, x + MENU_WIDTH + 1, y + menuHeight + 1, 0xFFFFFFFF);
        graphics.fill(x, y, x + MENU_WIDTH, y + menuHeight, 0xFF202020);
        for (int i = 0; i < options.size(); i++) {
            int itemY = y + i * ITEM_HEIGHT;
            boolean hov = mouseX >= x && mouseX <= x + MENU_WIDTH && mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT;
            if (hov) graphics.fill(x, itemY, x + MENU_WIDTH, itemY + ITEM_HEIGHT, 0xFFA0A0A0);
            graphics.text(font, Component.literal(options.get(i)), x + 6, itemY + 5, hov ? 0xFFFFFF00 : 0xFFFFFFFF, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Free-follow mode: left commits the move, right cancels and snaps back.
        // Either way we return true so the click doesn't fall through to the surrounding canvas.
        if (movingQuestId != null) {
            // LMB sends the quest at once and also marks it dirty, so it is sent again on Save
            // Layout or on close.
            if (event.button() == 0) {
                Quest q = QuestRegistry.get(movingQuestId);
                if (q != null) {
                    dirtyQuests.add(movingQuestId);
                    persistQuest(movingQuestId, q);
                }
                movingQuestId = null;
                return true;
            }
            if (event.button() == 1) {
                Quest q = QuestRegistry.get(movingQuestId);
                if (q != null) {
                    // The saved start coordinates put the quest back where it was before the move.
                    Quest restored = new Quest(q.title(), q.description(), dragStartQuestX, dragStartQuestY,
                            q.chapter(), q.optional(), q.repeatable(), q.hidden(), q.requires(), q.icon(), q.objectives(), q.rewards());
                    QuestRegistry.registerDynamicQuest(movingQuestId, restored);
                }
                movingQuestId = null;
                return true;
            }
        }
        if (movingAnnotationId != null) {
            if (event.button() == 0) {
                Annotation a = ClientAnnotationData.all().get(movingAnnotationId);
                if (a != null) com.github.elneza.starquest.network.QuestNetworking
                        .requestSaveAnnotation(movingAnnotationId, a);
                movingAnnotationId = null;
                return true;
            }
            if (event.button() == 1) {
                Annotation a = ClientAnnotationData.all().get(movingAnnotationId);
                if (a != null) {
                    Annotation restored = new Annotation(a.type(), a.content(), dragStartAnnoX, dragStartAnnoY,
                            a.width(), a.height(), a.chapter(), a.color());
                    java.util.Map<Identifier, Annotation> copy = new LinkedHashMap<>(ClientAnnotationData.all());
                    copy.put(movingAnnotationId, restored);
                    ClientAnnotationData.set(copy);
                }
                movingAnnotationId = null;
                return true;
            }
        }
        // Chapter sidebar — left-click switches, right-click in edit mode opens the edit modal.
        if (event.button() == 0 && event.x() < SIDEBAR_WIDTH) {
            int y = 6;
            for (Identifier cid : chapterIds()) {
                if (event.y() >= y && event.y() < y + 22) {
                    currentChapter = cid;
                    lastSelectedChapter = cid;
                    // Stale hover from the previous tab — clear so the tooltip can't linger over an unrelated node.
                    lastHoveredQuestId = null;
                    lastTooltipBounds = null;
                    return true;
                }
                y += 24;
            }
            return true;
        }
        // The button rect is the one from the last rendered frame. It only fires while a quest is
        // hovered, because the id to send comes from hoveredQuestId.
        if (event.button() == 0 && activeButtonVisible
                && event.x() >= activeButtonX && event.x() <= activeButtonX + activeButtonW
                && event.y() >= activeButtonY && event.y() <= activeButtonY + activeButtonH) {
            if (hoveredQuestId != null) {
                if (activeButtonObjectiveIndex >= 0) {
                    StarquestClient.requestSubmitTask(hoveredQuestId, activeButtonObjectiveIndex);
                } else {
                    StarquestClient.requestClaim(hoveredQuestId);
                }
            }
            return true;
        }
        // Block grid interaction (deselect / context menu) when the click lands inside the
        // tooltip rect but missed the Claim/Submit button — otherwise the click would fall
        // through to the canvas.
        if (event.button() == 0 && hoveredQuestId != null && lastTooltipBounds != null
                && event.x() >= lastTooltipBounds[0] && event.x() <= lastTooltipBounds[0] + lastTooltipBounds[2]
                && event.y() >= lastTooltipBounds[1] && event.y() <= lastTooltipBounds[1] + lastTooltipBounds[3]) {
            return true;
        }
        // Right-clicks on the sidebar in edit mode are consumed even when they miss a tab, so no
        // context menu opens over the sidebar.
        if (event.button() == 1 && editMode && event.x() < SIDEBAR_WIDTH) {
            int y = 6;
            for (Identifier cid : chapterIds()) {
                if (event.y() >= y && event.y() < y + 22) {
                    minecraft.setScreenAndShow(new EditChapterScreen(this, cid));
                    return true;
                }
                y += 24;
            }
            return true;
        }
        // A left click with the menu open always closes it, even if it misses every option.
        if (event.button() == 0 && showContextMenu) {
            int optionIndex = getHoveredMenuOptionIndex(event.x(), event.y());
            // The option indices match the order of the lists in currentContextOptions. Reordering
            // either one changes which action runs.
            if (optionIndex != -1) {
                if (contextTargetAnnotationId != null) {
                    if (optionIndex == 0) onEditAnnotationClicked(contextTargetAnnotationId);
                    else if (optionIndex == 1) onStartMoveAnnotation(contextTargetAnnotationId, event.x(), event.y());
                    else if (optionIndex == 2) onRemoveAnnotationClicked(contextTargetAnnotationId);
                } else if (contextTargetQuestId != null) {
                    if (optionIndex == 0) onEditQuestClicked(contextTargetQuestId);
                    else if (optionIndex == 1) onStartMoveQuest(contextTargetQuestId, event.x(), event.y());
                    else if (optionIndex == 2) onRemoveQuestClicked(contextTargetQuestId);
                } else {
                    if (optionIndex == 0) onAddQuestClicked();
                    else if (optionIndex == 1) onAddAnnotationClicked("text");
                    else if (optionIndex == 2) onAddAnnotationClicked("image");
                    else if (optionIndex == 3) onResetProgressClicked();
                }
            }
            showContextMenu = false;
            return true;
        }
        // Clicking empty canvas with the left button neither selects nor deselects; only Esc
        // clears the selection.
        if (event.button() == 0) {
            // A click on an annotation selects it even if a quest node sits underneath it.
            // Selection-only: quest claim semantics can't apply to text/images.
            Identifier annoHit = annotationAtCursor(event.x(), event.y());
            if (annoHit != null) {
                selected = annoHit;
                return true;
            }
            for (Map.Entry<Identifier, Quest> entry : visibleQuestsInChapter().entrySet()) {
                Quest quest = entry.getValue();
                int x = nodeScreenX(quest) - NODE_SIZE / 2;
                int y = nodeScreenY(quest) - NODE_SIZE / 2;
                // Clicks use the exact 24px square, which is smaller than the 30px hover box, so a
                // hovered node may not react to a click at its edge.
                if (event.x() >= x && event.x() <= x + NODE_SIZE && event.y() >= y && event.y() <= y + NODE_SIZE) {
                    handleNodeClick(entry.getKey(), quest);
                    return true;
                }
            }
        } else if (event.button() == 1 && editMode) {
            contextTargetQuestId = null;
            contextTargetAnnotationId = null;
            Identifier annoHit = annotationAtCursor(event.x(), event.y());
            if (annoHit != null) {
                contextTargetAnnotationId = annoHit;
            } else {
                for (Map.Entry<Identifier, Quest> entry : visibleQuestsInChapter().entrySet()) {
                    Quest quest = entry.getValue();
                    int x = nodeScreenX(quest) - NODE_SIZE / 2;
                    int y = nodeScreenY(quest) - NODE_SIZE / 2;
                    if (event.x() >= x && event.x() <= x + NODE_SIZE && event.y() >= y && event.y() <= y + NODE_SIZE) {
                        contextTargetQuestId = entry.getKey();
                        break;
                    }
                }
            }
            contextMenuX = event.x();
            contextMenuY = event.y();
            showContextMenu = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void handleNodeClick(Identifier questId, Quest quest) {
        selected = questId;
        QuestState state = stateOf(questId, quest);
        QuestProgress progress = QuestProgress.alignedTo(ClientQuestData.progressFor(questId), quest);
        // A click on a complete node claims directly. A click on an available node submits the
        // first unfinished submit objective, and nothing else.
        if (state == QuestState.COMPLETE) {
            StarquestClient.requestClaim(questId);
            return;
        }
        if (state != QuestState.AVAILABLE) return;
        for (int i = 0; i < quest.objectives().size(); i++) {
            QuestObjective obj = quest.objectives().get(i);
            if (obj.isSubmitTask()) {
                int have = i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0;
                if (have < obj.requiredAmount()) {
                    StarquestClient.requestSubmitTask(questId, i);
                    return;
                }
            }
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // Esc cancels any pending free-follow move (quest or annotation) and snaps the
            // subject back to its start position; otherwise it closes the open context menu,
            // then clears the selection, and finally falls through to the vanilla handler.
            if (movingQuestId != null) {
                Quest q = QuestRegistry.get(movingQuestId);
                if (q != null) {
                    Quest restored = new Quest(q.title(), q.description(), dragStartQuestX, dragStartQuestY,
                            q.chapter(), q.optional(), q.repeatable(), q.hidden(), q.requires(), q.icon(), q.objectives(), q.rewards());
                    QuestRegistry.registerDynamicQuest(movingQuestId, restored);
                }
                movingQuestId = null;
                return true;
            }
            if (movingAnnotationId != null) {
                Annotation a = ClientAnnotationData.all().get(movingAnnotationId);
                if (a != null) {
                    Annotation restored = new Annotation(a.type(), a.content(), dragStartAnnoX, dragStartAnnoY,
                            a.width(), a.height(), a.chapter(), a.color());
                    java.util.Map<Identifier, Annotation> copy = new LinkedHashMap<>(ClientAnnotationData.all());
                    copy.put(movingAnnotationId, restored);
                    ClientAnnotationData.set(copy);
                }
                movingAnnotationId = null;
                return true;
            }
            if (showContextMenu) { showContextMenu = false; return true; }
            // Each Esc press undoes one layer (move, menu, selection) before the default handler
            // can close the screen.
            if (selected != null) { selected = null; return true; }
        }
        return super.keyPressed(event);
    }

    private int getHoveredMenuOptionIndex(double mouseX, double mouseY) {
        java.util.List<String> options = currentContextOptions();
        for (int i = 0; i < options.size(); i++) {
            int itemY = (int) contextMenuY + (i * ITEM_HEIGHT);
            if (mouseX >= contextMenuX && mouseX <= contextMenuX + MENU_WIDTH && mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT) {
                return i;
            }
        }
        return -1;
    }

    private void onAddQuestClicked() {
        // This turns the menu's screen position back into grid units, the inverse of nodeScreenX.
        // Example: 100px right of the origin at zoom 64 rounds to x=2.
        int questX = (int) Math.round((contextMenuX - panX) / zoom);
        int questY = (int) Math.round((contextMenuY - panY) / zoom);
        if (minecraft != null) {
            minecraft.setScreenAndShow(new CreateQuestScreen(this, questX, questY, currentChapter));
        }
    }

    private void onAddAnnotationClicked(String type) {
        float posX = (float) ((contextMenuX - panX) / zoom);
        float posY = (float) ((contextMenuY - panY) / zoom);
        Identifier annoId = com.github.elneza.starquest.StarquestCommon
                .id("anno_" + System.currentTimeMillis());
        if (minecraft != null) {
            minecraft.setScreenAndShow(new EditAnnotationScreen(
                    this, annoId, currentChapter, type, posX, posY, null));
        }
    }

    private void onEditQuestClicked(Identifier questId) {
        Quest quest = QuestRegistry.get(questId);
        if (quest != null && minecraft != null) {
            minecraft.setScreenAndShow(new CreateQuestScreen(this, quest.x(), quest.y(), questId, quest));
        }
    }

    /**
     * Enter follow-the-cursor mode. The given quest becomes the subject, a cursor anchor
     * is captured, and the mouse-driven tracking in {@link #pollDragState(int, int)} moves it
     * as long as {@link #movingQuestId} is set. The next LMB commits (sends create_quest to
     * server), RMB cancels (snaps back to the captured start position).
     */
    private void onStartMoveQuest(Identifier questId, double mouseX, double mouseY) {
        Quest q = QuestRegistry.get(questId);
        if (q == null) return;
        movingQuestId = questId;
        // The cursor where Move was chosen serves as the anchor — the quest's "world" delta is
        // measured relative to this point.
        dragStartMouseX = mouseX;
        dragStartMouseY = mouseY;
        dragStartQuestX = q.x();
        dragStartQuestY = q.y();
        selected = questId;
    }

    private void onRemoveQuestClicked(Identifier questId) {
        if (selected != null && selected.equals(questId)) selected = null;
        // Delegate to the network layer.
        com.github.elneza.starquest.network.QuestNetworking.requestDeleteQuest(questId);
    }

    private void onEditAnnotationClicked(Identifier annotationId) {
        Annotation a = ClientAnnotationData.all().get(annotationId);
        if (a != null && minecraft != null) {
            minecraft.setScreenAndShow(new EditAnnotationScreen(
                    this, annotationId, a.chapter(), a.type(), a.x(), a.y(), a));
        }
    }

    private void onStartMoveAnnotation(Identifier annotationId, double mouseX, double mouseY) {
        Annotation a = ClientAnnotationData.all().get(annotationId);
        if (a == null) return;
        movingAnnotationId = annotationId;
        // The annotation anchor is the cursor as well, so the annotation position tracks the
        // cursor's offset from where Move was chosen, in grid units.
        dragStartAnnoMouseX = mouseX;
        dragStartAnnoMouseY = mouseY;
        dragStartAnnoX = a.x();
        dragStartAnnoY = a.y();
        selected = annotationId;
    }

    private void onRemoveAnnotationClicked(Identifier annotationId) {
        if (selected != null && selected.equals(annotationId)) selected = null;
        com.github.elneza.starquest.network.QuestNetworking.requestDeleteAnnotation(annotationId);
    }

    private void onResetProgressClicked() {
        StarquestClient.requestResetProgress();
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Panning is allowed only when no button, hovered node or move is active, so dragging
        // across the tooltip or a node does not shift the canvas.
        if (event.button() == 0 && !showContextMenu && event.x() > SIDEBAR_WIDTH
                && activeButtonObjectiveIndex == Integer.MIN_VALUE && hoveredQuestId == null
                && movingQuestId == null && movingAnnotationId == null) {
            panX += dx;
            panY += dy;
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean isPauseScreen() {
        // Returns false so the game keeps running in single player while the book is open.
        return false;
    }

    private enum QuestState { LOCKED, AVAILABLE, COMPLETE, CLAIMED }
}
