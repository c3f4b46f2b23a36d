// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Makes damage sources; the ones without entities are shared, so they can be compared by identity. */
public class DamageSources {
    private final DamageSource generic = source(DamageTypes.GENERIC, "generic", null, null);
    private final DamageSource genericKill = source(DamageTypes.GENERIC_KILL, "genericKill", null, null);
    private final DamageSource fellOutOfWorld = source(DamageTypes.FELL_OUT_OF_WORLD, "outOfWorld", null, null);
    private final DamageSource onFire = source(DamageTypes.ON_FIRE, "onFire", null, null);

    private static DamageSource source(ResourceKey<DamageType> key, String msgId, Entity direct, Entity causing) {
        return new DamageSource(key, new DamageType(msgId), direct, causing, null);
    }

    public DamageSource generic() {
        return generic;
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

    public DamageSource mobAttack(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, "mob", attacker, attacker);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        return causing instanceof Player
                ? source(DamageTypes.PLAYER_EXPLOSION, "explosion.player", direct, causing)
                : source(DamageTypes.EXPLOSION, "explosion", direct, causing);
    }

    /** An explosion at a spot with no entity behind it. */
    public DamageSource explosion(Vec3 at) {
        return new DamageSource(DamageTypes.EXPLOSION, new DamageType("explosion"), null, null, at);
    }
}
