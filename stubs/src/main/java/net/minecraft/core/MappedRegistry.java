// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/** A registry kept in two maps (id to entry and back); its default is the entry with defaultKey. */
public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;
    private final Map<Identifier, T> byId = new ConcurrentHashMap<>();
    private final Map<T, Identifier> byValue = new ConcurrentHashMap<>();

    public MappedRegistry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    void add(Identifier id, T value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration of " + id);
        byValue.put(value, id);
    }

    @Override
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public Identifier getKey(T value) { return byValue.getOrDefault(value, defaultKey); }

    @Override
    public T getValue(Identifier id) {
        T v = id == null ? null : byId.get(id);
        return v != null ? v : byId.get(defaultKey);
    }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
