package com.github.elneza.starquest.quest;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Something granted to a player when they complete a quest.
 * Stored as {"type": "<id>", ...} in JSON.
 */
public interface QuestReward {

    /**
     * Dispatches on the "type" string; an unregistered id decodes as UnknownReward instead of
     * failing.
     */
    Codec<QuestReward> CODEC = Codec.STRING.dispatch("type", QuestReward::typeId, QuestRewardTypes::byId);

    /**
     * Must match the id the reward's codec is registered under in QuestRewardTypes, or encoding
     * and decoding disagree.
     */
    String typeId();

    /** Human-readable description of the reward. */
    Component describe();

    /** Gives the reward to the player. */
    void grant(ServerPlayer player);
}
