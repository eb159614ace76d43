/*
 * Sends a map from quest identifier to QuestProgress as a custom payload whose type is
 * sync_progress. It reuses QuestProgress.CODEC for each entry instead of a network-specific
 * encoding.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.QuestProgress;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncProgressPayload(Map<Identifier, QuestProgress> progress) implements CustomPacketPayload {

    public static final Type<SyncProgressPayload> TYPE =
        new Type<>(StarquestCommon.id("sync_progress"));

    /**
     * Builds the map codec from Identifier.CODEC for the keys and QuestProgress.CODEC for the
     * values, with no entry limit.
     */
    private static final Codec<Map<Identifier, QuestProgress>> MAP_CODEC =
        Codec.unboundedMap(Identifier.CODEC, QuestProgress.CODEC);

    /**
     * The whole map is encoded as one value, so if any single entry fails to encode, the payload
     * as a whole fails to encode.
     */
    public static final StreamCodec<ByteBuf, SyncProgressPayload> STREAM_CODEC = ByteBufCodecs.fromCodec(MAP_CODEC)
        .map(SyncProgressPayload::new, SyncProgressPayload::progress);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
