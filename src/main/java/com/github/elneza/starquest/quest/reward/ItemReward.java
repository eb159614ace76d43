/*
 * Gives a player a stack of a registered item as a quest reward. The codec reads an item id and a
 * count. The describe and grant methods each look the id up in the built-in item registry on every
 * call, so nothing is resolved when the reward is decoded.
 */
package com.github.elneza.starquest.quest.reward;

import com.github.elneza.starquest.quest.QuestReward;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Грант предмета игроку. Если в инвентаре не хватает места — итем дропается
 * под ноги игрока.
 *
 * <p>Если предмета нет в реестре, {@link #grant} ничего не делает, а
 * {@link #describe()} показывает его id.
 */
public record ItemReward(Identifier item, int count) implements QuestReward {

    /**
     * The item field is required; a map that holds only an item id decodes with a count of 1.
     */
    public static final MapCodec<ItemReward> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Identifier.CODEC.fieldOf("item").forGetter(ItemReward::item),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemReward::count)
    ).apply(instance, ItemReward::new));

    @Override
    public String typeId() {
        return "item";
    }

    @Override
    public Component describe() {
        Optional<Holder.Reference<Item>> resolved = BuiltInRegistries.ITEM.get(item);
        // A registered item shows its stack hover name; an unknown id falls back to its literal
        // text.
        Component name = resolved
                .map(holder -> new ItemStack(holder.value()).getHoverName())
                .orElseGet(() -> Component.literal(item.toString()));
        return Component.translatable("starquest.reward.item", count, name);
    }

    @Override
    public void grant(ServerPlayer player) {
        Optional<Holder.Reference<Item>> resolved = BuiltInRegistries.ITEM.get(item);
        // Returns silently for an unregistered id, so no stack is created.
        if (resolved.isEmpty()) return;
        ItemStack stack = new ItemStack(resolved.get().value(), count);
        // When the inventory add reports failure, the same stack object is spawned as an item
        // entity at the player's coordinates in the player's current level.
        if (!player.getInventory().add(stack)) {
            ItemEntity entity = new ItemEntity(player.level(),
                    player.getX(), player.getY(), player.getZ(), stack);
            player.level().addFreshEntity(entity);
        }
    }
}
