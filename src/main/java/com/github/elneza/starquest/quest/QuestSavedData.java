/*
 * Keeps each player's progress per quest in one saved-data object stored with the overworld. get
 * fetches or creates it, setProgress and resetAllProgress change it and mark it dirty so the game
 * writes it out, and CODEC converts it to and from the saved form.
 */
package com.github.elneza.starquest.quest;

import com.github.elneza.starquest.StarquestCommon;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Server-wide per-player quest progress, persisted to the overworld data storage.
 * Keyed by player UUID → quest id.
 */
public final class QuestSavedData extends SavedData {

    private static final Codec<Map<UUID, Map<Identifier, QuestProgress>>> PROGRESS_CODEC =
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.unboundedMap(Identifier.CODEC, QuestProgress.CODEC));

    /**
     * A save with no "by_player" entry decodes as an empty map, meaning no progress for anyone.
     */
    private static final Codec<QuestSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            PROGRESS_CODEC.optionalFieldOf("by_player", Map.of()).forGetter(d -> d.byPlayer)
    ).apply(instance, QuestSavedData::new));

    private static final SavedDataType<QuestSavedData> TYPE =
            new SavedDataType<>(StarquestCommon.id("quest_progress"),
                    QuestSavedData::new, CODEC, null);

    private final Map<UUID, Map<Identifier, QuestProgress>> byPlayer = new HashMap<>();

    public QuestSavedData() {
        this(Map.of());
    }

    /**
     * Each inner map is copied into a HashMap because setProgress puts into the inner maps, which
     * the supplied ones might not allow.
     */
    private QuestSavedData(Map<UUID, Map<Identifier, QuestProgress>> byPlayer) {
        byPlayer.forEach((uuid, progress) -> this.byPlayer.put(uuid, new HashMap<>(progress)));
    }

    public static QuestSavedData get(MinecraftServer server) {
        var level = server.getLevel(ServerLevel.OVERWORLD);
        // Without an overworld this returns a fresh empty instance that no storage holds.
        return level == null ? new QuestSavedData() : level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Map<Identifier, QuestProgress> progressFor(UUID player) {
        // Returns an immutable snapshot, so later setProgress calls do not show in it and callers
        // cannot change the stored map.
        return Map.copyOf(byPlayer.getOrDefault(player, Map.of()));
    }

    public QuestProgress progressFor(UUID player, Identifier questId) {
        // A missing player or quest yields QuestProgress.empty() without storing anything.
        return byPlayer.getOrDefault(player, Map.of()).getOrDefault(questId, QuestProgress.empty());
    }

    public void setProgress(UUID player, Identifier questId, QuestProgress progress) {
        byPlayer.computeIfAbsent(player, p -> new HashMap<>()).put(questId, progress);
        // setDirty is what gets the change saved; resetAllProgress does the same after clearing.
        setDirty();
    }

    public void resetAllProgress() {
        byPlayer.clear();
        setDirty();
    }
}
