// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/** Makes events whose invoker is built from the array of listeners. */
public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
