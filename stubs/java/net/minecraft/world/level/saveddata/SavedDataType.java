// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedDataType (host game, not served):
// how to create, read and write one kind of saved data, stored as data/<ns>/<path>.json.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** dataFixType is the game's data-fixer type; unused here (the mod passes null). */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
                                                 Object dataFixType) {}
