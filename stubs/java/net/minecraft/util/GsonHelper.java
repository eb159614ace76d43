// Stand-in for Minecraft's net.minecraft.util.GsonHelper (host game, not served): reads a JSON object;
// malformed JSON, or JSON that is not an object, throws a JsonParseException.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {}

    public static JsonObject parse(Reader reader) {
        JsonElement json = JsonParser.parseReader(reader);
        if (!json.isJsonObject()) throw new JsonSyntaxException("Expected a JSON object, was " + json);
        return json.getAsJsonObject();
    }
}
