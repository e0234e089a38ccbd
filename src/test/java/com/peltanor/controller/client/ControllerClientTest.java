/*
 * Tests ControllerClient against a ControllerStandIn served on a free loopback port, which keeps
 * its sessions, configuration and runs in memory and keeps its security policy as the global
 * SecurityConfiguration instance. Each test gets a fresh server and a client built with the access
 * and secret keys. After each test the server stops and the global policy is cleared with
 * setInstance(null), so a policy set in one test cannot leak into the next. The tests cover ping
 * and unreachable hosts, login and roles, the configuration sent with the first run, run status
 * and samples, and repository creation.
 */
package com.peltanor.controller.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.peltanor.portal.common.database.controller.HeadlessControllerTestConfiguration;
import com.peltanor.portal.common.database.controller.RepositoryCreationRequest;
import com.peltanor.portal.common.database.controller.RepositoryCreationStatus;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ControllerStandIn;

public class ControllerClientTest
{
    private ControllerStandIn _controller;
    private HttpServer _server;
    private ControllerClient _client;

    @Before
    public void startController() throws Exception
    {
        _controller = new ControllerStandIn();
        // Port 0 lets the server take any free port, and client() reads the real port back from
        // the server's address.
        _server = _controller.start(0);
        _client = client(null, null);
    }

    @After
    public void stopController()
    {
        _server.stop(0);
        SecurityConfiguration.setInstance(null);
    }

    /**
     * return_address and license end up in the configuration the client sends, while the keys are
     * fixed so theConfigurationGoesBeforeTheFirstRun can check them.
     */
    private ControllerClient client(String return_address, byte[] license) throws Exception
    {
        URL url = new URL("http://127.0.0.1:" + _server.getAddress().getPort());
        return ControllerClient.forEndpoint(url, return_address, license, "access", "secret");
    }

    private static HeadlessControllerTestConfiguration testConfiguration(String repository)
    {
        HeadlessControllerTestConfiguration config = new HeadlessControllerTestConfiguration();
        config.setName("smoke");
        config.setRepositoryName(repository);
        return config;
    }

    @Test
    public void pingAnswersOnlyWhereAControllerListens() throws Exception
    {
        assertTrue(_client.ping());
        int port;
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago
        // and has nothing bound to it now.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        ControllerClient unreachable = ControllerClient.forEndpoint(new URL("http://127.0.0.1:" + port), null, null, null, null);
        assertFalse(unreachable.ping());
        String message = assertThrows(ControllerClientException.class, () -> unreachable.getStatus()).getMessage();
        assertTrue(message, message.startsWith("Request failed: no response"));
    }

    @Test
    public void onlyAuthenticatedUsersWithRolesGetIn() throws Exception
    {
        // With no default roles, users outside the policy get none, and ControllerStandIn answers
        // 403 "login required" to any user without roles.
        SecurityConfiguration security = new SecurityConfiguration(false, null);
        security.addUser("ann", new String[] { SecurityConfiguration.ROLE_ADMIN });
        // Setting the policy is one of the calls ControllerStandIn lets through without a session,
        // and it installs the policy globally.
        assertTrue(_client.setSecurityConfiguration(security));

        String message = assertThrows(ControllerClientException.class, () -> _client.getStatus()).getMessage();
        assertEquals("Request failed: login required", message);
        assertFalse(_client.authenticate("bob"));
        assertTrue(_client.authenticate("ann"));
        client(null, null); // a second client keeps the first one's session
        assertEquals("ann", _client.getUsername());
        assertArrayEquals(new String[] { "admin" }, _client.getRoles());
        assertTrue(_client.userHasRole("admin"));
        assertFalse(_client.userHasRole("user"));
        // ann's admin role now passes the role check, and the status shows the starting IDLE
        // state.
        assertEquals(ControllerState.IDLE, _client.getStatus().getState());
    }

    @Test
    public void theConfigurationGoesBeforeTheFirstRun() throws Exception
    {
        // runTestConfiguration is the only call this client makes, so the configuration
        // ControllerStandIn recorded must have been sent along with that first run.
        ControllerClient client = client("http://portal.example/", new byte[] { 4, 2 });
        assertTrue(client.runTestConfiguration(testConfiguration("site.wpt")));
        ControllerConfiguration sent = _controller.getConfiguration();
        assertEquals("http://portal.example/", sent.getReturnAddress());
        assertArrayEquals(new byte[] { 4, 2 }, sent.getLicense());
        assertEquals("access", sent.getAccessKey());
        assertEquals("secret", sent.getSecretKey());
    }

    @Test
    public void aRunShowsInStatusAndSamples() throws Exception
    {
        // Before any run ControllerStandIn answers with an empty body, which the client turns into
        // null.
        assertNull(_client.getSummarySetId());
        // An empty repository name is refused, so this run leaves no status and no run number
        // behind.
        assertFalse(_client.runTestConfiguration(testConfiguration("")));
        assertTrue(_client.runTestConfiguration(testConfiguration("site.wpt")));

        assertEquals("site.wpt", _client.getTestConfiguration().getRepositoryName());
        assertEquals(new ControllerStatus(ControllerState.RUNNING_TEST, "smoke"), _client.getStatus());
        Integer id = _client.getSummarySetId();
        // Run ids count accepted runs: the refused run above does not count, so the one accepted
        // run is 1.
        assertEquals(Integer.valueOf(1), id);
        // The sample's first metric is the run id; the second is the milliseconds since that run
        // started.
        assertEquals(id, _client.getLatestSample(id).getMetrics()[0]);
        // No run has id 99, so ControllerStandIn answers 404 and the client throws.
        assertThrows(ControllerClientException.class, () -> _client.getLatestSample(99));
    }

    @Test
    public void repositoryCreation() throws Exception
    {
        String id = _client.sendRepositoryCreationRequest(RepositoryCreationRequest.createDemo6Example());
        RepositoryCreationStatus status = _client.getRepositoryCreationStatus(id);
        assertTrue(status.isComplete());
        assertTrue(status.isSuccess());
        assertEquals("created Demo6Example.wpt from 3 URLs", status.getStatusMessage());
        // An unknown id still yields a status, marked failed instead of throwing.
        assertFalse(_client.getRepositoryCreationStatus("nope").isSuccess());

        RepositoryCreationRequest empty = RepositoryCreationRequest.createDemo6Example();
        // Null URLs are rejected with 400, and the message checked below is the body text alone,
        // without the "Request failed:" prefix seen for the 403 case.
        empty.setUrls(null);
        String message = assertThrows(ControllerClientException.class,
            () -> _client.sendRepositoryCreationRequest(empty)).getMessage();
        assertEquals("the request has no URLs", message);
    }
}
