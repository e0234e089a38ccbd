package com.webperfcenter.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public class ArrayUtils
{
    /**
     * Element-wise deep equality, consistent with Arrays.deepHashCode.
     *
     * @return True if both arrays are null, or hold equal elements in the
     *      same order
     */
    public static boolean equals( final Object[] a, final Object[] b )
    {
        // Nested arrays compare by content, and null equals only null.
        return Arrays.deepEquals( a, b );
    }
}
