// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.phys.shapes;

/** How two shapes combine, cell by cell. */
public interface BooleanOp {
    BooleanOp AND = (a, b) -> a && b;

    boolean apply(boolean first, boolean second);
}
