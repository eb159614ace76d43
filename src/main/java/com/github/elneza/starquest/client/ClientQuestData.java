/*
 * Caches the client's quest progress map and shows a toast when a synced update newly completes a
 * quest. setProgress swaps in the new snapshot and, except on the first sync, compares old and new
 * entries per quest against its QuestRegistry definition. Each toast wraps the quest's title,
 * description and icon in a throwaway advancement so the vanilla advancement toast can display
 * them. Readers get the current snapshot, or empty progress for quests it does not contain.
 */
package com.github.elneza.starquest.client;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestRegistry;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ClientQuestData {
    /**
     * Immutable snapshot, swapped atomically on each sync and empty until the first one.
     */
    private static final AtomicReference<Map<Identifier, QuestProgress>> PROGRESS = new AtomicReference<>(Map.of());
    /**
     * True until the first setProgress call. That call only seeds the cache, so the initial bulk
     * sync does not toast every quest that was already complete.
     */
    private static final AtomicBoolean FIRST_SYNC = new AtomicBoolean(true);

    private ClientQuestData() {}

    public static void setProgress(final Map<Identifier, QuestProgress> progress) {
        // getAndSet returns the prior snapshot in the same atomic step, so the comparison sees
        // exactly what was replaced.
        Map<Identifier, QuestProgress> old = PROGRESS.getAndSet(Map.copyOf(progress));
        if (FIRST_SYNC.getAndSet(false)) return;
        // Compared against the caller's map, which holds the same entries as the stored copy.
        detectCompletions(old, progress);
    }

    /** Fires a toast for each quest that just transitioned from incomplete → complete (unclaimed). */
    private static void detectCompletions(Map<Identifier, QuestProgress> old,
                                           Map<Identifier, QuestProgress> fresh) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Without a client instance there is nowhere to show a toast.
        if (mc == null) return;
        for (Map.Entry<Identifier, QuestProgress> e : fresh.entrySet()) {
            Identifier id = e.getKey();
            Quest q = QuestRegistry.get(id);
            // Progress for quests unknown to the registry is skipped.
            if (q == null) continue;
            QuestProgress np = e.getValue();
            if (np.claimed()) continue;  // already claimed, no toast
            QuestProgress op = old.get(id);
            // The old entry is first passed through QuestProgress.alignedTo with the current
            // quest. A quest absent from the old map counts as incomplete, so one that first
            // appears already complete still toasts.
            boolean wasComplete = op != null && QuestProgress.alignedTo(op, q).isComplete(q);
            boolean nowComplete = np.isComplete(q);
            if (!wasComplete && nowComplete) showCompleteToast(mc, q);
        }
    }

    private static void showCompleteToast(net.minecraft.client.Minecraft mc, Quest q) {
        // Falls back to the minecraft:book item when the quest icon id is not in the item
        // registry.
        java.util.Optional<Holder.Reference<Item>> resolved =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(q.icon());
        ItemStack icon;
        if (resolved.isPresent()) icon = new ItemStack(resolved.get().value());
        else icon = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM
                .get(Identifier.fromNamespaceAndPath("minecraft", "book")).get().value());
        // Build a dummy AdvancementHolder so we can reuse the vanilla toast widget.
        net.minecraft.advancements.Advancement dummyAdvancement = net.minecraft.advancements.Advancement.Builder
                .advancement()
                .display(icon.getItem(),
                        net.minecraft.network.chat.Component.literal(q.title()),
                        net.minecraft.network.chat.Component.literal(q.description()),
                        null,
                        net.minecraft.advancements.AdvancementType.GOAL,
                        true, false, true)
                .rewards(net.minecraft.advancements.AdvancementRewards.EMPTY)
                .requirements(net.minecraft.advancements.AdvancementRequirements.EMPTY)
                .build(Identifier.fromNamespaceAndPath(
                        StarquestCommon.MOD_ID, "toast_" + Math.abs(q.title().hashCode()))).value();
        // The display above uses the GOAL frame, shows a toast, skips the chat announcement and is
        // hidden. Ids use the absolute hash of the title, e.g. toast_12345, so quests with the
        // same title share an id.
        net.minecraft.advancements.AdvancementHolder holder =
                new net.minecraft.advancements.AdvancementHolder(
                        Identifier.fromNamespaceAndPath(StarquestCommon.MOD_ID,
                                "toast_" + Math.abs(q.title().hashCode())),
                        dummyAdvancement);
        // The advancement is only wrapped for display here and is not added to any advancement
        // tree.
        mc.gui.toastManager().addToast(new net.minecraft.client.gui.components.toasts.AdvancementToast(holder));
    }

    /**
     * Quests with no entry get QuestProgress.empty() rather than null.
     */
    public static QuestProgress progressFor(final Identifier questId) {
        return PROGRESS.get().getOrDefault(questId, QuestProgress.empty());
    }

    /**
     * Returns the immutable snapshot itself.
     */
    public static Map<Identifier, QuestProgress> all() {
        return PROGRESS.get();
    }
}
