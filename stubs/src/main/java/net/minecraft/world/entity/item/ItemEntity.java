// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack lying in the world; it falls, and damage destroys it. */
public class ItemEntity extends Entity {
    private ItemStack item;
    private int health = 5;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, v.y - 0.04, v.z);
        move(MoverType.SELF, getDeltaMovement());
        v = getDeltaMovement();
        // Ground friction is fixed at 0.6 here, while the game reads the block below, so items on
        // ice slide further there.
        float f = onGround() ? 0.6F * 0.98F : 0.98F;
        setDeltaMovement(v.x * f, v.y * 0.98, v.z * f);
        if (tickCount >= 6000) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        health -= (int) amount;
        if (health <= 0) discard();
        return true;
    }
}
