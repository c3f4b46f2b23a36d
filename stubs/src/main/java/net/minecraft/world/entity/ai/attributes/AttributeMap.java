// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

/** An entity's attributes; each starts at the entity kind's base, or else the attribute's default. */
public class AttributeMap {
    private final Map<Holder<Attribute>, Double> bases;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();
    private final Consumer<AttributeInstance> onDirty;

    public AttributeMap(Map<Holder<Attribute>, Double> bases, Consumer<AttributeInstance> onDirty) {
        this.bases = bases;
        this.onDirty = onDirty;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a,
                bases.getOrDefault(a, a.value().getDefaultValue()), onDirty));
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }
}
