// Stand-in for Minecraft's GsonHelper: only the members this mod calls.
package net.minecraft.util;

import com.google.gson.*;
import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {}

    private static JsonPrimitive prim(JsonObject o, String key) {
        if (!o.has(key)) throw new JsonSyntaxException("Missing " + key);
        if (!(o.get(key) instanceof JsonPrimitive p)) throw new JsonSyntaxException("Expected " + key + " to be a primitive, was " + o.get(key));
        return p;
    }
    public static String m_13906_(JsonObject o, String key) {
        JsonPrimitive p = prim(o, key);
        if (!p.isString() && !p.isNumber() && !p.isBoolean()) throw new JsonSyntaxException("Expected " + key + " to be a string");
        return p.getAsString();
    }
    public static float m_13915_(JsonObject o, String key) { JsonPrimitive p = prim(o, key); if (!p.isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a Float"); return p.getAsFloat(); }
    public static int m_13927_(JsonObject o, String key) { JsonPrimitive p = prim(o, key); if (!p.isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a Int"); return p.getAsInt(); }
    public static JsonArray m_13933_(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray a)) throw new JsonSyntaxException(o.has(key) ? "Expected " + key + " to be a JsonArray" : "Missing " + key + ", expected to find a JsonArray");
        return a;
    }
    public static JsonObject m_13918_(JsonElement e, String name) {
        if (!(e instanceof JsonObject o)) throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
        return o;
    }
    public static String m_13851_(JsonObject o, String key, String def) { return o.has(key) ? m_13906_(o, key) : def; }
    public static boolean m_13855_(JsonObject o, String key, boolean def) { return o.has(key) ? prim(o, key).getAsBoolean() : def; }
    public static float m_13820_(JsonObject o, String key, float def) { return o.has(key) ? m_13915_(o, key) : def; }
    /**
     * A string value such as "2.5" is parsed here instead of rejected; vanilla GsonHelper throws
     * JsonSyntaxException unless the value is a JSON number.
     */
    public static double m_144742_(JsonObject o, String key, double def) { return o.has(key) ? prim(o, key).getAsDouble() : def; }
    public static int m_13824_(JsonObject o, String key, int def) { return o.has(key) ? m_13927_(o, key) : def; }
    /**
     * As with the double reader, no number check is made here, whereas vanilla rejects a
     * non-number with JsonSyntaxException.
     */
    public static long m_13828_(JsonObject o, String key, long def) { return o.has(key) ? prim(o, key).getAsLong() : def; }
    public static JsonArray m_13832_(JsonObject o, String key, JsonArray def) { return o.has(key) ? m_13933_(o, key) : def; }
    public static JsonObject m_13841_(JsonObject o, String key, JsonObject def) { return o.has(key) ? m_13918_(o.get(key), key) : def; }
    public static JsonObject m_13859_(Reader reader) { return JsonParser.parseReader(reader).getAsJsonObject(); }
    public static JsonObject m_13864_(String json) { return JsonParser.parseString(json).getAsJsonObject(); }
}
