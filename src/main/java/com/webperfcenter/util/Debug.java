package com.webperfcenter.util;

/**
 * The debug log, written to System.err.
 */
public class Debug
{
    /** The shared debug log */
    public static final Debug log = new Debug( );

    public void out( final String message )
    {
        System.err.println( message );
    }

    public void out( final String message, final Throwable t )
    {
        System.err.println( message );
        // The trace also goes to System.err. A null t throws NullPointerException.
        t.printStackTrace( );
    }
}
