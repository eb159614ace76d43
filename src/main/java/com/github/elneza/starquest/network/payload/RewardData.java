/*
 * Describes one reward as a type string, a target identifier and an amount. read and write keep
 * the same order, as CreateQuestPayload's reward list needs.
 */
package com.github.elneza.starquest.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public record RewardData(String type, Identifier target, int amount) {

    public static RewardData read(FriendlyByteBuf buf) {
        return new RewardData(buf.readUtf(), buf.readIdentifier(), buf.readVarInt());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(type);
        buf.writeIdentifier(target);
        buf.writeVarInt(amount);
    }
}
