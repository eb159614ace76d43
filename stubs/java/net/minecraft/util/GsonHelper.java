// Stand-in for Minecraft's net.minecraft.util.GsonHelper (host game, not served): reads a JSON object.
package net.minecraft.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {}

    public static JsonObject parse(Reader reader) {
        return JsonParser.parseReader(reader).getAsJsonObject();
    }
}
