/*
 * Sends a quest identifier and an objective index as a custom payload whose type is submit_task.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * @param questId        the quest this submission is for
 * @param objectiveIndex index of the objective within the quest
 */
public record SubmitTaskPayload(Identifier questId, int objectiveIndex)
    implements CustomPacketPayload {

    public static final Type<SubmitTaskPayload> TYPE =
        new Type<>(StarquestCommon.id("submit_task"));

    /**
     * Encodes the identifier first, then the index as a VarInt. For example, index 3 takes one
     * byte and -1 takes five. The codec places no bounds on the index.
     */
    public static final StreamCodec<ByteBuf, SubmitTaskPayload> STREAM_CODEC = StreamCodec.composite(
        Identifier.STREAM_CODEC, SubmitTaskPayload::questId,
        ByteBufCodecs.VAR_INT,   SubmitTaskPayload::objectiveIndex,
        SubmitTaskPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
