// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/** A kind of fluid and its tags. */
public class Fluid {
    private final Identifier id;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(String name, Set<TagKey<Fluid>> tags) {
        this.id = Identifier.withDefaultNamespace(name);
        this.tags = tags;
    }

    public FluidState defaultFluidState() { return defaultState; }

    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }

    @Override
    public String toString() { return id.toString(); }
}
