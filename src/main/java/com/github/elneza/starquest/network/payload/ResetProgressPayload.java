/*
 * Signals a progress reset through a custom payload whose type is reset_progress and which carries
 * no data.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ResetProgressPayload() implements CustomPacketPayload {

    public static final Type<ResetProgressPayload> TYPE = new Type<>(StarquestCommon.id("reset_progress"));

    /**
     * The writer ignores the buffer, and the reader builds a new empty record without reading, so
     * the body takes zero bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, ResetProgressPayload> STREAM_CODEC =
        CustomPacketPayload.codec((p, b) -> {}, b -> new ResetProgressPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
