/*
 * Accessor: Entity's onGroundNoBlocks flag.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Both methods name the same private onGroundNoBlocks field, so the flag can be read and written
 * from outside Entity.
 */
@Mixin(Entity.class)
public interface EntityAccessor {
    @Accessor("onGroundNoBlocks")
    boolean getOnGroundNoBlocks();

    @Accessor("onGroundNoBlocks")
    void setOnGroundNoBlocks(boolean value);
}
