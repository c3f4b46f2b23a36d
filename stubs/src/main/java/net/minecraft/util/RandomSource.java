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

    int nextInt();

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    double nextGaussian();

    /** Backed by java.util.Random. */
    record JavaRandom(Random random) implements RandomSource {
        @Override
        public int nextInt() { return random.nextInt(); }

        @Override
        public int nextInt(int bound) { return random.nextInt(bound); }

        @Override
        public float nextFloat() { return random.nextFloat(); }

        @Override
        public double nextDouble() { return random.nextDouble(); }

        @Override
        public boolean nextBoolean() { return random.nextBoolean(); }

        @Override
        public double nextGaussian() { return random.nextGaussian(); }
    }
}
