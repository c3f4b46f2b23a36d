// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /** Which blocks count for a column's height. */
    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        MOTION_BLOCKING(Types::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES(Types::blocksMotion);

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        private static boolean blocksMotion(BlockState s) {
            return s.blocksMotion() || !s.getFluidState().isEmpty();
        }

        public Predicate<BlockState> isOpaque() { return counts; }
    }
}
