/*
 * Objective for placing blocks of one block id. The codec reads "block" and a required "amount",
 * describe renders a translated line with the count and block name, and matches tests a placed
 * block state against the id.
 */
package com.github.elneza.starquest.quest.objective;

import com.github.elneza.starquest.quest.QuestObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record PlaceBlockObjective(Identifier block, int amount) implements QuestObjective {

    public static final MapCodec<PlaceBlockObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("block").forGetter(PlaceBlockObjective::block),
            Codec.INT.fieldOf("amount").forGetter(PlaceBlockObjective::amount)
    ).apply(i, PlaceBlockObjective::new));

    @Override
    public String typeId() {
        return "place_block";
    }

    @Override
    public int requiredAmount() {
        return amount;
    }

    @Override
    public Component describe() {
        // An id missing from the block registry is shown as its raw text rather than a block name.
        Component name = BuiltInRegistries.BLOCK.get(block).map(h -> h.value().getName()).orElseGet(
                () -> Component.literal(block.toString()));
        return Component.translatable("starquest.objective.place_block", amount, name);
    }

    public boolean matches(BlockState state) {
        Block b = state.getBlock();
        // Compares registry ids, so any state of the block counts regardless of facing or other
        // properties.
        return BuiltInRegistries.BLOCK.getKey(b).equals(block);
    }
}
