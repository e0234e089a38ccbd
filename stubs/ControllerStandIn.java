/*
 * ControllerStandIn - a plain stand-in for the controller, the maker's load
 * generator server, which can't be had here.  It generates no load: it
 * answers what ControllerClient sends under /controller/, keeping the
 * security policy, the configuration, the last test run and the repository
 * creation requests in memory, and computes each sample from the run itself.
 *
 * Start it against the built jar (port 4111 by default):
 *   java -cp target/peltanor-client.jar stubs/ControllerStandIn.java [PORT]
 */
package stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.peltanor.controller.client.ControllerClient;
import com.peltanor.controller.client.ControllerConfiguration;
import com.peltanor.controller.client.ControllerState;
import com.peltanor.controller.client.ControllerStatus;
import com.peltanor.controller.client.JsonSerializableSampleWrapper;
import com.peltanor.controller.client.SecurityConfiguration;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestConfiguration;
import com.peltanor.portal.common.database.controller.RepositoryCreationRequest;
import com.peltanor.portal.common.database.controller.RepositoryCreationStatus;
import com.peltanor.portal.common.webservice.JavaHttpTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ControllerStandIn
{
    public static void main(String[] args) throws IOException
    {
        HttpServer server = new ControllerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 4111);
        System.out.println("controller stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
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
        server.createContext("/controller/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/controller/".length());
        byte[] body = JavaHttpTransport.readFully(exchange.getRequestBody());
        String user = sessionUser(exchange);
        SecurityConfiguration security = SecurityConfiguration.getInstance();
        if (!call.equals("GET ping") && !call.equals("POST security") && !call.endsWith(" session")
            && security.getRoles(user).length == 0)
        {
            send(exchange, 403, "login required");
        }
        else if (call.equals("GET ping"))
        {
            sendJson(exchange, Collections.singletonMap(ControllerClient.PING_RESPONSE_KEY, ControllerClient.PING_RESPONSE));
        }
        else if (call.equals("POST security"))
        {
            SecurityConfiguration.setInstance(_mapper.readValue(body, SecurityConfiguration.class));
            sendJson(exchange, true);
        }
        else if (call.equals("POST session"))
        {
            String username = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^username=", ""), "UTF-8");
            boolean known = security.authenticateUser(username);
            if (known)
            {
                String session = UUID.randomUUID().toString();
                _sessions.put(session, username);
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
            }
            sendJson(exchange, known);
        }
        else if (call.equals("GET session"))
        {
            send(exchange, 200, user == null ? "" : user);
        }
        else if (call.equals("GET security/roles"))
        {
            sendJson(exchange, security.getRoles(user));
        }
        else if (call.equals("POST config"))
        {
            _configuration = _mapper.readValue(body, ControllerConfiguration.class);
            sendJson(exchange, true);
        }
        else if (call.equals("POST testconfig/run"))
        {
            HeadlessControllerTestConfiguration config = _mapper.readValue(body, HeadlessControllerTestConfiguration.class);
            boolean accepted = config.getRepositoryName() != null && !config.getRepositoryName().isEmpty();
            if (accepted)
            {
                _test_configuration = config;
                _status = new ControllerStatus(ControllerState.RUNNING_TEST, config.getName());
                _run_starts.put(_run_starts.size() + 1, System.currentTimeMillis());
            }
            sendJson(exchange, accepted);
        }
        else if (call.equals("GET testconfig"))
        {
            sendJson(exchange, _test_configuration);
        }
        else if (call.equals("GET status"))
        {
            sendJson(exchange, _status);
        }
        else if (call.equals("GET metrics/summarySetId"))
        {
            // the current run's id is the number of runs so far
            send(exchange, 200, _run_starts.isEmpty() ? "" : Integer.toString(_run_starts.size()));
        }
        else if (call.matches("GET metrics/set/\\d+/latest"))
        {
            Integer id = Integer.valueOf(call.split("/")[2]);
            Long started = _run_starts.get(id);
            if (started == null)
            {
                send(exchange, 404, "no summary set " + id);
                return;
            }
            JsonSerializableSampleWrapper sample = new JsonSerializableSampleWrapper();
            sample.setMetrics(new Object[] { id, System.currentTimeMillis() - started });
            sendJson(exchange, sample);
        }
        else if (call.equals("POST repository/create"))
        {
            RepositoryCreationRequest request = _mapper.readValue(body, RepositoryCreationRequest.class);
            if (request.getUrls() == null || request.getUrls().length == 0)
            {
                send(exchange, 400, "the request has no URLs");
            }
            else if (request.getRepositoryName() == null || request.getRepositoryName().isEmpty())
            {
                send(exchange, 400, "the request has no repository name");
            }
            else
            {
                String id = Integer.toString(_repository_requests.size() + 1);
                _repository_requests.put(id, request);
                send(exchange, 200, id);
            }
        }
        else if (call.startsWith("GET repository/create/status/"))
        {
            String id = call.substring("GET repository/create/status/".length());
            RepositoryCreationRequest request = _repository_requests.get(id);
            RepositoryCreationStatus status = new RepositoryCreationStatus();
            status.setRequestId(id);
            if (request == null)
            {
                status.fail("no repository creation request " + id);
            }
            else
            {
                status.setComplete(true);
                status.setStatusMessage("created " + request.getRepositoryName() + " from " + request.getUrls().length + " URLs");
            }
            sendJson(exchange, status);
        }
        else
        {
            send(exchange, 404, "no such call: " + call);
        }
    }

    /**
     * @return The configuration last sent, null before any
     */
    public ControllerConfiguration getConfiguration()
    {
        return _configuration;
    }

    /**
     * @return The username of the request's session, null without one
     */
    private String sessionUser(HttpExchange exchange)
    {
        String user = null;
        for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
        {
            for (String cookie : cookies.split("[;,]"))
            {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && _sessions.containsKey(pair[1]))
                {
                    user = _sessions.get(pair[1]);
                }
            }
        }
        return user;
    }

    private void sendJson(HttpExchange exchange, Object value) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, _mapper.writeValueAsBytes(value));
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private final ObjectMapper _mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Map<String, String> _sessions = new HashMap<String, String>();
    private final Map<Integer, Long> _run_starts = new HashMap<Integer, Long>();
    private final Map<String, RepositoryCreationRequest> _repository_requests = new HashMap<String, RepositoryCreationRequest>();
    private ControllerConfiguration _configuration;
    private HeadlessControllerTestConfiguration _test_configuration = new HeadlessControllerTestConfiguration();
    private ControllerStatus _status = new ControllerStatus(ControllerState.IDLE);

    private static final String SESSION_COOKIE = "CONTROLLERSESSION";
}
