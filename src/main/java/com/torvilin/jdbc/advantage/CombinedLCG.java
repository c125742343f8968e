package com.torvilin.jdbc.advantage;

import java.util.Random;

/**
 * Combined linear congruential generator built from two seeded LCGs.
 */
public final class CombinedLCG
{
    private int miS1;
    private int miS2;

    CombinedLCG()
    {
        Random oSeedFill = new Random();
        // Set the seeds.
        miS1 = (int) System.currentTimeMillis();
        miS2 = oSeedFill.nextInt();
        miS1 &= 0x3fffffff;
        miS2 &= 0x3fffffff;
    }

    CombinedLCG(int seed1, int seed2)
    {
        miS1 = seed1 & 0x3fffffff;
        miS2 = seed2 & 0x3fffffff;
    }

    // Computes (a * x) mod m without overflow using Schrage's method, with q = m / a and r = m % a.
    private int modMult(int q, int a, int r, int m, int x)
    {
        int xDivQ = x / q;
        int result = a * (x - q * xDivQ) - r * xDivQ;
        if (result < 0)
            result += m;
        return result;
    }

    double computeLCG()
    {
        final double NORM = 4.656613e-10;

        final double M1_MINUS_ONE = 2147483562.0;

        miS1 = modMult(53668, 40014, 12211, 2147483563, miS1);
        miS2 = modMult(52774, 40692, 3791, 2147483399, miS2);

        int iZ = (miS1 - miS2);
        if (iZ < 1) iZ += (int) M1_MINUS_ONE;

        return iZ * NORM;
    }
}
