// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** The attributes the stand-in knows, with their default values. */
public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0);
    public static final Holder<Attribute> ARMOR = register("armor", 0.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", 4.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7);
    public static final Holder<Attribute> JUMP_STRENGTH = register("jump_strength", 0.42);
    public static final Holder<Attribute> STEP_HEIGHT = register("step_height", 0.6);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("block_interaction_range", 4.5);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("entity_interaction_range", 3.0);
    public static final Holder<Attribute> WAYPOINT_TRANSMIT_RANGE = register("waypoint_transmit_range", 0.0);
    public static final Holder<Attribute> WAYPOINT_RECEIVE_RANGE = register("waypoint_receive_range", 0.0);

    private static Holder<Attribute> register(String name, double defaultValue) {
        // Unlike the game, these are direct holders in no registry, with no minimum or maximum
        // value.
        return Holder.direct(new Attribute(name, defaultValue));
    }
}
