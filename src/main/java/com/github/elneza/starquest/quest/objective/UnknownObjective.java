package com.github.elneza.starquest.quest.objective;

import com.github.elneza.starquest.quest.QuestObjective;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;

/**
 * Placeholder substituted when a quest JSON references an objective type that is no longer
 * registered. {@link com.github.elneza.starquest.quest.QuestRegistry#apply} strips it
 * from loaded quests.
 */
public record UnknownObjective() implements QuestObjective {

    /**
     * Decodes from any field set without reading it, so whatever the unknown entry held is
     * dropped.
     */
    public static final MapCodec<UnknownObjective> MAP_CODEC = MapCodec.unit(new UnknownObjective());

    @Override
    public String typeId() {
        return "unknown";
    }

    @Override
    public int requiredAmount() {
        // The maximum value means the placeholder can never be met if it is ever left unstripped.
        return Integer.MAX_VALUE;
    }

    @Override
    public Component describe() {
        // The section-sign code colors this text red in the client.
        return Component.literal("§cUnknown objective (removed)");
    }
}
