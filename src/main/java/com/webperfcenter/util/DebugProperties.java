package com.webperfcenter.util;

/**
 * Debug switches, each turned on by a JVM system property of its name set to
 * "true" (e.g. -DRemoteClientProxy.content=true).
 */
public class DebugProperties
{
    /**
     * @param name The name of the debug switch
     * @return True if that debug switch is on
     */
    public static boolean getDebugState( final String name )
    {
        // An unset property, or any value other than "true" (case ignored), leaves the switch off.
        return Boolean.getBoolean( name );
    }
}
