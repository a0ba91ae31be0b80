// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    public RandomSource(long seed) {
        random = new Random(seed);
    }

    /** nextInt */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    /** nextDouble */
    public double m_188500_() {
        return random.nextDouble();
    }
}
