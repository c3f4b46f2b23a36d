// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block. */
public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }
}
