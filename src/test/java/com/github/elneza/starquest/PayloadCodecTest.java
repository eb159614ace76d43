/*
 * Round-trips each client request and each server sync payload through its stream codec with
 * assertReadsBack. That check needs both an equal value and an emptied buffer, so an encoder that
 * writes a field the decoder skips fails even when the value comes back equal. The values reach
 * the cases a codec can get wrong: a null quest id, empty strings and lists, negative and large
 * coordinates, a negative float, and a colour with the top bit set.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.elneza.starquest.network.payload.ClaimRewardPayload;
import com.github.elneza.starquest.network.payload.CreateQuestPayload;
import com.github.elneza.starquest.network.payload.DeleteAnnotationPayload;
import com.github.elneza.starquest.network.payload.DeleteQuestPayload;
import com.github.elneza.starquest.network.payload.MoveQuestPayload;
import com.github.elneza.starquest.network.payload.ObjectiveData;
import com.github.elneza.starquest.network.payload.ResetProgressPayload;
import com.github.elneza.starquest.network.payload.RewardData;
import com.github.elneza.starquest.network.payload.SaveAnnotationPayload;
import com.github.elneza.starquest.network.payload.SaveChapterPayload;
import com.github.elneza.starquest.network.payload.SubmitTaskPayload;
import com.github.elneza.starquest.network.payload.SyncAnnotationsPayload;
import com.github.elneza.starquest.network.payload.SyncChaptersPayload;
import com.github.elneza.starquest.network.payload.SyncProgressPayload;
import com.github.elneza.starquest.network.payload.SyncQuestDefsPayload;
import com.github.elneza.starquest.quest.Annotation;
import com.github.elneza.starquest.quest.Chapter;
import com.github.elneza.starquest.quest.QuestProgress;

import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Jobs 3-20 travel as these payloads: each reads back from its stream codec as written. */
class PayloadCodecTest {
    /**
     * 0xFF00FF00 is negative as an int and y is -2f, so the annotation codec must carry the sign
     * and all 32 bits of the colour; both tests reuse this value.
     */
    static final Annotation NOTE = new Annotation(Annotation.TYPE_TEXT, "Note", 1.5f, -2f, 64, 16, id("test:one"), 0xFF00FF00);

    static Identifier id(String text) {
        return Identifier.parse(text);
    }

    /** Encodes, decodes, and checks the value and that nothing is left unread. */
    static <T> void assertReadsBack(StreamCodec<? super FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        // Decoding reads from the same buffer the encode filled, so both sides must agree on field
        // order and count; the comparison relies on the payload's equals.
        assertEquals(payload, codec.decode(buf));
        // A non-zero count means the decoder read fewer bytes than the encoder wrote.
        assertEquals(0, buf.readableBytes(), "bytes left unread");
    }

    @Test
    void clientRequestsReadBack() {
        List<ObjectiveData> objectives = List.of(new ObjectiveData("collect", id("minecraft:apple"), 3),
            new ObjectiveData("dim", id("minecraft:the_nether"), 1));
        // The xp reward still carries an item id, here minecraft:air, because RewardData takes one
        // for every reward.
        List<RewardData> rewards = List.of(new RewardData("item", id("minecraft:diamond"), 2),
            new RewardData("xp", id("minecraft:air"), 50));
        // First form: no quest id, an empty description, position zero and empty lists, so the
        // codec's null and empty cases are read back.
        assertReadsBack(CreateQuestPayload.STREAM_CODEC, new CreateQuestPayload(null, "New", "", 0, 0,
            id("starquest:main"), false, false, false, id("minecraft:book"), List.of(), List.of(), List.of()));
        // Second form: every list filled, a negative x and a y of 300.
        assertReadsBack(CreateQuestPayload.STREAM_CODEC, new CreateQuestPayload(id("test:q"), "Title", "Text", -4, 300,
            id("test:one"), true, false, true, id("minecraft:apple"), List.of(id("test:a"), id("test:b")), objectives, rewards));
        assertReadsBack(ClaimRewardPayload.STREAM_CODEC, new ClaimRewardPayload(id("test:a")));
        assertReadsBack(SubmitTaskPayload.STREAM_CODEC, new SubmitTaskPayload(id("test:b"), 3));
        assertReadsBack(DeleteQuestPayload.STREAM_CODEC, new DeleteQuestPayload(id("test:h")));
        assertReadsBack(MoveQuestPayload.STREAM_CODEC, new MoveQuestPayload(id("test:r"), -7, 130));
        // ResetProgressPayload holds no fields, so its codec must write nothing for the decode to
        // leave behind.
        assertReadsBack(ResetProgressPayload.STREAM_CODEC, new ResetProgressPayload());
        assertReadsBack(SaveChapterPayload.STREAM_CODEC, new SaveChapterPayload(id("test:one"), "Start", id("minecraft:diamond")));
        assertReadsBack(SaveAnnotationPayload.STREAM_CODEC, new SaveAnnotationPayload(id("starquest:note"), NOTE));
        assertReadsBack(DeleteAnnotationPayload.STREAM_CODEC, new DeleteAnnotationPayload(id("starquest:note")));
    }

    @Test
    void serverSyncsReadBack() {
        assertReadsBack(SyncQuestDefsPayload.STREAM_CODEC, new SyncQuestDefsPayload(Map.of(id("test:everything"), StoresTest.QUEST)));
        // One progress has a zero count and one is claimed with no counts; map equality does not
        // depend on the order in which entries travel.
        assertReadsBack(SyncProgressPayload.STREAM_CODEC, new SyncProgressPayload(Map.of(
            id("test:a"), new QuestProgress(List.of(2, 0), false), id("test:b"), new QuestProgress(List.of(), true))));
        assertReadsBack(SyncChaptersPayload.STREAM_CODEC, new SyncChaptersPayload(Map.of(
            id("test:one"), new Chapter("Start", id("minecraft:apple")))));
        assertReadsBack(SyncAnnotationsPayload.STREAM_CODEC, new SyncAnnotationsPayload(Map.of(id("starquest:note"), NOTE)));
    }
}
