// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload (host game,
// not served): a packet body named by its type id.
package net.minecraft.network.protocol.common.custom;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** A codec from the payload's own write method and its reading constructor. */
    static <B extends ByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(
            BiConsumer<T, B> writer, Function<B, T> reader) {
        return StreamCodec.of((buf, value) -> writer.accept(value, buf), reader);
    }

    record Type<T extends CustomPacketPayload>(Identifier id) {}
}
