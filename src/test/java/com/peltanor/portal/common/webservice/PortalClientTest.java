/*
 * Checks the PortalServiceDatabase that PortalClient.create builds over JavaHttpTransport, against
 * a PortalStandIn with user admin and password secret over a temporary folder. The tests cover the
 * login gate, typed return values, refused licence calls, the rule that serialized answers are
 * read only as the service's declared types, and failure when nothing listens. Failures arrive as
 * ClientException and are matched by a substring of the message.
 */
package com.peltanor.portal.common.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.peltanor.portal.common.database.OrganizationInfo;
import com.peltanor.portal.common.database.PortalServiceDatabase;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import stubs.PortalStandIn;

public class PortalClientTest
{
    @Rule
    public TemporaryFolder _temp = new TemporaryFolder();

    private HttpServer _portal;
    private PortalServiceDatabase _client;

    @Before
    public void startPortal() throws Exception
    {
        _portal = new PortalStandIn(_temp.getRoot(), "admin", "secret").start(0);
        _client = PortalClient.create(new JavaHttpTransport(new URL("http://127.0.0.1:" + _portal.getAddress().getPort() + "/")));
    }

    @After
    public void stopPortal()
    {
        _portal.stop(0);
    }

    /**
     * Matches a substring rather than the whole message, so any wording around the reason is
     * allowed.
     */
    private static void assertFails(String message, ThrowingRunnable call)
    {
        String thrown = assertThrows(ClientException.class, call).getMessage();
        assertTrue(thrown, thrown.contains(message));
    }

    @Test
    public void callsNeedALogin()
    {
        assertFails("login required", () -> _client.getOrganizationInfos());
        // A failed login leaves the client logged out, so the next call is still refused.
        assertFalse(_client.login("admin", "wrong"));
        assertFails("login required", () -> _client.getOrganizationInfos());
        assertTrue(_client.login("admin", "secret"));
        assertEquals(0, _client.getOrganizationInfos().length);
        // logout ends the session, so calls are refused again.
        _client.logout();
        assertFails("login required", () -> _client.getOrganizationInfos());
    }

    @Test
    public void typedResultsComeBack() throws Exception
    {
        assertTrue(_client.login("admin", "secret"));
        // Result ids are handed out in sequence: 1, then 2.
        assertEquals(Long.valueOf(1), _client.createTestResult(7L, 2L, 0L, 0L, null, "r", 5L, 10L, "u"));
        assertEquals(Long.valueOf(2), _client.createTestResult(7L, 3L, 0L, 0L, null, "r", 5L, 10L, "u"));
        _client.newTestResult(new HeadlessControllerTestResult().setOrgId("9").setNumberOfUsers(3));
        OrganizationInfo[] orgs = _client.getOrganizationInfos();
        // Both results for org 7 give one organization and the result for org 9 a second, so each
        // org appears once, 7 before 9.
        assertEquals(2, orgs.length);
        assertEquals(7, orgs[0]._id);
        assertEquals(9, orgs[1]._id);
        // The two-byte licence is reported invalid.
        assertTrue(_client.validateLicense(new byte[] { 1, 2 })._invalid);
        assertEquals(0, _client.getDemoTimeRemaining("admin", "secret", 5));
        assertTrue(_client.getDashboardUrl("admin", 7L).endsWith("/dashboard?org=7"));
    }

    @Test
    public void licenceCallsAreRefused()
    {
        assertTrue(_client.login("admin", "secret"));
        assertFails("refused", () -> _client.getActivatedLicenseKey("admin", "secret", "KEY", "host"));
        assertFails("refused", () -> _client.getUpgradeRecommendation(new byte[][] { { 1 } }, 70));
    }

    @Test
    public void serializedAnswersAreReadOnlyAsTheServicesTypes() throws Exception
    {
        // A one-element array, so the lambda reads whatever answer the test sets before each call.
        Object[] answer = new Object[1];
        // An inline transport replaces HTTP: each request gets answer[0] back, written with Java
        // serialization under the Response.SERIALIZED content type.
        PortalRevisionService revisions = PortalRevisionClient.create(request -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
            {
                out.writeObject(answer[0]);
            }
            Response response = new Response();
            response._content_type = Response.SERIALIZED;
            response._content = bytes.toByteArray();
            return response;
        });
        answer[0] = new Long[] { 101L, 102L };
        assertArrayEquals(new Long[] { 101L, 102L }, revisions.getDatastoreRevisionIdsSince(0L));
        // An ArrayList of the same ids is refused on reading because only the declared Long[] may
        // be deserialized. The InvalidClassException reaches the caller wrapped in
        // UndeclaredThrowableException because the interface method doesn't declare it.
        answer[0] = new ArrayList<Long>(Arrays.asList(101L, 102L));
        Throwable thrown = assertThrows(UndeclaredThrowableException.class, () -> revisions.getDatastoreRevisionIdsSince(0L));
        assertTrue(thrown.getCause() instanceof InvalidClassException);
    }

    @Test
    public void anAddressWhereNothingListensFails()
    {
        // Stopping the server first leaves the client's URL with nothing listening.
        _portal.stop(0);
        assertFails("Unable to communicate", () -> _client.login("admin", "secret"));
    }
}
