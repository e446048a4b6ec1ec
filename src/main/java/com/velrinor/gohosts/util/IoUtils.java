/*
 * Two null-tolerant helpers: an emptiness test for strings, and a close that swallows IOException
 * so callers can close streams without their own try block.
 */
package com.velrinor.gohosts.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils
{

    /**
     * True for null or "".
     */
    public static boolean isEmpty( String text )
    {
        return text == null || text.isEmpty();
    }

    /**
     * Closes, ignoring null and an IOException.
     */
    public static void closeQuietly( Closeable closeable )
    {
        if ( closeable != null )
        {
            try
            {
                closeable.close();
            }
            catch ( IOException ignored )
            {
            }
        }
    }
}
