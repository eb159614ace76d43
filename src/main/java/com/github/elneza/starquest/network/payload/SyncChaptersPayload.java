/*
 * Sends the complete map from identifier to chapter as a custom payload whose type is
 * sync_chapters. It is encoded through Chapter.CODEC, bridged onto the byte stream, rather than by
 * a hand-written writer.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.Chapter;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncChaptersPayload(Map<Identifier, Chapter> chapters) implements CustomPacketPayload {

    public static final Type<SyncChaptersPayload> TYPE =
        new Type<>(StarquestCommon.id("sync_chapters"));

    /**
     * Combines the identifier and chapter codecs into one codec for the whole map, with no limit
     * on the number of entries.
     */
    private static final Codec<Map<Identifier, Chapter>> MAP_CODEC =
        Codec.unboundedMap(Identifier.CODEC, Chapter.CODEC);

    /**
     * Decoding produces the map that the data codec returns, and the record keeps that map as its
     * only component.
     */
    public static final StreamCodec<ByteBuf, SyncChaptersPayload> STREAM_CODEC = ByteBufCodecs.fromCodec(MAP_CODEC)
        .map(SyncChaptersPayload::new, SyncChaptersPayload::chapters);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
