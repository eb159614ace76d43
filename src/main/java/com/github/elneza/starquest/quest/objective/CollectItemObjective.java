/*
 * Objective for holding a number of one item. The codec reads "item" and a required "amount",
 * describe names the item by its stack hover name, and countIn totals matching stacks in a
 * player's inventory so the total can be compared with requiredAmount.
 */
package com.github.elneza.starquest.quest.objective;

import com.github.elneza.starquest.quest.QuestObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record CollectItemObjective(Identifier item, int amount) implements QuestObjective {

    public static final MapCodec<CollectItemObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Identifier.CODEC.fieldOf("item").forGetter(CollectItemObjective::item),
            Codec.INT.fieldOf("amount").forGetter(CollectItemObjective::amount)
    ).apply(instance, CollectItemObjective::new));

    @Override
    public String typeId() {
        return "collect_item";
    }

    @Override
    public int requiredAmount() {
        return amount;
    }

    @Override
    public Component describe() {
        Optional<Holder.Reference<Item>> resolved =
                BuiltInRegistries.ITEM.get(item);
        // Falls back to the raw id text when the item is not registered.
        Component name = resolved
                .map(holder -> new ItemStack(holder.value()).getHoverName())
                .orElseGet(() -> Component.literal(item.toString()));
        return Component.translatable("starquest.objective.collect_item", amount, name);
    }

    /** Counts how many of this objective's item are in the player's inventory. */
    public int countIn(Player player) {
        Optional<Holder.Reference<Item>> resolved =
                BuiltInRegistries.ITEM.get(item);
        // An unregistered item id can never be counted, so the result is 0.
        if (resolved.isEmpty()) return 0;
        int total = 0;
        // Scans every slot index below getContainerSize and sums whole stack counts; for example,
        // a stack of 64 and one of 10 give 74, and stacks of other items are skipped.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(resolved.get())) {
                total += stack.getCount();
            }
        }
        return total;
    }
}
