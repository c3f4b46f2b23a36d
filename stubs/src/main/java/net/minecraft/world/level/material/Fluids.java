// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.material;

import java.util.Set;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", Set.of());

    private Fluids() {
    }
}
