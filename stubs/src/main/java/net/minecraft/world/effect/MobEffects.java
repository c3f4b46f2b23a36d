// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance");
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost");
    public static final Holder<MobEffect> REGENERATION = register("regeneration");
    public static final Holder<MobEffect> ABSORPTION = register("absorption");

    /**
     * Direct holders, not registered anywhere; the game registers each effect in its registry.
     */
    private static Holder<MobEffect> register(String name) {
        return Holder.direct(new MobEffect(name));
    }
}
