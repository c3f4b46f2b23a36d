/*
 * Switch for checking the bots' cached answers against the game's own (-Dtellarix.cacheVerify=true).
 */
package tellarix.perf;

import tellarix.TellaRix;

public final class CacheVerify {
    public static final boolean ON = Boolean.getBoolean("tellarix.cacheVerify");

    private CacheVerify() {}

    /** Logs a cached answer that disagreed with the game's. */
    public static void check(String label, boolean ok) {
        if (!ok) TellaRix.LOGGER.warn("[TellaRix] cache check '{}' failed", label);
    }
}
