/*
 * The loader-facing facts the mod needs (its version, the config folder, the loader's name),
 * behind a service locator that the entry point fills once at start.
 */
package tellarix.platform;

import java.nio.file.Path;

public interface Platform {
    String modVersion();

    Path configDir();

    String loaderName();

    static void install(Platform platform) {
        Holder.platform = platform;
    }

    static Platform get() {
        if (Holder.platform == null) throw new IllegalStateException("TellaRix platform not installed");
        return Holder.platform;
    }

    final class Holder {
        private static volatile Platform platform;

        private Holder() {
        }
    }
}
