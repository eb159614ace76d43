/*
 * Wraps one quest identifier in a custom payload whose type is delete_quest. It is serialized
 * through a private buffer constructor and a write method rather than a mapped codec.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DeleteQuestPayload(Identifier questId) implements CustomPacketPayload {

    public static final Type<DeleteQuestPayload> TYPE = new Type<>(StarquestCommon.id("delete_quest"));

    /**
     * CustomPacketPayload.codec takes the writer first and the reader second. Both sides touch
     * only the single identifier, which keeps them symmetric.
     */
    public static final StreamCodec<FriendlyByteBuf, DeleteQuestPayload> STREAM_CODEC =
        CustomPacketPayload.codec(DeleteQuestPayload::write, DeleteQuestPayload::new);

    private DeleteQuestPayload(FriendlyByteBuf buf) { this(buf.readIdentifier()); }

    private void write(FriendlyByteBuf buf) { buf.writeIdentifier(questId); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
