/*
 * Wraps one quest identifier in a custom network payload whose type is claim_reward; the
 * identifier is the only thing written to the stream.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClaimRewardPayload(Identifier questId) implements CustomPacketPayload {

    public static final Type<ClaimRewardPayload> TYPE = new Type<>(StarquestCommon.id("claim_reward"));

    /**
     * The identifier codec is mapped onto the record's constructor and accessor, so the bytes on
     * the wire are just the identifier's own encoding.
     */
    public static final StreamCodec<ByteBuf, ClaimRewardPayload> STREAM_CODEC =
        Identifier.STREAM_CODEC.map(ClaimRewardPayload::new, ClaimRewardPayload::questId);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
