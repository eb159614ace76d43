// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (library, not served): reads and writes
// some keys of one JSON object; record fields and dispatch cases are MapCodecs.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Reads this codec's keys from the object. */
    protected abstract DataResult<A> decode(JsonObject input);

    /** Writes the value as a fresh object holding this codec's keys. */
    protected abstract DataResult<JsonObject> encode(A value);

    /** Reads nothing, always gives {@code value}, writes no keys. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            protected DataResult<A> decode(JsonObject input) {
                return DataResult.success(value);
            }

            @Override
            protected DataResult<JsonObject> encode(A ignored) {
                return DataResult.success(new JsonObject());
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** The codec of a whole JSON object read and written by this map codec. */
    public Codec<A> codec() {
        return new JsonCodec<>(
            json -> json.isJsonObject() ? decode(json.getAsJsonObject()) : DataResult.error(() -> "Not a JSON object: " + json),
            value -> encode(value).map(object -> object));
    }
}
