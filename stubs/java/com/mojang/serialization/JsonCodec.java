// Part of the stand-in for DataFixerUpper's com.mojang.serialization.Codec (library, not served): the one
// Codec implementation, a decode and an encode function over gson JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

final class JsonCodec<A> implements Codec<A> {
    private final Function<JsonElement, DataResult<A>> decoder;
    private final Function<A, DataResult<JsonElement>> encoder;

    JsonCodec(Function<JsonElement, DataResult<A>> decoder, Function<A, DataResult<JsonElement>> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    @Override
    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        // Ignores ops and casts the input to JsonElement; DataFixerUpper codecs work with any
        // DynamicOps format.
        return decoder.apply((JsonElement) input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return (DataResult<T>) encoder.apply(input);
    }

    /** A codec for one kind of JSON primitive; anything else is an error. */
    static <A> Codec<A> primitive(String kind, Predicate<JsonPrimitive> test, Function<JsonPrimitive, A> read,
                                  Function<A, JsonElement> write) {
        return new JsonCodec<>(
            json -> json.isJsonPrimitive() && test.test(json.getAsJsonPrimitive())
                ? DataResult.success(read.apply(json.getAsJsonPrimitive()))
                : DataResult.error(() -> "Not " + kind + ": " + json),
            value -> DataResult.success(write.apply(value)));
    }

    /**
     * Converts every entry and adds those that succeed (or have a partial result) to {@code into};
     * if any failed, the result is an error with {@code into} as its partial result.
     */
    static <E, R, C> DataResult<C> all(Iterable<E> entries, Function<E, DataResult<R>> convert, C into,
                                       BiConsumer<C, R> add) {
        List<String> errors = new ArrayList<>();
        for (E entry : entries) {
            convert.apply(entry).resultOrPartial(errors::add).ifPresent(r -> add.accept(into, r));
        }
        return errors.isEmpty() ? DataResult.success(into) : DataResult.error(() -> String.join("; ", errors), into);
    }
}
