// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (library, not served): decodes and encodes
// values as gson JsonElement (JsonOps is the only format).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = JsonCodec.primitive("a string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);
    Codec<Integer> INT = JsonCodec.primitive("a number", JsonPrimitive::isNumber, JsonPrimitive::getAsInt, JsonPrimitive::new);
    Codec<Float> FLOAT = JsonCodec.primitive("a number", JsonPrimitive::isNumber, JsonPrimitive::getAsFloat, JsonPrimitive::new);
    Codec<Boolean> BOOL = JsonCodec.primitive("a boolean", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    /** A JSON array; entries that fail are left out and reported, with the others as partial result. */
    default Codec<List<A>> listOf() {
        return new JsonCodec<>(
            json -> json.isJsonArray()
                ? JsonCodec.all(json.getAsJsonArray(), e -> parse(JsonOps.INSTANCE, e), new ArrayList<A>(), List::add)
                    .map(Collections::unmodifiableList)
                : DataResult.error(() -> "Not a list: " + json),
            list -> JsonCodec.all(list, e -> encodeStart(JsonOps.INSTANCE, e), new JsonArray(), JsonArray::add)
                .map(array -> array));
    }

    /** A JSON object whose string keys go through {@code key}; failing entries are handled as in listOf. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> key, Codec<V> value) {
        return new JsonCodec<>(
            json -> json.isJsonObject()
                ? JsonCodec.all(json.getAsJsonObject().entrySet(),
                        e -> key.parse(JsonOps.INSTANCE, new JsonPrimitive(e.getKey()))
                            .flatMap(k -> value.parse(JsonOps.INSTANCE, e.getValue()).map(v -> Map.entry(k, v))),
                        new LinkedHashMap<K, V>(), (map, e) -> map.put(e.getKey(), e.getValue()))
                    .map(Collections::unmodifiableMap)
                : DataResult.error(() -> "Not a JSON object: " + json),
            map -> JsonCodec.all(map.entrySet(),
                    e -> key.encodeStart(JsonOps.INSTANCE, e.getKey())
                        .flatMap(k -> value.encodeStart(JsonOps.INSTANCE, e.getValue()).map(v -> Map.entry(k.getAsString(), v))),
                    new JsonObject(), (object, e) -> object.add(e.getKey(), e.getValue()))
                .map(object -> object));
    }

    /** A required key: missing is an error. */
    default MapCodec<A> fieldOf(String name) {
        return field(name, input -> DataResult.error(() -> "No key " + name + " in " + input));
    }

    /** An optional key: missing gives the default, present but invalid is an error; always written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // This stub always writes the key, unlike DataFixerUpper, which leaves out a value equal
        // to the default when encoding.
        return field(name, input -> DataResult.success(defaultValue));
    }

    private MapCodec<A> field(String name, Function<JsonObject, DataResult<A>> missing) {
        return new MapCodec<>() {
            @Override
            protected DataResult<A> decode(JsonObject input) {
                return input.has(name) ? parse(JsonOps.INSTANCE, input.get(name)) : missing.apply(input);
            }

            @Override
            protected DataResult<JsonObject> encode(A value) {
                return encodeStart(JsonOps.INSTANCE, value).map(json -> {
                    JsonObject object = new JsonObject();
                    object.add(name, json);
                    return object;
                });
            }
        };
    }

    /**
     * A JSON object whose {@code typeKey} (read with this codec) picks, through {@code codec}, the map codec
     * for the other keys; encoding writes the type key first, then that codec's keys.
     */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        MapCodec<A> typeField = fieldOf(typeKey);
        return new MapCodec<E>() {
            @Override
            protected DataResult<E> decode(JsonObject input) {
                return typeField.decode(input).flatMap(t -> ((MapCodec<E>) codec.apply(t)).decode(input));
            }

            @Override
            protected DataResult<JsonObject> encode(E value) {
                A t = type.apply(value);
                return typeField.encode(t).flatMap(object -> ((MapCodec<E>) codec.apply(t)).encode(value).map(rest -> {
                    rest.entrySet().forEach(e -> object.add(e.getKey(), e.getValue()));
                    return object;
                }));
            }
        }.codec();
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return new JsonCodec<>(json -> parse(JsonOps.INSTANCE, json).flatMap(a -> to.apply(a).<S>map(s -> s)),
            value -> encodeStart(JsonOps.INSTANCE, from.apply(value)));
    }
}
