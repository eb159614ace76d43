/*
 * Packs a full quest definition into a custom payload: the text, the grid position, the chapter,
 * three flags, the icon, prerequisite ids, objectives and rewards. The codec pairs the private
 * write method with the private buffer constructor, so both must handle the fields in the same
 * order. ObjectiveData and RewardData encode their own list entries. Only questId gets a presence
 * flag, which lets it be null.
 */
package com.github.elneza.starquest.network.payload;

import com.github.elneza.starquest.StarquestCommon;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CreateQuestPayload(
    Identifier questId,
    String title,
    String description,
    int x,
    int y,
    Identifier chapter,
    boolean optional,
    boolean repeatable,
    boolean hidden,
    Identifier icon,
    List<Identifier> requires,
    List<ObjectiveData> objectives,
    List<RewardData> rewards
) implements CustomPacketPayload {

    public static final Type<CreateQuestPayload> TYPE = new Type<>(StarquestCommon.id("create_quest"));

    public static final StreamCodec<FriendlyByteBuf, CreateQuestPayload> STREAM_CODEC =
        CustomPacketPayload.codec(CreateQuestPayload::write, CreateQuestPayload::new);

    /**
     * Reads the fields in the exact order that write emits them. A leading false yields a null
     * questId and skips reading an identifier. If the order differed from write, every later field
     * would be misread.
     */
    private CreateQuestPayload(FriendlyByteBuf buf) {
        this(
            buf.readBoolean() ? buf.readIdentifier() : null,
            buf.readUtf(),
            buf.readUtf(),
            buf.readVarInt(),
            buf.readVarInt(),
            buf.readIdentifier(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readIdentifier(),
            buf.readList(b -> b.readIdentifier()),
            buf.readList(ObjectiveData::read),
            buf.readList(RewardData::read)
        );
    }

    /**
     * The boolean in front of questId tells the reader whether an identifier follows. For example,
     * a null id is written as the single byte for false, with nothing after it. The other
     * identifiers get no such flag.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeBoolean(questId != null);
        if (questId != null) buf.writeIdentifier(questId);
        buf.writeUtf(title);
        buf.writeUtf(description);
        buf.writeVarInt(x);
        buf.writeVarInt(y);
        buf.writeIdentifier(chapter);
        buf.writeBoolean(optional);
        buf.writeBoolean(repeatable);
        buf.writeBoolean(hidden);
        buf.writeIdentifier(icon);
        // writeCollection puts a VarInt count before the elements, and readList in the constructor
        // relies on that count.
        buf.writeCollection(requires, (b, id) -> b.writeIdentifier(id));
        buf.writeCollection(objectives, (b, o) -> o.write(b));
        buf.writeCollection(rewards, (b, r) -> r.write(b));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
