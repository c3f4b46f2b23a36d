// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Makes damage sources; the ones without entities are shared, so they can be compared by identity. */
public class DamageSources {
    private final DamageSource genericKill = source(DamageTypes.GENERIC_KILL, "genericKill", null, null);
    private final DamageSource fellOutOfWorld = source(DamageTypes.FELL_OUT_OF_WORLD, "outOfWorld", null, null);
    private final DamageSource onFire = source(DamageTypes.ON_FIRE, "onFire", null, null);

    /**
     * Each source gets its own DamageType record rather than the registry's shared entry; two
     * records with the same msgId are still equal.
     */
    private static DamageSource source(ResourceKey<DamageType> key, String msgId, Entity direct, Entity causing) {
        return new DamageSource(key, new DamageType(msgId), direct, causing, null);
    }

    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource fellOutOfWorld() {
        return fellOutOfWorld;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, "player", attacker, attacker);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        return causing instanceof Player
                ? source(DamageTypes.PLAYER_EXPLOSION, "explosion.player", direct, causing)
                : source(DamageTypes.EXPLOSION, "explosion", direct, causing);
    }
}
