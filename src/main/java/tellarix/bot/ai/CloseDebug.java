/*
 * Close-range debug switch (-Dtellarix.debugClose=true): logs what each bot attack click hit.
 */
package tellarix.bot.ai;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import tellarix.TellaRix;

/**
 * Both the ON flag and the click logger are public; click itself never reads ON, so any caller
 * that wants the switch must check it.
 */
public final class CloseDebug {
    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the property is "true",
     * in any case.
     */
    public static final boolean ON = Boolean.getBoolean("tellarix.debugClose");

    private CloseDebug() {
    }

    public static void click(ServerPlayer player, HitResult hit) {
        TellaRix.LOGGER.info("[TellaRix-close] {} clicked {} at {}{}", player.getGameProfile().name(), hit.getType(),
                hit.getLocation(), hit instanceof EntityHitResult e ? " on " + e.getEntity() : "");
    }
}
