/*
 * Sends a chapter's identifier, display name and icon as a custom payload whose type is
 * save_chapter. The payload uses a private buffer constructor and write method, which
 * CustomPacketPayload.codec joins into its stream codec.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SaveChapterPayload(Identifier chapterId, String displayName, Identifier icon)
    implements CustomPacketPayload {

    public static final Type<SaveChapterPayload> TYPE =
        new Type<>(StarquestCommon.id("save_chapter"));

    public static final StreamCodec<FriendlyByteBuf, SaveChapterPayload> STREAM_CODEC =
        CustomPacketPayload.codec(SaveChapterPayload::write, SaveChapterPayload::new);

    /**
     * Reads identifier, name and icon in the order write emits them. Reordering either side
     * without the other would shift every field.
     */
    private SaveChapterPayload(FriendlyByteBuf buf) {
        this(buf.readIdentifier(), buf.readUtf(), buf.readIdentifier());
    }

    /**
     * writeUtf and readUtf use the default maximum string length of 32767 characters, so a longer
     * display name cannot be encoded.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeIdentifier(chapterId);
        buf.writeUtf(displayName);
        buf.writeIdentifier(icon);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
