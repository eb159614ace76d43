/*
 * Lists identifiers from one source, chosen by RegistryKind: the item, entity-type or block
 * registries, biomes or dimensions from the current connection, or QuestRegistry's quests. It
 * shows them sorted in an 8×5 scrollable grid filtered by a search box. The constructor loads and
 * filters once, and each search edit re-runs applyFilter, which rebuilds `filtered` and clamps
 * scrollRow. Drawing, hover testing and clicks share the grid origin, the 32px CELL pitch and the
 * 30px cell body, so a pointer position maps to an index into `filtered`. A left click on a cell
 * hands that ID to the callback and returns to the parent screen. A left click outside the panel,
 * or Escape, returns without calling it.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.quest.QuestRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/** Modal picker screen that browses the IDs of a registry and hands the
 *  clicked one to a callback. Search is a case-insensitive substring match
 *  against namespaced IDs. */
public class PickerScreen extends Screen {

    /**
     * The kind picks both the ID source in loadIds and how each cell is drawn in drawCellContent.
     */
    public enum RegistryKind { ITEM, ENTITY, BLOCK, BIOME, DIMENSION, QUEST }

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 220;

    // Grid geometry. Items render at 16x16 so the cell has to be at least
    // that big, with a small gap between cells. Cell size kept as a const
    // so the hover-detection math stays in sync with the render code.
    private static final int COLS = 8;
    private static final int VISIBLE_ROWS = 5;
    private static final int CELL = 32;        // outer cell pitch (gap baked in)
    private static final int CELL_GAP = 2;
    /**
     * The grid is 8×32 = 256 wide and 5×32 = 160 tall. Starting 22px into the 300px panel, it ends
     * at 278, and the scrollbar track sits 4px past that.
     */
    private static final int GRID_W = COLS * CELL;
    private static final int GRID_H = VISIBLE_ROWS * CELL;

    // Colors
    private static final int COLOR_DIM          = 0xC0000000;
    private static final int COLOR_PANEL_BG     = 0xFF14141E;
    private static final int COLOR_PANEL_BORDER = 0xFF32324A;
    private static final int COLOR_PANEL_HEADER = 0xFF23233A;
    private static final int COLOR_ACCENT       = 0xFF9A6DDF;
    private static final int COLOR_HEADER_TEXT  = 0xFFEEEFFF;
    private static final int COLOR_CELL         = 0xFF1E1E2E;
    private static final int COLOR_CELL_HOVER   = 0xFF3A3A5A;
    private static final int COLOR_RESULT_TEXT  = 0xFF9090A8;

    private final Screen parent;
    private final Consumer<Identifier> onPick;
    private final RegistryKind kind;

    private EditBox searchBox;
    /**
     * Kept apart from the search box so init can restore the query when the widgets are rebuilt.
     */
    private String search = "";
    private final List<Identifier> allIds = new ArrayList<>();
    /**
     * Replaced by a new list on every applyFilter. Indices from hoveredIndex refer to this list.
     */
    private List<Identifier> filtered = new ArrayList<>();
    /**
     * Counts rows, not entries: the first visible entry is scrollRow × COLS.
     */
    private int scrollRow = 0;

    public PickerScreen(Screen parent, RegistryKind kind, Consumer<Identifier> onPick) {
        super(Component.literal(titleFor(kind)));
        this.parent = parent;
        this.kind = kind;
        this.onPick = onPick;
        // IDs are loaded once per screen, so the search only narrows this fixed list.
        loadIds();
        applyFilter();
    }

    private static String titleFor(RegistryKind kind) {
        return switch (kind) {
            case ITEM      -> "Pick Item";
            case ENTITY    -> "Pick Entity";
            case BLOCK     -> "Pick Block";
            case BIOME     -> "Pick Biome";
            case DIMENSION -> "Pick Dimension";
            case QUEST     -> "Pick Quest";
        };
    }

    /** Pulls the {@link Identifier} out of a registry {@link ResourceKey}. */
    private static Identifier idOf(ResourceKey<?> key) {
        return key.identifier();
    }

    private void loadIds() {
        allIds.clear();
        switch (kind) {
            case ITEM -> BuiltInRegistries.ITEM.keySet().forEach(allIds::add);
            case ENTITY -> BuiltInRegistries.ENTITY_TYPE.keySet().forEach(allIds::add);
            case BLOCK -> BuiltInRegistries.BLOCK.keySet().forEach(allIds::add);
            case BIOME, DIMENSION -> {
                Minecraft mc = Minecraft.getInstance();
                // Biomes come from the connection's registry access and dimensions from its
                // levels, so they are only available while connected.
                RegistryAccess.Frozen access = mc.getConnection() != null
                        ? mc.getConnection().registryAccess()
                        : null;
                // Any exception is swallowed. IDs added before the failure stay in the list, which
                // then also skips the fallback below.
                if (access != null) {
                    try {
                        if (kind == RegistryKind.BIOME) {
                            Registry<Biome> r = access.lookupOrThrow(Registries.BIOME);
                            r.listElementIds().forEach(k -> allIds.add(idOf(k)));
                        } else {
                            mc.getConnection().levels().forEach(k -> allIds.add(idOf(k)));
                        }
                    } catch (Exception ignored) { /* fall through to static fallback */ }
                }
                // The fallback applies only when nothing was added: no connection, a failure
                // before the first ID, or an empty source.
                if (allIds.isEmpty()) {
                    // Fallback when the registry is unavailable: a few common vanilla entries.
                    if (kind == RegistryKind.BIOME) {
                        allIds.add(Identifier.withDefaultNamespace("plains"));
                        allIds.add(Identifier.withDefaultNamespace("desert"));
                        allIds.add(Identifier.withDefaultNamespace("forest"));
                        allIds.add(Identifier.withDefaultNamespace("taiga"));
                        allIds.add(Identifier.withDefaultNamespace("jungle"));
                        allIds.add(Identifier.withDefaultNamespace("swamp"));
                        allIds.add(Identifier.withDefaultNamespace("savanna"));
                        allIds.add(Identifier.withDefaultNamespace("badlands"));
                        allIds.add(Identifier.withDefaultNamespace("ocean"));
                        allIds.add(Identifier.withDefaultNamespace("nether_wastes"));
                        allIds.add(Identifier.withDefaultNamespace("the_end"));
                    } else {
                        allIds.add(Identifier.withDefaultNamespace("overworld"));
                        allIds.add(Identifier.withDefaultNamespace("the_nether"));
                        allIds.add(Identifier.withDefaultNamespace("the_end"));
                    }
                }
            }
            case QUEST -> QuestRegistry.all().keySet().forEach(allIds::add);
        }
        // Sorting uses the full "namespace:path" string, so entries are grouped by namespace
        // first; for example "minecraft:stone" comes before any "starquest:" ID.
        allIds.sort(Comparator.comparing(Identifier::toString));
    }

    private void applyFilter() {
        if (search.isEmpty()) {
            filtered = new ArrayList<>(allIds);
        } else {
            // Both sides are lower-cased and the namespace is part of the match. A query of "Oak"
            // finds "minecraft:dark_oak_log", and "minecraft:" matches every vanilla entry.
            String q = search.toLowerCase();
            filtered = new ArrayList<>();
            for (Identifier id : allIds) {
                if (id.toString().toLowerCase().contains(q)) filtered.add(id);
            }
        }
        // Ceiling division by COLS. For example, 100 results give 13 rows and maxRow 8, while 17
        // results give 3 rows and maxRow 0. Clamping keeps a narrower search from leaving the view
        // past the last row.
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        int maxRow = Math.max(0, totalRows - VISIBLE_ROWS);
        scrollRow = Math.max(0, Math.min(maxRow, scrollRow));
    }

    private int panelX() { return (this.width  - PANEL_W) / 2; }
    private int panelY() { return (this.height - PANEL_H) / 2; }
    /**
     * The grid starts below the search box, which spans py+24 to py+40.
     */
    private int gridX()  { return panelX() + 22; }
    private int gridY()  { return panelY() + 46; }

    @Override
    protected void init() {
        int px = panelX(), py = panelY();
        searchBox = new EditBox(this.font, px + 8, py + 24, PANEL_W - 16, 16, Component.literal("Search"));
        searchBox.setValue(search);
        // Every edit stores the text and re-filters immediately, so the grid and count follow each
        // keystroke.
        searchBox.setResponder(s -> {
            search = s;
            applyFilter();
        });
        addRenderableWidget(searchBox);
        // Focus goes to the search box so typing filters without clicking it first.
        setFocused(searchBox);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dim the world so the grid pops.
        graphics.fill(0, 0, width, height, COLOR_DIM);

        int px = panelX(), py = panelY();
        graphics.fill(px - 1, py - 1, px + PANEL_W + 1, py + PANEL_H + 1, COLOR_PANEL_BORDER);
        graphics.fill(px, py, px + PANEL_W, py + PANEL_H, COLOR_PANEL_BG);
        graphics.fill(px, py, px + PANEL_W, py + 18, COLOR_PANEL_HEADER);
        graphics.fill(px, py + 18, px + PANEL_W, py + 19, COLOR_ACCENT);
        graphics.text(font, title, px + 8, py + 5, COLOR_HEADER_TEXT, false);

        // Shows the filtered count, right-aligned 8px from the panel edge.
        String countText = filtered.size() + " results";
        graphics.text(font, countText, px + PANEL_W - 8 - font.width(countText), py + 5, COLOR_RESULT_TEXT, false);

        drawGrid(graphics, mouseX, mouseY);
        drawScrollbar(graphics);

        // Widgets are drawn after the custom panel, and the hover label after them, so the label
        // stays on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Tooltip for the hovered cell (name under cursor).
        int hovered = hoveredIndex(mouseX, mouseY);
        if (hovered != -1) {
            Identifier id = filtered.get(hovered);
            graphics.text(font, Component.literal(id.toString()), mouseX, mouseY, 0xFFFFFFFF);
        }
    }

    private void drawGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int gx = gridX(), gy = gridY();
        int start = scrollRow * COLS;
        // The 30px body leaves the last 2px of each 32px pitch as a gap. hoveredIndex uses the
        // same 30px limit, so the highlight and the click target agree.
        int cellSize = 30;
        int capacity = COLS * VISIBLE_ROWS;

        for (int i = 0; i < capacity; i++) {
            int idx = start + i;
            // Stops at the end of `filtered`, leaving the rest of a partly filled last page empty.
            if (idx >= filtered.size()) break;
            int col = i % COLS;
            int row = i / COLS;
            int cx = gx + col * CELL;
            int cy = gy + row * CELL;
            boolean hovered = mouseX >= cx && mouseX < cx + cellSize
                    && mouseY >= cy && mouseY < cy + cellSize;
            graphics.fill(cx, cy, cx + cellSize, cy + cellSize, hovered ? COLOR_CELL_HOVER : COLOR_CELL);
            drawCellContent(graphics, filtered.get(idx), cx, cy, cellSize, cellSize);
        }
    }

    private void drawCellContent(GuiGraphicsExtractor graphics, Identifier id, int cx, int cy, int cw, int ch) {
        switch (kind) {
            case ITEM -> {
                // An ID that resolves to no item leaves the cell as a bare background.
                Item item = BuiltInRegistries.ITEM.get(id).map(Holder.Reference::value)
                        .orElse(null);
                if (item != null) {
                    // Center the 16px icon in the cell.
                    graphics.item(new ItemStack(item), cx + (cw - 16) / 2, cy + (ch - 16) / 2);
                }
            }
            case ENTITY -> {
                // Show the entity's spawn egg when there is one.
                Identifier eggId = Identifier.fromNamespaceAndPath(id.getNamespace(),
                        id.getPath() + "_spawn_egg");
                var holder = BuiltInRegistries.ITEM.get(eggId);
                if (holder.isPresent() && holder.get().value() != Items.AIR) {
                    graphics.item(new ItemStack(holder.get().value()),
                            cx + (cw - 16) / 2, cy + (ch - 16) / 2);
                } else {
                    drawTextFallback(graphics, id, cx, cy, cw, ch);
                }
            }
            case BLOCK -> {
                Block b = BuiltInRegistries.BLOCK.get(id).map(Holder.Reference::value)
                        .orElse(null);
                if (b != null) {
                    // Blocks whose item form is AIR get the text label. The return skips the
                    // fallback for blocks that have an icon.
                    Item asItem = b.asItem();
                    if (asItem != Items.AIR) {
                        graphics.item(new ItemStack(asItem), cx + (cw - 16) / 2, cy + (ch - 16) / 2);
                        return;
                    }
                }
                drawTextFallback(graphics, id, cx, cy, cw, ch);
            }
            case BIOME, DIMENSION, QUEST -> drawTextFallback(graphics, id, cx, cy, cw, ch);
        }
    }

    private void drawTextFallback(GuiGraphicsExtractor graphics, Identifier id, int cx, int cy, int cw, int ch) {
        String text = id.getPath();
        // Paths longer than 7 characters become 6 characters plus an ellipsis, for example
        // "nether_wastes" becomes "nether…". A 7-character path is shown whole.
        if (text.length() > 7) text = text.substring(0, 6) + "…";
        graphics.centeredText(font, Component.literal(text),
                cx + cw / 2, cy + ch / 2 - 4, 0xFFCCCCDD);
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        // No scrollbar is drawn when every row fits in the five visible ones.
        if (totalRows <= VISIBLE_ROWS) return;
        int gx = gridX(), gy = gridY();
        int trackX = gx + GRID_W + 4;
        graphics.fill(trackX, gy, trackX + 2, gy + GRID_H, 0x30FFFFFF);
        // Thumb height is proportional to the visible share, with a 10px minimum. For 13 rows it
        // is 160×5/13 = 61.
        int thumbH = Math.max(10, GRID_H * VISIBLE_ROWS / totalRows);
        int maxScroll = totalRows - VISIBLE_ROWS;
        // With maxScroll 8 and scrollRow 4, the thumb top is gy + (160-61)×4/8 = gy+49. The early
        // return already guarantees maxScroll ≥ 1.
        int thumbY = gy + (GRID_H - thumbH) * scrollRow / Math.max(1, maxScroll);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbH, COLOR_ACCENT);
    }

    private int hoveredIndex(double mouseX, double mouseY) {
        int gx = gridX(), gy = gridY();
        if (mouseX < gx || mouseX >= gx + GRID_W || mouseY < gy || mouseY >= gy + GRID_H) return -1;
        int relX = (int) (mouseX - gx);
        int relY = (int) (mouseY - gy);
        // Only treat inside the 30px cell body (not the 2px gap) as a hit.
        if (relX % CELL >= 30) return -1;
        if (relY % CELL >= 30) return -1;
        // For example, relX 70 and relY 40 give col 2 and row 1. At scrollRow 3 the index is
        // (3+1)×8+2 = 34.
        int col = relX / CELL;
        int row = relY / CELL;
        int idx = (scrollRow + row) * COLS + col;
        // Empty cells in a partly filled last row resolve to no entry.
        if (idx < 0 || idx >= filtered.size()) return -1;
        return idx;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Button 0 is the primary mouse button. Other buttons go straight to super.
        if (event.button() == 0) {
            int idx = hoveredIndex(event.x(), event.y());
            if (idx != -1) {
                onPick.accept(filtered.get(idx));
                // onPick runs before the parent is shown, so any state it sets is in place when
                // the parent's init runs.
                minecraft.setScreenAndShow(parent);
                return true;
            }
            // Outside panel = dismiss.
            int px = panelX(), py = panelY();
            // The test uses strict comparisons, so points exactly on the panel edge count as
            // inside. Clicks inside the panel that miss a cell go to super, which lets the search
            // box take focus.
            if (event.x() < px || event.x() > px + PANEL_W
                    || event.y() < py || event.y() > py + PANEL_H) {
                minecraft.setScreenAndShow(parent);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        int maxRow = Math.max(0, totalRows - VISIBLE_ROWS);
        // Only the sign of scrollY counts: each event moves one row, and scrolling up lowers
        // scrollRow. The event is reported as handled wherever the pointer is.
        int delta = scrollY > 0 ? -1 : (scrollY < 0 ? 1 : 0);
        scrollRow = Math.max(0, Math.min(maxRow, scrollRow + delta));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape returns without calling onPick. Every other key goes to super, which reaches the
        // search box.
        if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            minecraft.setScreenAndShow(parent);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override public boolean isPauseScreen() { return false; }
}
