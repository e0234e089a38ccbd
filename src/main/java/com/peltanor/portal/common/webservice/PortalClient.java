/*
 * create builds a dynamic proxy that implements PortalServiceDatabase, with a new PortalClient
 * around the given transport as its invocation handler, so each interface call on the proxy is
 * handled by that client.
 */
package com.peltanor.portal.common.webservice;

import com.peltanor.portal.common.database.PortalServiceDatabase;

import java.io.Serializable;
import java.lang.reflect.Proxy;

public class PortalClient extends RemoteClientProxy
implements Serializable
{
    private static final long serialVersionUID = 6471073520890193028L;

    public static PortalServiceDatabase create(
        final RequestTransport transport )
    {
        return( (PortalServiceDatabase)Proxy.newProxyInstance(
            PortalClient.class.getClassLoader( ),
            new Class[] { PortalServiceDatabase.class },
            new PortalClient( transport ) ) );
    }

    public PortalClient( final RequestTransport transport )
    {
        super( transport );
    }
}
