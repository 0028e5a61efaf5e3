// Stand-in for Minecraft 1.21.1: a seeded random source.
package net.minecraft.util;

import java.util.Random;

/**
 * Minecraft's RandomSource also has nextLong, nextGaussian and fork, which this stub lacks.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            public float nextFloat() {
                return random.nextFloat();
            }

            public double nextDouble() {
                return random.nextDouble();
            }

            public void setSeed(long seed) {
                random.setSeed(seed);
            }
        };
    }

    boolean nextBoolean();

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    void setSeed(long seed);
}
