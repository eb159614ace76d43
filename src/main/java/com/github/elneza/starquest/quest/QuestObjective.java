package com.github.elneza.starquest.quest;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;

/**
 * Polymorphic quest goal. The codec for each implementation is chosen by {@link QuestObjectiveTypes}
 * based on a {@code type} field on the serialized object.
 */
public interface QuestObjective {

    /** Discriminator string emitted in the serialized {@code type} field. */
    String typeId();

    /** Goal count. For an item objective this is the number of items; for kills, the number of deaths. */
    int requiredAmount();

    Component describe();

    /** Whether this objective is a submit task, turned in explicitly rather than tracked automatically. */
    default boolean isSubmitTask() {
        return false;
    }

    /**
     * The dispatch reads "type" first and then decodes the other fields with the codec that byId
     * returns.
     */
    Codec<QuestObjective> CODEC = Codec.STRING
            .dispatch("type", QuestObjective::typeId, QuestObjectiveTypes::byId);
}
