/*
 * Objective where items are handed over rather than merely held. The codec reads "item" and a
 * required "amount", describe names the item, and isSubmitTask flags it so callers can treat it as
 * a submission instead of an inventory check.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A submit task: the player hands over {@code amount} of {@code item}. */
public record SubmitItemObjective(Identifier item, int amount)
        implements QuestObjective {

    public static final MapCodec<SubmitItemObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Identifier.CODEC.fieldOf("item").forGetter(SubmitItemObjective::item),
            Codec.INT.fieldOf("amount").forGetter(SubmitItemObjective::amount)
    ).apply(instance, SubmitItemObjective::new));

    @Override
    public String typeId() {
        return "submit_item";
    }

    @Override
    public int requiredAmount() {
        return amount;
    }

    /**
     * Returns true for this type; none of the other objectives shown here override it.
     */
    @Override
    public boolean isSubmitTask() {
        return true;
    }

    @Override
    public Component describe() {
        Optional<Holder.Reference<Item>> resolved =
                BuiltInRegistries.ITEM.get(item);
        // Uses the hover name of a one-item stack for display, or the raw id text if the item is
        // not registered.
        Component itemName = resolved
                .map(holder -> new ItemStack(holder.value()).getHoverName())
                .orElseGet(() -> Component.literal(item.toString()));
        return Component.translatable("starquest.objective.submit_item", amount, itemName);
    }
}
