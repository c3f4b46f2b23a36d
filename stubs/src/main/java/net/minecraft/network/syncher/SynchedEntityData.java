// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.syncher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** An entity's synced values by key; define gives each key its starting value. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<EntityDataAccessor<?>, Object> values = new ConcurrentHashMap<>();

    /** A new key, unique across all entity classes. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement());
    }

    public <T> void define(EntityDataAccessor<T> key, T value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown data " + key);
        return (T) values.get(key);
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        values.put(key, value);
    }

    /** force asks for the value to be sent even if unchanged; the stand-in sends nothing, so it just stores it. */
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        values.put(key, value);
    }
}
