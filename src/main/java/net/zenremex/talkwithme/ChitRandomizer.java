/*
 * Returns a random int from min to max inclusive, using one lazily created shared Random.
 */
package net.zenremex.talkwithme;

import java.util.Random;

public class ChitRandomizer
{
    private static Random random;

    public static int getRandomNumber(int min, int max)
    {
        if (random == null) random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }
}
