// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps (library, not served): names the gson
// JsonElement format that every codec reads and writes.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}
