/*
 * Wraps one annotation identifier in a custom payload whose type is delete_annotation; the
 * identifier is the payload's whole wire form.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DeleteAnnotationPayload(Identifier annotationId) implements CustomPacketPayload {

    public static final Type<DeleteAnnotationPayload> TYPE =
        new Type<>(StarquestCommon.id("delete_annotation"));

    /**
     * Built by mapping the identifier codec onto the record's constructor and accessor, so
     * decoding reads exactly one identifier.
     */
    public static final StreamCodec<ByteBuf, DeleteAnnotationPayload> STREAM_CODEC =
        Identifier.STREAM_CODEC.map(DeleteAnnotationPayload::new, DeleteAnnotationPayload::annotationId);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
