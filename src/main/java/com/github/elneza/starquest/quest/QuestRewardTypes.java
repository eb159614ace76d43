/*
 * Maps reward type strings to the map codecs that QuestReward.CODEC dispatches to on the "type"
 * field; the table is filled once in the static initializer and only read afterwards.
 */
package com.github.elneza.starquest.quest;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.reward.ExperienceReward;
import com.github.elneza.starquest.quest.reward.ItemReward;
import com.github.elneza.starquest.quest.reward.UnknownReward;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

/** Central registry of reward type ids. */
public final class QuestRewardTypes {

    public static final String ITEM = "item";
    public static final String EXPERIENCE = "experience";

    /**
     * QuestReward.CODEC writes typeId() and decodes through this map, so a reward round-trips only
     * if its typeId equals its key here.
     */
    private static final Map<String, MapCodec<? extends QuestReward>> BY_ID = new HashMap<>();

    static {
        register(ITEM, ItemReward.MAP_CODEC);
        register(EXPERIENCE, ExperienceReward.MAP_CODEC);
    }

    private QuestRewardTypes() {}

    private static <T extends QuestReward> void register(String id, MapCodec<T> codec) {
        BY_ID.put(id, codec);
    }

    public static MapCodec<? extends QuestReward> byId(String id) {
        MapCodec<? extends QuestReward> codec = BY_ID.get(id);
        // An unrecognized id, such as a misspelled type in quest JSON, is logged and decoded as
        // the no-op placeholder rather than failing the whole quest.
        if (codec == null) {
            StarquestCommon.LOGGER.warn("Unknown quest reward type '{}'; substituting no-op placeholder.", id);
            return UnknownReward.MAP_CODEC;
        }
        return codec;
    }
}
