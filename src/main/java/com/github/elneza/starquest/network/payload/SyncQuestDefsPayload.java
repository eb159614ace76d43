/*
 * Sends every quest definition, keyed by identifier, as a custom payload whose type is
 * sync_quests. Each quest is encoded by Quest.CODEC, and the resulting map codec is bridged onto
 * the byte stream.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.Quest;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncQuestDefsPayload(Map<Identifier, Quest> quests) implements CustomPacketPayload {

    public static final Type<SyncQuestDefsPayload> TYPE =
        new Type<>(StarquestCommon.id("sync_quests"));

    /**
     * Pairs Identifier.CODEC keys with Quest.CODEC values in a map codec that accepts any number
     * of quests.
     */
    private static final Codec<Map<Identifier, Quest>> MAP_CODEC =
        Codec.unboundedMap(Identifier.CODEC, Quest.CODEC);

    /**
     * map converts between the decoded map and the record. Both directions go through the single
     * quests component.
     */
    public static final StreamCodec<ByteBuf, SyncQuestDefsPayload> STREAM_CODEC = ByteBufCodecs.fromCodec(MAP_CODEC)
        .map(SyncQuestDefsPayload::new, SyncQuestDefsPayload::quests);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
