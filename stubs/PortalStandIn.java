/*
 * PortalStandIn - a plain stand-in for the portal service, the maker's web
 * service, which can't be had here.  It is not the portal: it serves the
 * JSON method calls that the project's remote client proxies post, keeps its
 * revisions as files in one folder, refuses every licence and purchase call,
 * and answers the rest from what it is sent.
 *
 * Start it against the built jar:
 *   java -cp target/peltanor-client.jar stubs/PortalStandIn.java PORT USERNAME PASSWORD REVISIONS_FOLDER
 */
package stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.peltanor.portal.common.database.OrganizationInfo;
import com.peltanor.portal.common.database.PortalServiceDatabase;
import com.peltanor.portal.common.database.ValidationResult;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestResult;
import com.peltanor.portal.common.database.upgrades.LicenseMetaData;
import com.peltanor.portal.common.database.upgrades.LicenseMetaData2;
import com.peltanor.portal.common.database.upgrades.UpgradeRecommendation;
import com.peltanor.portal.common.webservice.Anonymous;
import com.peltanor.portal.common.webservice.JavaHttpTransport;
import com.peltanor.portal.common.webservice.MethodCall;
import com.peltanor.portal.common.webservice.PortalRevisionService;
import com.peltanor.portal.common.webservice.PortalServiceError;
import com.peltanor.portal.common.webservice.Response;
import com.peltanor.portal.common.webservice.UploadCredentials;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Reads each HTTP request body with Jackson as a MethodCall, matches it by name and argument types
 * against the methods of the interfaces this class implements, invokes that method on this
 * instance, and writes the result back as JSON, or as an empty body for a null result, or as a
 * PortalServiceError with the error content type when the call throws an exception. A session
 * cookie counts only if login issued it in this running process and logout has not removed it.
 * Calls other than login and those marked Anonymous fail without such a cookie. The state of the
 * request being served sits in the _session and _new_session fields: handle clears both at the
 * start of each request and reads _new_session after the call to send the cookie. Revision ids are
 * the digit-only file names in the folder, and applyRevision takes the id from a revision's first
 * line and refuses one whose first line is not all digits. Organisation ids from test results are
 * kept only in memory.
 */
@SuppressWarnings("deprecation")
public class PortalStandIn implements PortalRevisionService, PortalServiceDatabase
{
    public static void main(String[] args) throws IOException
    {
        HttpServer server = new PortalStandIn(new File(args[3]), args[1], args[2]).start(Integer.parseInt(args[0]));
        System.out.println("portal stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public PortalStandIn(File revisions_folder, String username, String password)
    {
        _folder = revisions_folder;
        _username = username;
        _password = password;
    }

    /**
     * Starts serving on 127.0.0.1.
     *
     * @param port The port, or 0 for any free one
     * @return The running server, whose address tells the port
     */
    public HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        _address = "http://127.0.0.1:" + server.getAddress().getPort();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        byte[] body;
        String content_type = Response.JSON;
        _session = null;
        _new_session = null;
        for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
        {
            for (String cookie : cookies.split("[;,]"))
            {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && _sessions.contains(pair[1]))
                {
                    _session = pair[1];
                }
            }
        }
        try
        {
            MethodCall call = _mapper.readValue(JavaHttpTransport.readFully(exchange.getRequestBody()), MethodCall.class);
            Object[] args = call._parameters == null ? new Object[0] : call._parameters;
            Method method = findMethod(call._method_name, args);
            if (!method.isAnnotationPresent(Anonymous.class) && !"login".equals(method.getName()) && _session == null)
            {
                throw new IllegalStateException("login required");
            }
            Object result = method.invoke(this, args);
            body = result == null ? new byte[0] : _mapper.writeValueAsBytes(result);
        }
        catch (Exception e)
        {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            content_type = Response.ERROR;
            body = _mapper.writeValueAsBytes(new PortalServiceError(cause.getMessage()));
        }
        if (_new_session != null)
        {
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + _new_session + "; Path=/");
        }
        exchange.getResponseHeaders().set("Content-Type", content_type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /**
     * @return The method of that name, on the interfaces served, whose parameter types fit the arguments
     */
    private static Method findMethod(String name, Object[] args)
    {
        for (Class<?> served : PortalStandIn.class.getInterfaces())
        {
            for (Method method : served.getMethods())
            {
                Class<?>[] types = method.getParameterTypes();
                boolean fits = method.getName().equals(name) && types.length == args.length;
                for (int i = 0; fits && i < types.length; i++)
                {
                    fits = args[i] == null || types[i].isInstance(args[i]);
                }
                if (fits)
                {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no such method: " + name);
    }

    @Override
    public Boolean login(String username, String password)
    {
        if (!_username.equals(username) || !_password.equals(password))
        {
            return false;
        }
        _new_session = UUID.randomUUID().toString();
        _sessions.add(_new_session);
        return true;
    }

    @Override
    public void logout()
    {
        _sessions.remove(_session);
    }

    @Override
    public Long[] getDatastoreRevisionIdsSince(Long start_time)
    {
        Set<Long> ids = new TreeSet<Long>();
        for (File file : _folder.listFiles())
        {
            if (file.getName().matches("\\d+") && file.lastModified() >= start_time)
            {
                ids.add(Long.valueOf(file.getName()));
            }
        }
        return ids.toArray(new Long[0]);
    }

    @Override
    public byte[] getRevision(Long id)
    {
        try
        {
            return Files.readAllBytes(new File(_folder, id.toString()).toPath());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("no revision " + id, e);
        }
    }

    @Override
    public String getDatastoreId()
    {
        return _folder.getName();
    }

    @Override
    public Boolean isRevisionExists(Long id)
    {
        return new File(_folder, id.toString()).exists();
    }

    /**
     * A revision's first line is its id.
     */
    @Override
    public Boolean applyRevision(byte[] revision)
    {
        String id = new String(revision, StandardCharsets.UTF_8).split("\r?\n", 2)[0].trim();
        if (!id.matches("\\d+"))
        {
            return false;
        }
        try
        {
            Files.write(new File(_folder, id).toPath(), revision);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    @Override
    public Boolean createRegistration(String first_name, String last_name, String email, Boolean subscribeToEmail)
    {
        return true;
    }

    @Override
    public byte[] getActivatedLicenseKey(String username, String password, String licensekey, String hostID) throws Exception
    {
        throw new Exception(REFUSED);
    }

    @Override
    public byte[] getActivatedLicenseKey(byte[] existingLicense, String username, String password, String hostID) throws Exception
    {
        throw new Exception(REFUSED);
    }

    @Override
    public byte[] deactivateLicenseKey(byte[] license) throws Exception
    {
        throw new Exception(REFUSED);
    }

    @Override
    public LicenseMetaData createLiteLicense(Integer productId) throws Exception
    {
        throw new Exception(REFUSED);
    }

    @Override
    public ValidationResult validateLicense(byte[] licenseKey)
    {
        return new ValidationResult(true, false, REFUSED);
    }

    @Override
    public LicenseMetaData[] getAvailableLicenses()
    {
        return new LicenseMetaData[0];
    }

    @Override
    public LicenseMetaData2[] getAvailableLicenses2()
    {
        return new LicenseMetaData2[0];
    }

    @Override
    public LicenseMetaData getLicenseUpgrade(byte[] product_id_targeted, Integer llevel)
    {
        throw new IllegalArgumentException(REFUSED);
    }

    @Override
    public LicenseMetaData2 getLicenseUpgrade2(byte[] key, Integer targetLevel)
    {
        throw new IllegalArgumentException(REFUSED);
    }

    @Override
    public UpgradeRecommendation getUpgradeRecommendation(byte[][] licenses, Integer targetLevel)
    {
        throw new IllegalArgumentException(REFUSED);
    }

    @Override
    public Boolean shouldSurveyAtShutdown(String username, String password, String[] host_ids, String current_LM_component_version)
    {
        return false;
    }

    @Override
    public long getDemoTimeRemaining(String username, String password, Integer llevel)
    {
        return 0;
    }

    @Override
    public void newTestResult(HeadlessControllerTestResult result)
    {
        if (result.getOrgId() != null)
        {
            _org_ids.add(Long.valueOf(result.getOrgId()));
        }
    }

    @Override
    public OrganizationInfo[] getOrganizationInfos()
    {
        List<OrganizationInfo> orgs = new ArrayList<OrganizationInfo>();
        for (Long id : _org_ids)
        {
            OrganizationInfo org = new OrganizationInfo();
            org._id = id;
            orgs.add(org);
        }
        return orgs.toArray(new OrganizationInfo[0]);
    }

    @Override
    public UploadCredentials getS3UploadPermission(Long orgId)
    {
        throw new IllegalStateException(REFUSED);
    }

    @Override
    public Long createTestResult(Long org_id, Long test_config_id, Long test_start_timestamp_milliseconds,
        Long test_ongoing_timestamp_milliseconds, String violation_org_id, String repo_name_base_url, Long number_of_users,
        Long max_virtual_users_in_config, String uuid)
    {
        if (org_id != null)
        {
            _org_ids.add(org_id);
        }
        return ++_last_test_result_id;
    }

    @Override
    public String getDashboardUrl(String username, Long org_id)
    {
        return _address + "/dashboard?org=" + org_id;
    }

    @Override
    public String getDashboardUrlWithAuth(String username, Long org_id, String password, String type)
    {
        return getDashboardUrl(username, org_id);
    }

    private final File _folder;
    private final String _username;
    private final String _password;
    private final ObjectMapper _mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Set<String> _sessions = new HashSet<String>();
    private final Set<Long> _org_ids = new TreeSet<Long>();
    private long _last_test_result_id = 0;
    private String _address;

    /** The session of the call being served, null without one */
    private String _session;

    /** The session that the call being served opened, if any */
    private String _new_session;

    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final String REFUSED = "licences and purchases are refused by this portal stand-in";
}
