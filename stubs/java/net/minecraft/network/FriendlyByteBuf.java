// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (host game, not served): a real netty
// heap ByteBuf with the game's string, VarInt, identifier and list helpers.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {

    /**
     * Owns its own heap buffer, while the game's FriendlyByteBuf wraps a ByteBuf passed to its
     * constructor.
     */
    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public int readVarInt() {
        return VarInt.read(this);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    /**
     * No length cap, unlike the game's readUtf, which rejects strings over 32767 characters.
     */
    public String readUtf() {
        return Utf8String.read(this);
    }

    public FriendlyByteBuf writeUtf(String text) {
        Utf8String.write(this, text);
        return this;
    }

    public Identifier readIdentifier() {
        return Identifier.parse(readUtf());
    }

    public FriendlyByteBuf writeIdentifier(Identifier id) {
        return writeUtf(id.toString());
    }

    /** A VarInt count, then that many elements. */
    public <T> List<T> readList(Function<FriendlyByteBuf, T> reader) {
        int count = readVarInt();
        List<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) list.add(reader.apply(this));
        return list;
    }

    public <T> void writeCollection(Collection<T> collection, BiConsumer<FriendlyByteBuf, T> writer) {
        writeVarInt(collection.size());
        for (T element : collection) writer.accept(this, element);
    }
}
