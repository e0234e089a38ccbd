/*
 * Decides user roles for the controller and its UI from an SSL flag, optional default roles and a
 * per-user role map. getRoles merges a user's own roles with the defaults, and isUserInRole checks
 * that merged set, while authenticateUser accepts only users added by name. A lazily created
 * shared instance can be read or replaced through getInstance and setInstance.
 */
package com.peltanor.controller.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the security policies for this controller and the UI:
 * whether SSL is required, the default roles and the roles of each user.
 */
public class SecurityConfiguration
{
    public SecurityConfiguration()
    {
        _require_ssl = false;
    }
    
    public SecurityConfiguration(boolean require_ssl)
    {
        _require_ssl = require_ssl;
    }
    
    public SecurityConfiguration(boolean require_ssl, String[] default_roles)
    {
        _require_ssl = require_ssl;
        _default_roles = default_roles;
    }
    
    public boolean isUserInRole(String username, String role)
    {
        for(String has_role : getRoles(username))
        {
            if(has_role.equals(role))
            {
                return true;
            }
        }
        return false;
    }
    
    public boolean requireSSL() {
        return _require_ssl;
    }
    
    /**
     * Merging into a HashSet drops duplicates and leaves order unspecified: user roles {admin}
     * with defaults {admin, user} give two entries, and an unknown user with no defaults gives an
     * empty array.
     */
    public String[] getRoles(String name)
    {
        Set<String> roles = new HashSet<String>();
        String[] user_roles = _user_roles.get(name);
        if(user_roles != null)
        {
            Collections.addAll(roles, user_roles);
        }
        if(_default_roles != null)
        {
            Collections.addAll(roles, _default_roles);
        }
        if(roles.size() == 0)
        {
            return new String[0];
        }
        String[] all_roles = new String[roles.size()];
        roles.toArray(all_roles);
        return all_roles;
    }
    
    /**
     * Default roles do not count here; only an entry made by addUser does, and one added with null
     * roles reads as missing.
     */
    public boolean authenticateUser(String username)
    {
        if(_user_roles.get(username) != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * A second call for the same name replaces the earlier roles.
     */
    public void addUser(String username, String[] roles)
    {
        _user_roles.put(username, roles);
    }

    public boolean _require_ssl;
    public String[] _default_roles = null;
    public Map<String, String[]> _user_roles = new HashMap<String, String[]>();
    
    public final static String ROLE_ADMIN = "admin";
    public final static String ROLE_USER = "user";

    /**
     * @return the shared configuration, created on first use without SSL
     *          and with all roles as default roles
     */
    public static SecurityConfiguration getInstance() 
    {
        // After setInstance(null), the next call builds a fresh default instance.
        if(INSTANCE == null)
        {
            INSTANCE = new SecurityConfiguration(false, ALL_ROLES);
        }
        return INSTANCE;
    }
    
    public static void setInstance(SecurityConfiguration config)
    {
        INSTANCE = config;
    }
    
    public final static String[] ALL_ROLES = new String[] { 
        ROLE_ADMIN,
        ROLE_USER
    };

    private static SecurityConfiguration INSTANCE = null;
}
