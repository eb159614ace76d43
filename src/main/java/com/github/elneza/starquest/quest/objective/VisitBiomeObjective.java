/*
 * Objective for visiting a biome. The codec reads "biome" and an "amount" that defaults to 1 when
 * absent, and matches checks the biome at a given position in a level.
 */
package com.github.elneza.starquest.quest.objective;

import com.github.elneza.starquest.quest.QuestObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public record VisitBiomeObjective(Identifier biome, int amount) implements QuestObjective {

    public static final MapCodec<VisitBiomeObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("biome").forGetter(VisitBiomeObjective::biome),
            Codec.INT.optionalFieldOf("amount", 1).forGetter(VisitBiomeObjective::amount)
    ).apply(i, VisitBiomeObjective::new));

    @Override
    public String typeId() {
        return "visit_biome";
    }

    @Override
    public int requiredAmount() {
        return amount;
    }

    @Override
    public Component describe() {
        // Only the biome id text is shown, not amount.
        return Component.translatable("starquest.objective.visit_biome", biome.toString());
    }

    public boolean matches(Level level, BlockPos pos) {
        // The key is rebuilt on each call from the stored id.
        ResourceKey<Biome> targetKey =
                ResourceKey.create(Registries.BIOME, biome);
        // is compares the biome holder's key, so an id that names no registered biome never
        // matches.
        return level.getBiome(pos).is(targetKey);
    }
}
