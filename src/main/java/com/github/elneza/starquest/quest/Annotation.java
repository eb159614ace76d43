/*
 * Holds one placed annotation, text or image, with its position, size, chapter and color, and
 * converts it to and from JSON-style data through CODEC. Only type, x and y are required.
 */
package com.github.elneza.starquest.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record Annotation(
    String type,
    String content,
    float x,
    float y,
    int width,
    int height,
    Identifier chapter,
    int color
) {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";

    /**
     * Missing fields decode as empty content, a 64 by 64 size, Quest.DEFAULT_CHAPTER and a color
     * with all 32 bits set.
     */
    public static final Codec<Annotation> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.STRING.fieldOf("type").forGetter(Annotation::type),
        Codec.STRING.optionalFieldOf("content", "").forGetter(Annotation::content),
        Codec.FLOAT.fieldOf("x").forGetter(Annotation::x),
        Codec.FLOAT.fieldOf("y").forGetter(Annotation::y),
        Codec.INT.optionalFieldOf("width", 64).forGetter(Annotation::width),
        Codec.INT.optionalFieldOf("height", 64).forGetter(Annotation::height),
        Identifier.CODEC.optionalFieldOf("chapter", Quest.DEFAULT_CHAPTER).forGetter(Annotation::chapter),
        Codec.INT.optionalFieldOf("color", 0xFFFFFFFF).forGetter(Annotation::color)
    ).apply(i, Annotation::new));

    /**
     * Comparing from the constant makes a null type give false instead of throwing; a type
     * matching neither constant fails both checks.
     */
    public boolean isText() {
        return TYPE_TEXT.equals(this.type);
    }

    public boolean isImage() {
        return TYPE_IMAGE.equals(this.type);
    }
}
