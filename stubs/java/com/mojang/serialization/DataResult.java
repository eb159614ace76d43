// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (library, not served): a value, or an
// error message that may carry a partial value (what still decoded).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;                  // the result, or the partial result of an error; null when none
    private final Supplier<String> message; // null on success

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message);
    }

    public Optional<R> result() {
        return isError() ? Optional.empty() : Optional.ofNullable(value);
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) {
            onError.accept(message.get());
        }
        return Optional.ofNullable(value);
    }

    public Optional<String> errorMessage() {
        return isError() ? Optional.of(message.get()) : Optional.empty();
    }

    public boolean isError() {
        return message != null;
    }

    /** Maps the value, or the partial value of an error. */
    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) {
        return new DataResult<>(value == null ? null : f.apply(value), message);
    }

    /** Chains on the value (or partial value); the messages of both steps are joined. */
    public <R2> DataResult<R2> flatMap(Function<? super R, DataResult<R2>> f) {
        if (value == null) {
            return new DataResult<>(null, message);
        }
        DataResult<R2> next = f.apply(value);
        if (message == null || next.message == null) {
            return new DataResult<>(next.value, message == null ? next.message : message);
        }
        return new DataResult<>(next.value, () -> message.get() + "; " + next.message.get());
    }

    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(message.get());
        }
        return value;
    }
}
