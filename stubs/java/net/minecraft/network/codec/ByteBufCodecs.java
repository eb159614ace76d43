// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs (host game, not served): a VarInt
// codec and a bridge that sends a serialization codec's JSON form as a UTF string.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);

    private ByteBufCodecs() {}

    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // Writes JSON text here; Minecraft's fromCodec writes an NBT tag instead.
        return StreamCodec.of(
            (buf, value) -> Utf8String.write(buf, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow().toString()),
            buf -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(Utf8String.read(buf))).getOrThrow());
    }
}
