package com.github.elneza.starquest.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/**
 * A user-customised display name and icon for a chapter.
 *
 * A blank display_name means the chapter has no custom name.
 */
public record Chapter(String displayName, Identifier icon) {
    /**
     * Returned by the chapter store for ids with no override, so callers never receive null.
     */
    public static final Chapter EMPTY = new Chapter("", Quest.DEFAULT_ICON);

    public static final Codec<Chapter> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.optionalFieldOf("display_name", "").forGetter(Chapter::displayName),
        Identifier.CODEC.optionalFieldOf("icon", Quest.DEFAULT_ICON).forGetter(Chapter::icon)
    ).apply(i, Chapter::new));

    /**
     * Whitespace-only names count as blank, so "  " means no custom name.
     */
    public boolean hasCustomName() {
        return !this.displayName.isBlank();
    }
}
