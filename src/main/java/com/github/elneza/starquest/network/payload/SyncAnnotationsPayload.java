/*
 * Sends a whole map from identifier to annotation as one custom payload whose type is
 * sync_annotations. The map goes through a data codec built from the key and value codecs, which
 * is then bridged onto the byte stream, so the network form follows Annotation.CODEC.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.Annotation;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncAnnotationsPayload(Map<Identifier, Annotation> annotations) implements CustomPacketPayload {

    public static final Type<SyncAnnotationsPayload> TYPE =
        new Type<>(StarquestCommon.id("sync_annotations"));

    /**
     * unboundedMap accepts any number of entries. Identifier.CODEC supplies the keys and
     * Annotation.CODEC supplies each value.
     */
    private static final Codec<Map<Identifier, Annotation>> MAP_CODEC =
        Codec.unboundedMap(Identifier.CODEC, Annotation.CODEC);

    /**
     * The entire map is encoded as a single value, and map then converts between that decoded map
     * and the record. An empty map still gives a valid payload.
     */
    public static final StreamCodec<ByteBuf, SyncAnnotationsPayload> STREAM_CODEC = ByteBufCodecs.fromCodec(MAP_CODEC)
        .map(SyncAnnotationsPayload::new, SyncAnnotationsPayload::annotations);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
