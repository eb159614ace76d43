/*
 * Objective for entering a dimension. The codec reads "dimension" and an "amount" that defaults to
 * 1 when absent, and matches checks a level's dimension id.
 */
package com.github.elneza.starquest.quest.objective;

import com.github.elneza.starquest.quest.QuestObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public record DimensionObjective(Identifier dimension, int amount) implements QuestObjective {

    public static final MapCodec<DimensionObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("dimension").forGetter(DimensionObjective::dimension),
            Codec.INT.optionalFieldOf("amount", 1).forGetter(DimensionObjective::amount)
    ).apply(i, DimensionObjective::new));

    @Override
    public String typeId() {
        return "dimension";
    }

    @Override
    public int requiredAmount() {
        return amount;
    }

    @Override
    public Component describe() {
        // Only the dimension id text is shown; amount does not appear in the description.
        return Component.translatable("starquest.objective.dimension", dimension.toString());
    }

    public boolean matches(Level level) {
        // Exact id comparison, so "minecraft:the_nether" matches only that dimension.
        return level.dimension().identifier().equals(dimension);
    }
}
