// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.nbt;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Named values: numbers, strings, booleans and nested compounds. toString writes it as JSON, and
 * TagParser.parseCompoundFully reads that back (numbers come back as numbers of any width, which
 * the getters accept).
 */
public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public boolean contains(String key) { return tags.containsKey(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public void remove(String key) { tags.remove(key); }

    public void putInt(String key, int v) { tags.put(key, v); }

    public void putLong(String key, long v) { tags.put(key, v); }

    public void putFloat(String key, float v) { tags.put(key, v); }

    public void putDouble(String key, double v) { tags.put(key, v); }

    public void putBoolean(String key, boolean v) { tags.put(key, v); }

    public void putString(String key, String v) { tags.put(key, v); }

    public void put(String key, CompoundTag v) { tags.put(key, v); }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }

    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }

    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }

    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }

    public Optional<Boolean> getBoolean(String key) {
        return tags.get(key) instanceof Boolean b ? Optional.of(b) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }

    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }

    public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }

    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }

    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }

    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        tags.forEach((k, v) -> o.add(k, v instanceof CompoundTag c ? c.toJson()
                : v instanceof Number n ? new JsonPrimitive(n)
                : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive((String) v)));
        return o;
    }

    static CompoundTag fromJson(JsonObject o) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                tag.tags.put(e.getKey(), fromJson(v.getAsJsonObject()));
            } else if (v.getAsJsonPrimitive().isNumber()) {
                tag.tags.put(e.getKey(), v.getAsNumber());
            } else if (v.getAsJsonPrimitive().isBoolean()) {
                tag.tags.put(e.getKey(), v.getAsBoolean());
            } else {
                tag.tags.put(e.getKey(), v.getAsString());
            }
        }
        return tag;
    }

    public CompoundTag copy() { return fromJson(toJson()); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.toJson().equals(toJson()); }

    @Override
    public int hashCode() { return toJson().hashCode(); }

    @Override
    public String toString() { return new Gson().toJson(toJson()); }
}
