// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    int nextInt(int bound);

    double nextDouble();

    /** Backed by java.util.Random. */
    record JavaRandom(Random random) implements RandomSource {
        @Override
        public int nextInt(int bound) { return random.nextInt(bound); }

        @Override
        public double nextDouble() { return random.nextDouble(); }
    }
}
