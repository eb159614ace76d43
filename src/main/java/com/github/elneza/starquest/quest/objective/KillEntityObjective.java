/*
 * Objective for killing entities of one type. The codec reads "entity_type" and a required
 * "amount", describe uses the type's description name, and matches tests a killed entity's type
 * id.
 */
package com.github.elneza.starquest.quest.objective;

import com.github.elneza.starquest.quest.QuestObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public record KillEntityObjective(Identifier entityType, int amount) implements QuestObjective {

    public static final MapCodec<KillEntityObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Identifier.CODEC.fieldOf("entity_type").forGetter(KillEntityObjective::entityType),
            Codec.INT.fieldOf("amount").forGetter(KillEntityObjective::amount)
    ).apply(instance, KillEntityObjective::new));

    @Override
    public String typeId() {
        return "kill_entity";
    }

    @Override
    public int requiredAmount() {
        return amount;
    }

    @Override
    public Component describe() {
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(entityType);
        // If the id is not a registered entity type, the raw id text is shown instead.
        Component name = type.map(EntityType::getDescription).orElseGet(
                () -> Component.literal(entityType.toString()));
        return Component.translatable("starquest.objective.kill_entity", amount, name);
    }

    public boolean matches(Entity entity) {
        // Looks up the registry key of the entity's type and compares it with the configured id,
        // so only that exact type counts.
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(entityType);
    }
}
