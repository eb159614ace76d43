/*
 * Sends a quest identifier together with x and y coordinates as a custom payload whose type is
 * move_quest.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MoveQuestPayload(Identifier questId, int x, int y) implements CustomPacketPayload {

    public static final Type<MoveQuestPayload> TYPE = new Type<>(StarquestCommon.id("move_quest"));

    /**
     * composite encodes the fields in the listed order (identifier, then x, then y) and decodes
     * them in that same order before calling the canonical constructor. A VarInt stores 0 to 127
     * in one byte, but any negative coordinate takes five bytes.
     */
    public static final StreamCodec<ByteBuf, MoveQuestPayload> STREAM_CODEC = StreamCodec.composite(
        Identifier.STREAM_CODEC, MoveQuestPayload::questId,
        ByteBufCodecs.VAR_INT, MoveQuestPayload::x,
        ByteBufCodecs.VAR_INT, MoveQuestPayload::y,
        MoveQuestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
