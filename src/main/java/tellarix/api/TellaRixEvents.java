/*
 * Events other mods can listen to. A death is reported for every player, bot or not, with the
 * player who killed it or null.
 */
package tellarix.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class TellaRixEvents {
    public interface DeathListener {
        void onDeath(ServerPlayer victim, @Nullable ServerPlayer killer);
    }

    private static final List<DeathListener> DEATH = new CopyOnWriteArrayList<>();

    private TellaRixEvents() {
    }

    public static void onDeath(DeathListener listener) {
        DEATH.add(listener);
    }

    public static void fireDeath(ServerPlayer victim, @Nullable ServerPlayer killer) {
        for (DeathListener l : DEATH) l.onDeath(victim, killer);
    }
}
