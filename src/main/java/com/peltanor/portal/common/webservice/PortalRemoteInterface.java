package com.peltanor.portal.common.webservice;

/**
 * The remote interface that processes requests from remote portal clients.
 */
public interface PortalRemoteInterface
{
    /**
     * Login to remote portal
     *
     * @param username login name
     * @param password password
     * @return True if login succeeded
     */
    Boolean login(String username, String password);

    /**
     * Explicitly invalidate the session
     */
    void logout();
}
