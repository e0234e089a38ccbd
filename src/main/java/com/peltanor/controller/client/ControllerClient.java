package com.peltanor.controller.client;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.turbomanage.httpclient.BasicHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestConfiguration;
import com.peltanor.portal.common.database.controller.RepositoryCreationRequest;
import com.peltanor.portal.common.database.controller.RepositoryCreationStatus;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Client that provides access to a controller -- a software load generator.
 */
public class ControllerClient 
{
    public static ControllerClient forHostname(String hostname) throws MalformedURLException
    {
        return new ControllerClient(new URL("http://" + hostname + ":4111"));
    }
    
    /**
     * Same endpoint rule as the one-argument form. The return address, license and AWS keys are
     * kept and sent to the controller before the first test run or repository request.
     */
    public static ControllerClient forHostname(String hostname, String return_address, byte[] license, String aws_key, String aws_secret_key) throws MalformedURLException
    {
        return new ControllerClient(
                    new URL("http://" + hostname + ":4111"),
                    return_address,
                    license,
                    aws_key,
                    aws_secret_key
        );
    }
    
    /**
     * The URL is used as given, and request paths such as /controller/status are added to it.
     */
    public static ControllerClient forEndpoint(URL url, String return_address, byte[] license, String aws_key, String aws_secret_key)
    {
        return new ControllerClient(url, return_address, license, aws_key, aws_secret_key);
    }
    
    /**
     * A literal localhost URL is always well-formed, so the checked exception is turned into an
     * unchecked one.
     */
    public static ControllerClient forLocalhost()
    {
        try
        {
            return forHostname("localhost");
        }
        catch(MalformedURLException e)
        {
            throw new RuntimeException("please report this as a bug", e); // Should never happen
        }
    }
    
    /**
     * Every request made through this client asks for JSON.
     */
    private ControllerClient(URL endpoint)
    {
        _endpoint = endpoint;
        _client = new BasicHttpClient(getControllerApiUrl().toString());
        _client.addHeader(ACCEPT, JSON_TYPE);
        try
        {
            // one cookie handler for the process: replacing it would drop the sessions of earlier clients
            if(CookieHandler.getDefault() == null)
            {
                CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ) );
            }
        }
        catch(Throwable t)
        {
            // failures to install the cookie handler are ignored
        }
    }
    
    /**
     * Nothing is sent here; the stored settings go out lazily in checkInitialized.
     */
    private ControllerClient(URL endpoint, String return_address, byte[] license, String aws_key, String aws_secret_key)
    {
        this(endpoint);
        _return_address = return_address;
        _license = license;
        _aws_key = aws_key;
        _aws_secret_key = aws_secret_key;
    }
    
    /**
     * Answers false when there is no response, an empty body, or a body without "response":
     * "pong". A 403 or a non-empty body that is not JSON throws instead.
     */
    public boolean ping() throws ControllerClientException
    {
        HttpResponse response = _client.get(getPath("ping"), null);
        if(response == null)
        {
            return false;
        }
        
        checkResponse(response);

        Map<String,String> map = readResponseAs(response, Map.class);
        if(map == null)
        {
            return false;
        }
        if(map.containsKey(PING_RESPONSE_KEY) && map.get(PING_RESPONSE_KEY).equals(PING_RESPONSE))
        {
            return true;
        }
        return false;
    }

    /**
     * An empty response body counts as a rejection.
     */
    public boolean setSecurityConfiguration(SecurityConfiguration config) throws ControllerClientException
    {
        byte[] data = writeObjectToJson(config);
        HttpResponse response = _client.post(getPath("security"), JSON_TYPE, data);
        checkResponse(response);
        Boolean result = readResponseAs(response, Boolean.class);
        return result == null ? false : result;
    }
    
    public String getUsername() throws ControllerClientException
    {
        HttpResponse response = _client.get(getPath("session"), null);
        checkResponse(response);
        return readResponseAs(response, String.class);
    }
    
    /**
     * Roles match exactly and case-sensitively. An empty response means no roles.
     */
    public boolean userHasRole(String role_name) throws ControllerClientException
    {
        String[] roles = getRoles();
        for(String role : roles == null ? new String[0] : roles)
        {
            if(role.equals(role_name))
            {
                return true;
            }
        }
        return false;
    }
    
    public String[] getRoles() throws ControllerClientException
    {
        HttpResponse response = _client.get(getPath("security/roles"), null);
        checkResponse(response);
        return readResponseAs(response, String[].class);
    }
    
    /**
     * The username travels URL-encoded in the query string, so "a b" becomes ?username=a+b; the
     * POST body is empty.
     */
    public boolean authenticate(String username) throws ControllerClientException
    {
        HashMap<String,String> query_params = new HashMap<String,String>();
        // no password is sent
        query_params.put("username", username);
        HttpResponse response = _client.post(getPath("session", query_params), JSON_TYPE, new byte[]{});
        checkResponse(response);
        Boolean result = readResponseAs(response, Boolean.class);
        return result == null ? false : result;
    }
    
    // REST: /controller/status GET
    /**
     * Gets the current status of the controller and its progress on a job.
     * 
     * @return A ControllerStatus object containing information about the 
     *          the state of the controller and the test it's running.
     */
    
    public ControllerStatus getStatus() throws ControllerClientException
    {
        HttpResponse response = _client.get(getPath("status"), null);
        checkResponse(response);
        return readResponseAs(response, ControllerStatus.class);
    }
    
    // REST: /controller/testconfig GET
    /**
     * Returns the test configuration known to the controller.
     * 
     * @return A HeadlessControllerTestConfiguration object containing the 
     *          configuration information reported by the controller.
     */
    public HeadlessControllerTestConfiguration getTestConfiguration() throws ControllerClientException
    {
        HttpResponse response = _client.get(getPath("testconfig"), null);
        checkResponse(response);
        return readResponseAs(response, HeadlessControllerTestConfiguration.class);
    }
    
    /**
     * Runs a test as configured in the provided test configuration object.
     * 
     * @param config A working HeadlessControllerTestConfiguration object.
     * @return true if the test was properly submitted to the controller
     *          for processing; false if it was rejected.
     */
    public boolean runTestConfiguration(HeadlessControllerTestConfiguration config) throws ControllerClientException
    {
        // Must come before the submission so the controller holds the license and keys before it
        // gets the test.
        checkInitialized();
        byte[] data = writeObjectToJson(config);
        HttpResponse response = _client.post(getPath("testconfig/run"), JSON_TYPE, data);
        checkResponse(response);
        Boolean result = readResponseAs(response, Boolean.class);
        return result == null ? false : result;
    }
    
    /**
     * The AWS keys always come from construction. Only the return address and license are taken
     * from the arguments.
     */
    public boolean initialize(String return_address, byte[] license) throws ControllerClientException
    {
        ControllerConfiguration configuration = new ControllerConfiguration();
        configuration.setAccessKey(_aws_key);
        configuration.setSecretKey(_aws_secret_key);
        configuration.setReturnAddress(return_address);
        configuration.setLicense(license);
        return setConfiguration(configuration);
    }
    
    /**
     * Does nothing for clients built without a return address. A rejection or an exception leaves
     * the settings in place, so the next run or repository call tries again.
     */
    private void checkInitialized() throws ControllerClientException
    {
        // the configuration is kept, to be sent again, until the controller accepts it
        if(_return_address != null && initialize(_return_address, _license))
        {
            // Clearing the return address is what marks the configuration as delivered.
            _return_address = null;
            _license = null;
        }
    }
    
    /**
     * Get the summary set ID associated with the test or load test that
     * this controller is currently running. This ID can then be used to
     * obtain a summary of results for the given summary set, as well
     * as obtain measurement summary data for the test.
     *
     * @return Returns an integer representing the summary set ID for the
     *          current or last test run, or null if no Summary Set ID is
     *          available.
     */
    public Integer getSummarySetId() throws ControllerClientException
    {
        HttpResponse response = _client.get(getPath("metrics/summarySetId"), null);
        checkResponse(response);
        return readResponseAs(response, Integer.class);
    }
    
    /**
     * The id goes into the path: 17 gives /controller/metrics/set/17/latest.
     */
    public JsonSerializableSampleWrapper getLatestSample(int summary_set_id) throws ControllerClientException
    {
        String partial_uri = "metrics/set/" + summary_set_id + "/latest";
        HttpResponse response = _client.get(getPath(partial_uri), null);
        checkResponse(response);
        return readResponseAs(response, JsonSerializableSampleWrapper.class);
    }
    
    /**
     * Sets configuration variables that pertain to this controller and not 
     * the test that is currently being run. All properties of the configuration
     * object that is passed in will be set.
     * 
     * @param config The configuration to send to the controller.
     * @return true if the controller accepted the configuration; false otherwise.
     */
    public boolean setConfiguration(ControllerConfiguration config) throws ControllerClientException
    {
        byte[] data = writeObjectToJson(config);
        HttpResponse response = _client.post(getPath("config"), JSON_TYPE, data);
        checkResponse(response);
        Boolean result = readResponseAs(response, Boolean.class);
        return result == null ? false : result;
    }
    
    
    /**
     * Sends a request to the controller to run a repository creation job.
     * 
     * @param request A complete request object.
     * @return A string that can be used later to query the status of this
     *          request, or null if the response body was empty.
     */
    public String sendRepositoryCreationRequest(RepositoryCreationRequest request) throws ControllerClientException
    {
        checkInitialized();
        byte[] data = writeObjectToJson(request);
        HttpResponse response = _client.post(getPath("repository/create"), JSON_TYPE, data);
        checkResponse(response);
        // The body is read before the status check so that a 400 can carry the controller's
        // message. A 400 with an empty body throws with a null message.
        String response_string = readResponseAs(response, String.class);
        if(400 == response.getStatus())
        {
            // 400 means the server rejected the request -- the content of the
            // response string will describe the reason why
            throw new ControllerClientException(response_string);
        }
        return response_string;
    }
    
    /**
     * Returns a status object that describes the current state of processing for the given request.
     * 
     * @param request_id A string that comes from a previous call to 
     *          sendRepositoryCreationRequest.
     * @return An object that provides information about the state
     *          of the repository creation.
     */
    public RepositoryCreationStatus getRepositoryCreationStatus(String request_id) throws ControllerClientException
    {
        checkInitialized();
        HttpResponse response = _client.get(getPath("repository/create/status/" + request_id), null);
        checkResponse(response);
        return readResponseAs(response, RepositoryCreationStatus.class);
    }
    
    public URL getControllerApiUrl()
    {
        return _endpoint;
    }
    
    public String getControllerHumanUrl()
    {
        return getControllerApiUrl() + "/controllerUI/main.html";
    }
    
    /**
     * "status" becomes "/controller/status", taken relative to the endpoint the HTTP client was
     * built with.
     */
    private String getPath(String resource)
    {
        return "/controller/" + resource;
    }

    /**
     * Values are URL-encoded as UTF-8, names are not, and pairs follow the map's iteration order.
     * {"username": "a b"} gives /controller/session?username=a+b, and an empty map leaves a
     * trailing "?".
     */
    private String getPath(String resource, Map<String, String> params)
    {
        StringBuilder buffer = new StringBuilder(getPath(resource));
        buffer.append("?");
        boolean first = true;
        for(String name : params.keySet())
        {
            if( ! first)
            {
                buffer.append("&");
            }
            buffer.append(name);
            buffer.append("=");
            try
            {
                buffer.append(URLEncoder.encode(params.get(name), "UTF-8"));
            }
            catch(UnsupportedEncodingException e)
            {
                throw new RuntimeException("please report this as a bug", e); // UTF-8 is always supported
            }
            first = false;
        }
        return buffer.toString();
    }
    
    /**
     * Only a missing response and a 403 are treated as failures here. Other statuses, such as 404
     * or 500, fall through to body parsing or to the caller's own check.
     */
    private void checkResponse(HttpResponse response) throws ControllerClientException
    {
        if(response == null)
        {
            // the HTTP client answers null when the controller can't be reached
            throw new ControllerClientException("Request failed: no response from the controller at " + _endpoint);
        }
        if(403 == response.getStatus())
        {
            throw new ControllerClientException("Request failed: login required");
        }
    }
    
    /**
     * String and byte[] bodies are returned raw, a String being decoded with the platform default
     * charset. Every other type is parsed as JSON. An empty body gives null for String.
     */
    private <T> T readResponseAs(HttpResponse response, Class type) throws ControllerClientException
    {
        byte[] body = null;
        try
        {
            body = response.getBody();
            if(type.getSimpleName().equals("String"))
            {
                if(body == null || body.length == 0)
                {
                    return null;
                }
                return (T) new String(body);
            }
            else if(type.equals(byte[].class))
            {
                return (T)body;
            }
            else
            {
                return (T) _mapper.readValue(body, type);
            }
        }
        catch(Exception e)
        {
            // A failed read of an empty body yields null, which the Boolean callers turn into
            // false.
            if(body == null || body.length == 0)
            {
                return null;
            }
            String body_string = new String(body);
            // The JSON read failed, so we probably received a stock error response
            // like a 404. We'll treat this like an exception.
            throw new ControllerClientException(String.format(
                "Unable to read response body as a %s. Body:\n%s", 
                type.getSimpleName(), body_string)
            );
        }
    }
    
    /**
     * The JSON text is encoded with the platform default charset.
     */
    private byte[] writeObjectToJson(Object o) throws ControllerClientException
    {
        try
        {
            return _mapper.writeValueAsString(o).getBytes();
        }
        catch(JsonProcessingException e)
        {
            throw new ControllerClientException(
                String.format("ControllerClient.writeObjectToJson() is unable to turn object into JSON: %s. Object is: %s",
                    e.getMessage(), o),
                e
            );
        }
    }

    private URL _endpoint;
    private String _aws_key;
    private String _aws_secret_key;
    private String _return_address;
    private byte[] _license;
    private BasicHttpClient _client;
    private ObjectMapper _mapper = new ObjectMapper(new JsonFactory());
    
    private static final String ACCEPT = "Accept";
    private static final String JSON_TYPE = "application/json";
    /**
     * A healthy controller answers the ping with {"response":"pong"}.
     */
    public static final String PING_RESPONSE_KEY = "response";
    public static final String PING_RESPONSE = "pong";
}
