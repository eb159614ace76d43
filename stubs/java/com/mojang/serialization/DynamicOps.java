// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (library, not served): a marker for the
// data format; JsonOps is the only one, so codecs work on gson JsonElement directly.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
