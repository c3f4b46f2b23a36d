// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;

/** A trapdoor (none is placed in the stand-in world; the type is checked by climbing code). */
public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String name, MapColor mapColor) {
        super(name, Shapes.box(0, 0, 0, 1, 0.1875, 1), Shapes.box(0, 0, 0, 1, 0.1875, 1), 3.0F, false, mapColor, Set.of());
    }
}
