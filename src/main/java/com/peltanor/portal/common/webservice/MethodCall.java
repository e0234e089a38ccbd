package com.peltanor.portal.common.webservice;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Information about a single (potential) web services method call.
 */
public class MethodCall
{
    /** The target for this method call. */
    public String _target;

    /** The name of the method we will be calling */
    public String _method_name;

    /** The list of incoming parameters */
    @JsonTypeInfo(
        use = JsonTypeInfo.Id.CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@class"
    )
    public Object[] _parameters;

    /**
     * The standard target - the portal service itself.
     */
    public static final String TARGET_PORTAL_SERVICE = "portal_service";

    /**
     * Leaves all fields null. This no-argument form is for Jackson to fill in.
     */
    public MethodCall( )
    {
    }

    public MethodCall( final String target, final String method_name,
        final Object[] parameters )
    {
        _target = target;
        _method_name = method_name;
        _parameters = parameters;
    }

    @Override
    public String toString( )
    {
        StringBuilder builder = new StringBuilder( );
        builder.append( _target );
        builder.append( "." );
        builder.append( _method_name );
        builder.append( "(" );

        boolean first = true;
        // Null parameters print as "target.method()". Each parameter is shown with its own
        // toString.
        if ( _parameters != null )
        {
            for ( int i = 0; i < _parameters.length; i++ )
            {
                if ( !first )
                {
                    builder.append( ", " );
                }
                first = false;
                builder.append( _parameters[ i ] );
            }
        }
        builder.append( ")" );
        return( builder.toString( ) );
    }
}
