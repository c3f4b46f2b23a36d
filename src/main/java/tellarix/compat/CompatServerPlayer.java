/*
 * The ServerPlayer a bot is built on. Knockback and shield blocking go through overridable hooks
 * (vexKnockback, vexBlockUsingItem), and the inherited knockback and damage stay reachable as
 * superKnockback and vexHurtServer.
 */
package tellarix.compat;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class CompatServerPlayer extends ServerPlayer {
    protected CompatServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(server, level, profile, info);
    }

    /**
     * Knockback is sent on to vexKnockback, so a subclass can change or drop it by overriding that
     * hook alone.
     */
    @Override
    public void knockback(double strength, double x, double z) {
        vexKnockback(strength, x, z);
    }

    protected void vexKnockback(double strength, double x, double z) {
        superKnockback(strength, x, z);
    }

    /**
     * Calls ServerPlayer's knockback directly, bypassing the override above, so an overriding
     * vexKnockback can still reach the inherited behaviour without calling itself again.
     */
    protected void superKnockback(double strength, double x, double z) {
        super.knockback(strength, x, z);
    }

    /**
     * Shield blocking goes through vexBlockUsingItem in the same way; by default that hook runs
     * the inherited code.
     */
    @Override
    protected void blockUsingItem(ServerLevel level, LivingEntity attacker) {
        vexBlockUsingItem(level, attacker);
    }

    protected void vexBlockUsingItem(ServerLevel level, LivingEntity attacker) {
        super.blockUsingItem(level, attacker);
    }

    /**
     * hurtServer is not overridden here; this only keeps the inherited damage handling reachable
     * under its own name for subclasses.
     */
    protected boolean vexHurtServer(ServerLevel level, DamageSource source, float amount) {
        return super.hurtServer(level, source, amount);
    }
}
