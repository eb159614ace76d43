package com.github.elneza.starquest.quest;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.quest.objective.BreakBlockObjective;
import com.github.elneza.starquest.quest.objective.CollectItemObjective;
import com.github.elneza.starquest.quest.objective.DimensionObjective;
import com.github.elneza.starquest.quest.objective.KillEntityObjective;
import com.github.elneza.starquest.quest.objective.PlaceBlockObjective;
import com.github.elneza.starquest.quest.objective.SubmitItemObjective;
import com.github.elneza.starquest.quest.objective.UnknownObjective;
import com.github.elneza.starquest.quest.objective.VisitBiomeObjective;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the {@code type} field on a serialized objective to the {@link MapCodec} that decodes
 * the rest of it. The dispatch lives on the {@link QuestObjective} interface itself, but the
 * registry is held here.
 */
public final class QuestObjectiveTypes {
    public static final String COLLECT_ITEM = "collect_item";
    public static final String KILL_ENTITY = "kill_entity";
    public static final String SUBMIT_ITEM = "submit_item";
    public static final String BREAK_BLOCK = "break_block";
    public static final String PLACE_BLOCK = "place_block";
    public static final String VISIT_BIOME = "visit_biome";
    public static final String DIMENSION = "dimension";

    /**
     * Keys are the serialized type strings. They differ from the shorter names accepted in
     * CreateQuestPayload, such as "kill" and "collect".
     */
    private static final Map<String, MapCodec<? extends QuestObjective>> BY_ID = new HashMap<>();

    static {
        register(COLLECT_ITEM, CollectItemObjective.MAP_CODEC);
        register(KILL_ENTITY, KillEntityObjective.MAP_CODEC);
        register(SUBMIT_ITEM, SubmitItemObjective.MAP_CODEC);
        register(BREAK_BLOCK, BreakBlockObjective.MAP_CODEC);
        register(PLACE_BLOCK, PlaceBlockObjective.MAP_CODEC);
        register(VISIT_BIOME, VisitBiomeObjective.MAP_CODEC);
        register(DIMENSION, DimensionObjective.MAP_CODEC);
    }

    private QuestObjectiveTypes() {
    }

    private static <T extends QuestObjective> void register(String id, MapCodec<T> codec) {
        BY_ID.put(id, codec);
    }

    /**
     * Returns the codec for the given type id. Unknown ids fall back to {@link UnknownObjective},
     * a no-op placeholder, so the quest still loads but stays inert.
     */
    public static MapCodec<? extends QuestObjective> byId(String id) {
        MapCodec<? extends QuestObjective> codec = BY_ID.get(id);
        if (codec == null) {
            StarquestCommon.LOGGER.warn(
                    "Unknown quest objective type '{}'; substituting no-op placeholder. " +
                            "Edit the quest to fix it, or delete it.", id);
            return UnknownObjective.MAP_CODEC;
        }
        return codec;
    }
}
