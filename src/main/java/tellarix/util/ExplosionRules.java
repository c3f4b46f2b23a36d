/*
 * Whether an explosion may break blocks and start fires: not when a bot caused it (its direct or
 * indirect source is a BotPlayer), so bot fights leave the terrain whole; every other explosion may.
 */
package tellarix.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import tellarix.fakeplayer.bot.BotPlayer;

public final class ExplosionRules {
    private ExplosionRules() {}

    public static boolean blocksAllowed(ServerLevel level, Vec3 center, @Nullable Entity directSource,
            @Nullable Entity indirectSource, DamageSource damageSource) {
        return !(directSource instanceof BotPlayer) && !(indirectSource instanceof BotPlayer);
    }
}
