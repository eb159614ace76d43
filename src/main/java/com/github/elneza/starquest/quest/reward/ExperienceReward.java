/*
 * Gives a player a fixed number of experience points as a quest reward. The codec reads one
 * required integer field, and the describe and grant methods both use that stored amount directly.
 */
package com.github.elneza.starquest.quest.reward;

import com.github.elneza.starquest.quest.QuestReward;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Грант опыта игроку (XP-points, не уровни). */
public record ExperienceReward(int amount) implements QuestReward {

    /**
     * Decoding fails when the amount field is absent, since it has no default value.
     */
    public static final MapCodec<ExperienceReward> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("amount").forGetter(ExperienceReward::amount)
    ).apply(instance, ExperienceReward::new));

    @Override
    public String typeId() {
        return "experience";
    }

    @Override
    public Component describe() {
        // The amount is passed as the translation argument, so the language file controls how it
        // is shown.
        return Component.translatable("starquest.reward.experience", amount);
    }

    @Override
    public void grant(ServerPlayer player) {
        player.giveExperiencePoints(amount);
    }
}
