package com.github.elneza.starquest.quest;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.objective.UnknownObjective;

import dev.architectury.registry.ReloadListenerRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Registry of quests loaded from datapacks. The map is replaced as a whole on each reload. */
public final class QuestRegistry extends SimpleJsonResourceReloadListener<Quest> {

    /**
     * Replaced wholesale, never mutated in place, so readers on other threads see either the old
     * map or the new one, never a half-built one.
     */
    private static Map<Identifier, Quest> quests = Map.of();

    public QuestRegistry() {
        super(Quest.CODEC, FileToIdConverter.json("quests"));
    }

    public static void registerReloadListener() {
        ReloadListenerRegistry.register(PackType.SERVER_DATA, new QuestRegistry(), StarquestCommon.id("quests"));
    }

    @Override
    protected void apply(Map<Identifier, Quest> datapackQuests, ResourceManager resourceManager, ProfilerFiller profiler) {
        // A quest may reference an objective type that is no longer registered.
        // Strip the UnknownObjective placeholders and log each one skipped.
        Map<Identifier, Quest> combined = new HashMap<>();
        for (Map.Entry<Identifier, Quest> entry : datapackQuests.entrySet()) {
            Quest q = entry.getValue();
            // Sized to the original list because at most every objective survives.
            List<QuestObjective> filtered = new ArrayList<>(q.objectives().size());
            for (QuestObjective o : q.objectives()) {
                if (o instanceof UnknownObjective) {
                    StarquestCommon.LOGGER.warn("Quest '{}' references a removed objective type; objective skipped.", entry.getKey());
                    continue;
                }
                filtered.add(o);
            }
            // Rebuild the quest only when something was dropped; otherwise the decoded instance is
            // kept as is.
            if (filtered.size() != q.objectives().size()) {
                q = new Quest(q.title(), q.description(), q.x(), q.y(), q.chapter(), q.optional(),
                        q.repeatable(), q.hidden(), q.requires(), q.icon(), filtered, q.rewards());
            }
            combined.put(entry.getKey(), q);
        }
        // Reload in-game-created quests and let their ids take precedence over datapack quests
        // with the same id.
        GlobalQuestStore.reload();
        Map<Identifier, Quest> globals = GlobalQuestStore.all();
        // Applied after the datapack entries, so an in-game quest overwrites a datapack quest with
        // the same id.
        globals.forEach(combined::put);
        // Map.copyOf rejects null keys or values, so a null from either source makes the reload
        // throw.
        quests = Map.copyOf(combined);
    }

    public static Map<Identifier, Quest> all() {
        return quests;
    }

    public static Quest get(Identifier id) {
        return quests.get(id);
    }

    public static void loadFromSync(Map<Identifier, Quest> synced) {
        // The synced map fully replaces local state, including any dynamic quests registered
        // earlier.
        quests = Map.copyOf(synced);
    }

    /** Add or replace a quest in the local registry without a full reload. */
    public static void registerDynamicQuest(Identifier id, Quest quest) {
        // Copy, modify, then swap, which keeps the published map immutable; each call costs a full
        // copy.
        Map<Identifier, Quest> copy = new HashMap<>(quests);
        copy.put(id, quest);
        quests = Map.copyOf(copy);
    }

    /** Remove a quest from the local registry without a full reload. */
    public static void unregisterQuest(Identifier id) {
        Map<Identifier, Quest> copy = new HashMap<>(quests);
        copy.remove(id);
        quests = Map.copyOf(copy);
    }
}
