/*
 * Accessor: LivingEntity's private equipment, totem, hurt-sound and last-damage members
 * and its sprint modifier.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * The invokers call LivingEntity's private methods directly, and the setters write its private
 * last-damage fields without the game's own damage handling around them.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {
    @Invoker("detectEquipmentUpdates")
    void invokeDetectEquipmentUpdates();

    @Invoker("checkTotemDeathProtection")
    boolean invokeCheckTotemDeathProtection(DamageSource source);

    @Invoker("playSecondaryHurtSound")
    void invokePlaySecondaryHurtSound(DamageSource source);

    @Accessor("lastDamageSource")
    void setLastDamageSource(DamageSource source);

    @Accessor("lastDamageStamp")
    void setLastDamageStamp(long gameTime);

    /**
     * The static accessor returns the private sprint modifier constant; the body only runs if the
     * mixin was not applied, and then it fails loudly with an AssertionError.
     */
    @Accessor("SPEED_MODIFIER_SPRINTING")
    static AttributeModifier tellarix$sprintModifier() {
        throw new AssertionError("mixin accessor not applied");
    }
}
