/*
 * Carries an annotation together with its identifier as a custom payload whose type is
 * save_annotation. The annotation is encoded by its existing data codec, adapted to the byte
 * stream, and a composite codec joins it with the identifier.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.Annotation;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SaveAnnotationPayload(Identifier annotationId, Annotation annotation) implements CustomPacketPayload {

    public static final Type<SaveAnnotationPayload> TYPE =
        new Type<>(StarquestCommon.id("save_annotation"));

    /**
     * fromCodec bridges Annotation.CODEC onto the network stream, so the annotation's wire form
     * follows whatever that codec encodes, with no separate network writer.
     */
    private static final StreamCodec<ByteBuf, Annotation> ANNOTATION_STREAM =
        ByteBufCodecs.fromCodec(Annotation.CODEC);

    /**
     * Writes the identifier first and the annotation second, and decodes them in that order into
     * the canonical constructor.
     */
    public static final StreamCodec<ByteBuf, SaveAnnotationPayload> STREAM_CODEC = StreamCodec.composite(
        Identifier.STREAM_CODEC, SaveAnnotationPayload::annotationId,
        ANNOTATION_STREAM, SaveAnnotationPayload::annotation,
        SaveAnnotationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
