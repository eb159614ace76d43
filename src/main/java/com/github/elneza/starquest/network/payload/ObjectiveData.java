/*
 * Describes one objective as a type string, a target identifier and an amount. read and write use
 * the same field order, and CreateQuestPayload calls them for each entry of its objective list.
 */
package com.github.elneza.starquest.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public record ObjectiveData(String type, Identifier target, int amount) {

    public static ObjectiveData read(FriendlyByteBuf buf) {
        return new ObjectiveData(buf.readUtf(), buf.readIdentifier(), buf.readVarInt());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(type);
        buf.writeIdentifier(target);
        buf.writeVarInt(amount);
    }
}
