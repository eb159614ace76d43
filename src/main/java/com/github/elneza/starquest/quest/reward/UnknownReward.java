package com.github.elneza.starquest.quest.reward;

import com.github.elneza.starquest.quest.QuestReward;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Заглушка для награды неизвестного типа. {@link #describe()} рисует красную
 * надпись «Unknown reward (removed)», {@link #grant} ничего не делает.
 */
public record UnknownReward() implements QuestReward {

    /**
     * A unit codec reads no fields and always yields the same empty record, so any stored data for
     * the reward is dropped.
     */
    public static final MapCodec<UnknownReward> MAP_CODEC = MapCodec.unit(new UnknownReward());

    @Override
    public String typeId() {
        return "unknown";
    }

    @Override
    public Component describe() {
        // The section-sign code colours the text red.
        return Component.literal("§cUnknown reward (removed)");
    }

    @Override
    public void grant(ServerPlayer player) {
        // Nothing to grant.
    }
}
