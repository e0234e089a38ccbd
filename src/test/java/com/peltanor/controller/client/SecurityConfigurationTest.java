/*
 * Checks SecurityConfiguration's role lookup and authentication directly, without a server: a
 * user's own roles merge with the default roles, only added users authenticate, and the shared
 * default instance grants every role. The instance is cleared after each test, since getInstance
 * hands out one shared object.
 */
package com.peltanor.controller.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class SecurityConfigurationTest
{
    @After
    public void resetInstance()
    {
        SecurityConfiguration.setInstance(null);
    }

    private static String[] sorted(String[] roles)
    {
        // Sorts in place so the asserts don't depend on the order getRoles returns.
        Arrays.sort(roles);
        return roles;
    }

    @Test
    public void userRolesMergeWithDefaultRoles()
    {
        SecurityConfiguration config = new SecurityConfiguration(false, new String[] { "user" });
        config.addUser("ann", new String[] { "admin", "user" });
        assertArrayEquals(new String[] { "admin", "user" }, sorted(config.getRoles("ann")));
        // bob was never added, so he holds just the default role.
        assertArrayEquals(new String[] { "user" }, config.getRoles("bob"));
        assertTrue(config.isUserInRole("ann", "admin"));
        assertFalse(config.isUserInRole("bob", "admin"));
        assertArrayEquals(new String[0], new SecurityConfiguration().getRoles("bob"));
    }

    @Test
    public void onlyListedUsersAuthenticate()
    {
        SecurityConfiguration config = new SecurityConfiguration(true, SecurityConfiguration.ALL_ROLES);
        config.addUser("ann", new String[0]);
        assertTrue(config.authenticateUser("ann"));
        assertFalse(config.authenticateUser("bob"));
    }

    @Test
    public void defaultInstanceGivesEveryoneAllRoles()
    {
        SecurityConfiguration config = SecurityConfiguration.getInstance();
        assertSame(config, SecurityConfiguration.getInstance());
        assertFalse(config.requireSSL());
        assertArrayEquals(new String[] { "admin", "user" }, sorted(config.getRoles("anyone")));
        // The default instance lists no users, so nobody authenticates even though everyone holds
        // every role.
        assertFalse(config.authenticateUser("anyone"));
    }
}
