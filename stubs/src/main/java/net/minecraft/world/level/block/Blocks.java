// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;

/** The blocks of the stand-in world. */
public final class Blocks {
    public static final Block AIR = new Block("air", Shapes.empty(), Shapes.empty(), 0.0F, false, MapColor.NONE, Set.of());
    public static final Block STONE = new Block("stone", Shapes.block(), Shapes.block(), 1.5F, true, MapColor.STONE, Set.of());
    public static final Block DIRT = new Block("dirt", Shapes.block(), Shapes.block(), 0.5F, false, MapColor.DIRT, Set.of());
    public static final Block GRASS_BLOCK = new Block("grass_block", Shapes.block(), Shapes.block(), 0.6F, false, MapColor.GRASS, Set.of());
    /** No collision; it slows what passes through (handled by the entity code). */
    public static final Block COBWEB = new Block("cobweb", Shapes.empty(), Shapes.block(), 4.0F, true, MapColor.WOOL, Set.of());
    public static final Block FIRE = new Block("fire", Shapes.empty(), Shapes.empty(), 0.0F, false, MapColor.FIRE, Set.of());

    private Blocks() {
    }
}
