// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.nbt;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named numbers and booleans. toString writes it as JSON, and TagParser.parseCompoundFully reads
 * that back (numbers come back as numbers of any width, which the getters accept).
 */
public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public boolean contains(String key) { return tags.containsKey(key); }

    public void putInt(String key, int v) { tags.put(key, v); }

    public void putFloat(String key, float v) { tags.put(key, v); }

    public void putDouble(String key, double v) { tags.put(key, v); }

    public void putBoolean(String key, boolean v) { tags.put(key, v); }

    /**
     * A stored boolean gives the fallback here; the game stores booleans as byte tags, so it reads
     * them as 0 or 1.
     */
    public int getIntOr(String key, int fallback) { return tags.get(key) instanceof Number n ? n.intValue() : fallback; }

    public float getFloatOr(String key, float fallback) { return tags.get(key) instanceof Number n ? n.floatValue() : fallback; }

    public double getDoubleOr(String key, double fallback) { return tags.get(key) instanceof Number n ? n.doubleValue() : fallback; }

    /**
     * A stored number gives the fallback here; the game reads any nonzero number as true.
     */
    public boolean getBooleanOr(String key, boolean fallback) { return tags.get(key) instanceof Boolean b ? b : fallback; }

    static CompoundTag fromJson(JsonObject o) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonPrimitive v = e.getValue().getAsJsonPrimitive();
            tag.tags.put(e.getKey(), v.isBoolean() ? (Object) v.getAsBoolean() : v.getAsNumber());
        }
        return tag;
    }

    /**
     * The game writes SNBT text here, with type suffixes such as 1.5f, not JSON.
     */
    @Override
    public String toString() {
        JsonObject o = new JsonObject();
        tags.forEach((k, v) -> o.add(k, v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive((Number) v)));
        return new Gson().toJson(o);
    }
}
