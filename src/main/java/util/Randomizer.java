package util;

import java.util.Random;

/**
 * Draws random numbers.
 */
public class Randomizer {
    private static final Random RANDOM = new Random();

    /**
     * Returns a uniformly drawn number from min to max, both included.
     */
    public static int randomBetween(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
