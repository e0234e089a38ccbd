/*
 * create returns a PortalServiceDatabase-style proxy for PortalRevisionService: every interface
 * call goes to a PortalRevisionClient wrapping the given transport, as BackupRestoreClient uses
 * for backup and restore.
 */
package com.peltanor.portal.common.webservice;

import java.lang.reflect.Proxy;

public class PortalRevisionClient extends RemoteClientProxy
{
    public PortalRevisionClient( final RequestTransport transport )
    {
        super( transport );
    }

    public static PortalRevisionService create( final RequestTransport transport )
    {
        return( ( PortalRevisionService) Proxy.newProxyInstance(
            PortalRevisionClient.class.getClassLoader( ),
            new Class[] {PortalRevisionService.class},
            new PortalRevisionClient( transport ) ) );
    }
}
