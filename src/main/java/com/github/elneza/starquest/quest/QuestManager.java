/*
 * Runs the server side of the quest system. Admin actions (create, move and delete quests, reset
 * progress, chapters and annotations) check COMMANDS_ADMIN, update QuestRegistry and the matching
 * Global*Store, then resync every online client. Kills, block breaks and places, and a periodic
 * player tick advance each player's per-objective counts in QuestSavedData; submitTask and
 * claimReward are the explicit turn-in paths. Each progress read goes through
 * QuestProgress.alignedTo so that list indices match the quest's current objectives. Quests whose
 * prerequisites are not all claimed, and claimed non-repeatable quests, are skipped everywhere.
 */
package com.github.elneza.starquest.quest;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.network.payload.CreateQuestPayload;
import com.github.elneza.starquest.network.payload.ObjectiveData;
import com.github.elneza.starquest.network.payload.RewardData;
import com.github.elneza.starquest.quest.objective.BreakBlockObjective;
import com.github.elneza.starquest.quest.objective.CollectItemObjective;
import com.github.elneza.starquest.quest.objective.DimensionObjective;
import com.github.elneza.starquest.quest.objective.KillEntityObjective;
import com.github.elneza.starquest.quest.objective.PlaceBlockObjective;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;
import com.github.elneza.starquest.quest.objective.VisitBiomeObjective;
import com.github.elneza.starquest.quest.reward.ExperienceReward;
import com.github.elneza.starquest.quest.reward.ItemReward;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.BlockEvent;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class QuestManager {
    /**
     * How often, in player ticks, inventory-, biome- and dimension-based objective progress is polled.
     */
    private static final int COLLECT_POLL_INTERVAL_TICKS = 20;

    private QuestManager() {
    }

    /**
     * Gameplay progress only advances after this hooks the handlers. Each EventResult handler
     * returns pass, so other listeners and the vanilla action still proceed.
     */
    public static void registerEvents() {
        PlayerEvent.PLAYER_JOIN.register(QuestManager::onPlayerJoin);
        EntityEvent.LIVING_DEATH.register(QuestManager::onLivingDeath);
        TickEvent.PLAYER_POST.register(QuestManager::onPlayerTick);
        BlockEvent.BREAK.register(QuestManager::onBreakBlock);
        BlockEvent.PLACE.register(QuestManager::onPlaceBlock);
    }

    /**
     * The stores are reloaded for the whole server on each join, but only the joining player is
     * sent the results.
     */
    private static void onPlayerJoin(ServerPlayer player) {
        // Re-read all persisted stores so that on-disk edits take effect.
        GlobalQuestStore.reload();
        GlobalChapterStore.reload();
        GlobalAnnotationStore.reload();
        // Stored quests must be in QuestRegistry before syncDefinitions runs, or the definitions
        // sent would omit them.
        GlobalQuestStore.all().forEach(QuestRegistry::registerDynamicQuest);

        QuestNetworking.syncDefinitions(player);
        QuestNetworking.syncProgress(player);
        QuestNetworking.syncChapters(player);
        QuestNetworking.syncAnnotations(player);
    }

    /**
     * A non-admin request is dropped silently, with no reply to the client.
     */
    public static void deleteQuest(ServerPlayer player, Identifier questId) {
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            return;
        }
        // Removing the quest from the registry also affects prerequisitesMet, which skips unknown
        // ids, so quests that required this one stop being blocked by it.
        QuestRegistry.unregisterQuest(questId);
        GlobalQuestStore.remove(questId);
        broadcastDefinitions(player);
    }

    /**
     * Progress is cleared server-wide, so every online player, not just the caller, gets a fresh
     * progress sync.
     */
    public static void resetAllProgress(ServerPlayer context) {
        if (!context.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            return;
        }
        QuestSavedData data = QuestSavedData.get(context.level().getServer());
        data.resetAllProgress();
        for (ServerPlayer online : context.level().getServer().getPlayerList().getPlayers()) {
            QuestNetworking.syncProgress(online);
        }
    }

    public static void createQuest(ServerPlayer player, CreateQuestPayload payload) {
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            return;
        }
        // Reuse the caller-assigned ID when present; otherwise mint a fresh one.
        Identifier questId = payload.questId() != null
                ? payload.questId()
                : StarquestCommon.id("quest_" + System.currentTimeMillis());
        // Objective and reward entries with unrecognised type strings are dropped while building,
        // so the stored quest can have fewer entries than the payload.
        Quest newQuest = buildQuest(payload);
        // Writing to both registry and store keeps the quest across the reload and re-register in
        // onPlayerJoin.
        QuestRegistry.registerDynamicQuest(questId, newQuest);
        GlobalQuestStore.put(questId, newQuest);

        broadcastDefinitions(player);
    }

    /**
     * Consumes the matching items from the player's inventory and adds the count to their
     * {@code submit_item} objective progress. Caps the contribution to whatever is still required;
     * surplus stays in the inventory.
     */
    public static void submitTask(ServerPlayer player, Identifier questId, int objectiveIndex) {
        // Every failed check returns silently, and the inventory is only touched once all checks
        // pass.
        Quest quest = QuestRegistry.get(questId);
        if (quest == null) {
            return;
        }
        // Guards the get below; an index from the client may be out of range.
        if (objectiveIndex < 0 || objectiveIndex >= quest.objectives().size()) {
            return;
        }
        if (!(quest.objectives().get(objectiveIndex) instanceof SubmitItemObjective submit)) {
            return;
        }
        QuestSavedData data = QuestSavedData.get(player.level().getServer());

        if (!prerequisitesMet(player, quest, data)) {
            return;
        }
        // Aligning pads missing slots with zero, so the index read below is in range for any valid
        // objectiveIndex.
        QuestProgress progress = QuestProgress.alignedTo(data.progressFor(player.getUUID(), questId), quest);
        if (progress.claimed() && !quest.repeatable()) {
            return;
        }
        // An item id missing from the registry makes the objective impossible to submit.
        Holder.Reference<Item> itemHolder = BuiltInRegistries.ITEM.get(submit.item()).orElse(null);
        if (itemHolder == null) {
            return;
        }

        // Example: amount 10 and recorded 4 give needed 6.
        int recorded = objectiveIndex < progress.objectiveProgress().size()
                ? progress.objectiveProgress().get(objectiveIndex)
                : 0;
        int needed = submit.amount() - recorded;
        if (needed <= 0) {
            return;
        }

        // Tally what's actually available before consuming — submitting nothing or partial is a no-op.
        int have = 0;
        // First pass only counts across every slot, so a shortfall leaves the inventory untouched.
        // Example: with needed 6, two stacks of 4 and 5 give have 9, which passes; a single stack
        // of 5 returns.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(itemHolder)) {
                have += s.getCount();
            }
        }
        if (have < needed) {
            return;
        }

        int toConsume = needed;
        // Second pass shrinks stacks in slot order until needed is used up. With stacks of 4 and
        // 5, it takes all 4, then 2 of the 5, leaving 3 behind.
        for (int i = 0; i < player.getInventory().getContainerSize() && toConsume > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(itemHolder)) {
                int take = Math.min(s.getCount(), toConsume);
                s.shrink(take);
                toConsume -= take;
            }
        }

        // recorded + needed always equals submit.amount(), so the objective is exactly complete
        // after a submit.
        data.setProgress(player.getUUID(), questId,
                progress.withObjectiveProgress(objectiveIndex, recorded + needed));
        QuestNetworking.syncProgress(player);
    }

    /**
     * Checks run in order: quest exists, all objectives complete, not already claimed (unless
     * repeatable), prerequisites claimed.
     */
    public static void claimReward(ServerPlayer player, Identifier questId) {
        Quest quest = QuestRegistry.get(questId);
        if (quest == null) {
            return;
        }
        QuestSavedData data = QuestSavedData.get(player.level().getServer());
        QuestProgress progress = QuestProgress.alignedTo(data.progressFor(player.getUUID(), questId), quest);
        if (!progress.isComplete(quest)) {
            return;
        }
        if (progress.claimed() && !quest.repeatable()) {
            return;
        }
        if (!prerequisitesMet(player, quest, data)) {
            return;
        }

        // Rewards are granted before progress is written.
        quest.rewards().forEach(reward -> reward.grant(player));
        // The reset leaves claimed false, so a repeatable quest never counts as claimed in
        // prerequisitesMet.
        if (quest.repeatable()) {
            // Wipe progress so the cycle restarts.
            data.setProgress(player.getUUID(), questId, QuestProgress.empty());
        } else {
            // claim keeps the objective counts and only sets the flag; later event, tick and
            // submit paths then skip this quest.
            data.setProgress(player.getUUID(), questId, progress.claim());
        }
        QuestNetworking.syncProgress(player);
    }

    /**
     * Credit goes only when the damage source's entity is a ServerPlayer; deaths with no such
     * source advance nothing.
     */
    private static EventResult onLivingDeath(LivingEntity entity, DamageSource source) {
        if (source.getEntity() instanceof ServerPlayer killer) {
            bumpMatchingObjectives(killer, obj ->
                    obj instanceof KillEntityObjective k && k.matches(entity));
        }
        return EventResult.pass();
    }

    /**
     * The player can be null here, so breaks without one are ignored.
     */
    private static EventResult onBreakBlock(Level level, BlockPos pos, BlockState state, ServerPlayer player) {
        if (player != null) {
            bumpMatchingObjectives(player, obj ->
                    obj instanceof BreakBlockObjective b && b.matches(state));
        }
        return EventResult.pass();
    }

    /**
     * Placements by non-player entities, or with a null placer, do not count.
     */
    private static EventResult onPlaceBlock(Level level, BlockPos pos, BlockState state, Entity placer) {
        if (placer instanceof ServerPlayer sp) {
            bumpMatchingObjectives(sp, obj ->
                    obj instanceof PlaceBlockObjective p && p.matches(state));
        }
        return EventResult.pass();
    }

    /**
     * Polls non-event-driven objectives (collect / visit_biome / dimension) once every
     * {@link #COLLECT_POLL_INTERVAL_TICKS} player ticks.
     */
    private static void onPlayerTick(Player player) {
        // The tick handler also fires for client-side players; only ServerPlayer instances hold
        // server progress.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Example: tickCount 40 polls, 41 to 59 return, and 60 polls again.
        if (serverPlayer.tickCount % COLLECT_POLL_INTERVAL_TICKS != 0) {
            return;
        }
        QuestSavedData data = QuestSavedData.get(serverPlayer.level().getServer());
        Level level = serverPlayer.level();
        BlockPos pos = serverPlayer.blockPosition();
        // Changes are batched so at most one progress sync goes out per poll, however many quests
        // moved.
        boolean anyChanged = false;

        for (Map.Entry<Identifier, Quest> entry : QuestRegistry.all().entrySet()) {
            Quest quest = entry.getValue();
            // Prerequisites are checked per quest before any objective is read.
            if (!prerequisitesMet(serverPlayer, quest, data)) {
                continue;
            }
            QuestProgress progress = QuestProgress.alignedTo(data.progressFor(serverPlayer.getUUID(), entry.getKey()), quest);
            if (progress.claimed() && !quest.repeatable()) {
                continue;
            }
            boolean questChanged = false;
            for (int i = 0; i < quest.objectives().size(); i++) {
                QuestObjective obj = quest.objectives().get(i);
                // Alignment makes this fallback unreachable for valid indices, but it mirrors the
                // other readers.
                int recorded = i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0;
                if (obj instanceof CollectItemObjective collect) {
                    // Clamped to the target. Example: requiredAmount 16 with 20 held records 16;
                    // with 12 held it records 12.
                    int have = Math.min(collect.countIn(serverPlayer), collect.requiredAmount());
                    // Set, don't add, the live count — collect reflects what's currently in the
                    // inventory rather than accumulating a target. Items consumed (e.g. by
                    // submit_item) drop the count back down.
                    if (have != recorded) {
                        progress = progress.withObjectiveProgress(i, have);
                        questChanged = true;
                    }
                } else if (obj instanceof VisitBiomeObjective biome && recorded < biome.requiredAmount()) {
                    if (biome.matches(level, pos)) {
                        // A single matching poll jumps straight to requiredAmount, so the amount
                        // is not a count of visits.
                        progress = progress.withObjectiveProgress(i, biome.requiredAmount());
                        questChanged = true;
                    }
                } else if (obj instanceof DimensionObjective dim && recorded < dim.requiredAmount()) {
                    if (dim.matches(level)) {
                        progress = progress.withObjectiveProgress(i, dim.requiredAmount());
                        questChanged = true;
                    }
                }
            }
            // Only quests that changed are written back, which avoids rewriting unchanged progress
            // every poll.
            if (questChanged) {
                data.setProgress(serverPlayer.getUUID(), entry.getKey(), progress);
                anyChanged = true;
            }
        }

        if (anyChanged) {
            QuestNetworking.syncProgress(serverPlayer);
        }
    }

    /**
     * Every listed prerequisite that still exists must be claimed. An empty requires list, or one
     * naming only missing quests, returns true.
     */
    private static boolean prerequisitesMet(ServerPlayer player, Quest quest, QuestSavedData data) {
        for (Identifier prereqId : quest.requires()) {
            Quest prereqQuest = QuestRegistry.get(prereqId);
            if (prereqQuest == null) {
                // Prerequisites whose definitions no longer exist are ignored.
                continue;
            }
            QuestProgress prereqProgress = QuestProgress.alignedTo(data.progressFor(player.getUUID(), prereqId), prereqQuest);
            if (!prereqProgress.claimed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Increments progress by one for every quest objective the supplied {@code matcher} accepts,
     * up to the objective's required amount.
     */
    private static void bumpMatchingObjectives(ServerPlayer player, Predicate<QuestObjective> matcher) {
        // Example: requiredAmount 3 with progress 2 becomes 3, and at 3 nothing changes. One event
        // can bump several objectives in one quest and objectives in several quests.
        QuestSavedData data = QuestSavedData.get(player.level().getServer());
        boolean anyChanged = false;

        for (Map.Entry<Identifier, Quest> entry : QuestRegistry.all().entrySet()) {
            Quest quest = entry.getValue();
            if (!prerequisitesMet(player, quest, data)) {
                continue;
            }
            QuestProgress progress = QuestProgress.alignedTo(data.progressFor(player.getUUID(), entry.getKey()), quest);
            if (progress.claimed() && !quest.repeatable()) {
                continue;
            }
            boolean questChanged = false;
            for (int i = 0; i < quest.objectives().size(); i++) {
                QuestObjective obj = quest.objectives().get(i);
                // The matcher combines a type check with the objective's own matches test, so
                // other objective types never advance here.
                if (!matcher.test(obj)) {
                    continue;
                }
                int have = i < progress.objectiveProgress().size() ? progress.objectiveProgress().get(i) : 0;
                if (have < obj.requiredAmount()) {
                    progress = progress.withObjectiveProgress(i, have + 1);
                    questChanged = true;
                }
            }
            if (questChanged) {
                data.setProgress(player.getUUID(), entry.getKey(), progress);
                anyChanged = true;
            }
        }

        if (anyChanged) {
            QuestNetworking.syncProgress(player);
        }
    }

    /**
     * The payload type names ("kill", "collect") differ from the serialized ids in
     * QuestObjectiveTypes, so this switch maps them itself. Matching ignores case because of the
     * lowercasing.
     */
    private static Quest buildQuest(CreateQuestPayload payload) {
        List<QuestObjective> objectives = new ArrayList<>();
        for (ObjectiveData d : payload.objectives()) {
            switch (d.type().toLowerCase()) {
                case "kill" -> objectives.add(new KillEntityObjective(d.target(), d.amount()));
                case "collect" -> objectives.add(new CollectItemObjective(d.target(), d.amount()));
                case "submit_item" -> objectives.add(new SubmitItemObjective(d.target(), d.amount()));
                case "break_block" -> objectives.add(new BreakBlockObjective(d.target(), d.amount()));
                case "place_block" -> objectives.add(new PlaceBlockObjective(d.target(), d.amount()));
                case "visit_biome" -> objectives.add(new VisitBiomeObjective(d.target(), d.amount()));
                case "dimension" -> objectives.add(new DimensionObjective(d.target(), d.amount()));
                // Unrecognised objective types are skipped without a warning.
                default -> {
                }
            }
        }
        List<QuestReward> rewards = new ArrayList<>();
        for (RewardData d : payload.rewards()) {
            // Reward types match without regard to case; "xp" and "experience" both give
            // ExperienceReward, and an ExperienceReward ignores target.
            if ("item".equalsIgnoreCase(d.type())) {
                rewards.add(new ItemReward(d.target(), d.amount()));
            } else if ("xp".equalsIgnoreCase(d.type()) || "experience".equalsIgnoreCase(d.type())) {
                rewards.add(new ExperienceReward(d.amount()));
            }
        }
        // Objectives and rewards come from the built lists, while all other fields, including
        // requires, are copied straight from the payload.
        return new Quest(payload.title(), payload.description(), payload.x(), payload.y(),
                payload.chapter(), payload.optional(), payload.repeatable(), payload.hidden(),
                payload.requires(), payload.icon(), objectives, rewards);
    }

    /**
     * Relocates a quest to a new grid cell. Admin-only; does nothing when the stored coordinates
     * already match the request.
     */
    public static void moveQuest(ServerPlayer player, Identifier questId, int x, int y) {
        // The log runs before the permission check, so requests from non-admins are logged too.
        StarquestCommon.LOGGER.info("[move] received {} -> ({}, {}) from {}", questId, x, y, player.getGameProfile().name());
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            return;
        }
        Quest existing = QuestRegistry.get(questId);
        if (existing == null) {
            return;
        }
        // When nothing moves, no store write and no broadcast happen.
        if (existing.x() == x && existing.y() == y) {
            return;
        }
        // Every field except x and y is carried over unchanged from the existing definition.
        Quest moved = new Quest(
                existing.title(),
                existing.description(),
                x,
                y,
                existing.chapter(),
                existing.optional(),
                existing.repeatable(),
                existing.hidden(),
                existing.requires(),
                existing.icon(),
                existing.objectives(),
                existing.rewards());
        // Re-registering under the same id replaces the old definition in the registry, and the
        // store write keeps it for later reloads.
        QuestRegistry.registerDynamicQuest(questId, moved);
        GlobalQuestStore.put(questId, moved);
        broadcastDefinitions(player);
    }

    /** Sets a chapter's display name and icon, then broadcasts to every online client. */
    public static void saveChapter(ServerPlayer player, Identifier chapterId, String displayName, Identifier icon) {
        // Null inputs fall back to an empty name and the default icon below.
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            return;
        }
        Chapter chapter = new Chapter(displayName == null ? "" : displayName,
                icon == null ? Quest.DEFAULT_ICON : icon);
        // Drop the entry entirely when nothing custom is set.
        if (!chapter.hasCustomName() && chapter.icon().equals(Quest.DEFAULT_ICON)) {
            // A chapter with neither a custom name nor a custom icon is removed from the store
            // rather than saved.
            GlobalChapterStore.remove(chapterId);
        } else {
            GlobalChapterStore.put(chapterId, chapter);
        }
        // Chapters are synced to every online player, whether the entry was saved or removed.
        for (ServerPlayer online : player.level().getServer().getPlayerList().getPlayers()) {
            QuestNetworking.syncChapters(online);
        }
        StarquestCommon.LOGGER.info("[chapter] {} saved: name='{}' icon={}",
                chapterId, chapter.displayName(), chapter.icon());
    }

    /**
     * The context player is used only to reach the server's player list; it is resynced like
     * everyone else.
     */
    private static void broadcastDefinitions(ServerPlayer context) {
        for (ServerPlayer onlinePlayer : context.level().getServer().getPlayerList().getPlayers()) {
            QuestNetworking.syncDefinitions(onlinePlayer);
        }
    }

    /** Persists an annotation and broadcasts the updated set to every online client. */
    public static void saveAnnotation(ServerPlayer player, Identifier annotationId, Annotation annotation) {
        // Non-admin requests are dropped without changing the store.
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            return;
        }
        // The annotation is stored under annotationId as given.
        GlobalAnnotationStore.put(annotationId, annotation);
        broadcastAnnotations(player);
    }

    /** Removes an annotation and broadcasts. */
    public static void deleteAnnotation(ServerPlayer player, Identifier annotationId) {
        // Deleting is also admin-only and silent on refusal.
        if (!player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
            return;
        }
        // The full annotation set is resent after removal, not just the removed id.
        GlobalAnnotationStore.remove(annotationId);
        broadcastAnnotations(player);
    }

    /**
     * Sends the whole annotation set to each online player, the caller included.
     */
    private static void broadcastAnnotations(ServerPlayer context) {
        for (ServerPlayer online : context.level().getServer().getPlayerList().getPlayers()) {
            QuestNetworking.syncAnnotations(online);
        }
    }
}
