/*
 * Describes one custom quest: its text, integer position, chapter, flags, prerequisite quest ids,
 * icon, objectives and rewards, with a codec for reading and writing it. The two default
 * identifiers here also serve as fallbacks in the annotation and chapter codecs.
 */
package com.github.elneza.starquest.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

public record Quest(
    String title,
    String description,
    int x,
    int y,
    Identifier chapter,
    boolean optional,
    boolean repeatable,
    boolean hidden,
    List<Identifier> requires,
    Identifier icon,
    List<QuestObjective> objectives,
    List<QuestReward> rewards
) {
    public static final Identifier DEFAULT_ICON = Identifier.fromNamespaceAndPath("minecraft", "book");
    public static final Identifier DEFAULT_CHAPTER = Identifier.fromNamespaceAndPath("starquest", "main");

    /**
     * Only title, x and y are required; a missing description decodes as empty, flags as false,
     * lists as List.of(), and chapter and icon as the defaults above, while objectives and rewards
     * decode through their own codecs.
     */
    public static final Codec<Quest> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.STRING.fieldOf("title").forGetter(Quest::title),
        Codec.STRING.optionalFieldOf("description", "").forGetter(Quest::description),
        Codec.INT.fieldOf("x").forGetter(Quest::x),
        Codec.INT.fieldOf("y").forGetter(Quest::y),
        Identifier.CODEC.optionalFieldOf("chapter", DEFAULT_CHAPTER).forGetter(Quest::chapter),
        Codec.BOOL.optionalFieldOf("optional", false).forGetter(Quest::optional),
        Codec.BOOL.optionalFieldOf("repeatable", false).forGetter(Quest::repeatable),
        Codec.BOOL.optionalFieldOf("hidden", false).forGetter(Quest::hidden),
        Identifier.CODEC.listOf().optionalFieldOf("requires", List.of()).forGetter(Quest::requires),
        Identifier.CODEC.optionalFieldOf("icon", DEFAULT_ICON).forGetter(Quest::icon),
        QuestObjective.CODEC.listOf().optionalFieldOf("objectives", List.of()).forGetter(Quest::objectives),
        QuestReward.CODEC.listOf().optionalFieldOf("rewards", List.of()).forGetter(Quest::rewards)
    ).apply(instance, Quest::new));
}
