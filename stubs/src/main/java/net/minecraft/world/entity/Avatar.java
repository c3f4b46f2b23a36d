// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

/** A humanoid with a skin; the byte says which skin layers are shown. */
public abstract class Avatar extends LivingEntity {
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = SynchedEntityData.defineId(Avatar.class);

    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        entityData.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0);
    }
}
