// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One cause of damage: its kind, the entity that dealt it directly and the one responsible. */
public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 position;

    public DamageSource(ResourceKey<DamageType> key, DamageType type, Entity directEntity, Entity causingEntity,
            Vec3 position) {
        this.key = key;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.position = position;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public String getMsgId() {
        return type.msgId();
    }

    /** Where the damage came from: the given spot, else the direct entity's position, else null. */
    public Vec3 getSourcePosition() {
        if (position != null) return position;
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return this.key.equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        if (tag.equals(DamageTypeTags.IS_EXPLOSION)) return is(DamageTypes.EXPLOSION) || is(DamageTypes.PLAYER_EXPLOSION);
        if (tag.equals(DamageTypeTags.IS_FIRE)) return is(DamageTypes.ON_FIRE);
        return false;
    }

    /** Damage that ignores armour, invulnerability and totems: the void and kill commands. */
    public boolean bypassesEverything() {
        return is(DamageTypes.FELL_OUT_OF_WORLD) || is(DamageTypes.GENERIC_KILL);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
