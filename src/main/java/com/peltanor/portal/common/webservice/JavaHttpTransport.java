/*
 * Sends each request as an HTTP POST of its bytes to one fixed URL and turns the reply into a
 * Response holding the status, content type and body. The instance keeps a session ID between
 * calls: it is captured from a Set-Cookie header that starts with JSESSIONID and sent back as a
 * Cookie header on each later request, so a login call must come before the calls that depend on
 * it. For https URLs, the shared SSL context's socket factory is used when that context was
 * created.
 */
package com.peltanor.portal.common.webservice;

import com.webperfcenter.util.Debug;
import com.webperfcenter.util.DebugProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * A java implementation of the PortalService Transport interface.
 * This code communicates with a portal service running on the other end of
 * an http connection.
 */
public class JavaHttpTransport implements RequestTransport
{
    /**
     * Read once when the class loads, and gates every log line below.
     */
    private static final boolean DEBUG_HTTP_TRANSPORT =
        DebugProperties.getDebugState("HTTP.transport");

    /**
     * Construct an interface, pointing it toward the given URL.
     * @param url The url to connect to
     */
    public JavaHttpTransport( final URL url )
    {
        // Each sendRequest opens a new connection to this URL.
        _url = url;
    }

    /**
     * The outgoing request's _url is overwritten with this transport's URL. Headers are set before
     * the body is written, and the status is read only after the body stream is closed.
     */
    @Override
    public Response sendRequest( final Request request )
        throws IOException
    {
        /*
         * set up the connection
         */
        request._url = _url.toString();
        HttpURLConnection connection =
            (HttpURLConnection) _url.openConnection();

        // CONTEXT stays null if the static initializer failed, and then the connection keeps its
        // default socket factory.
        if (request._url.startsWith("https") &&
            (null != CONTEXT)) {
            HttpsURLConnection httpsConnection =
                    (HttpsURLConnection) connection;

            httpsConnection.setSSLSocketFactory(CONTEXT.getSocketFactory());
        }

        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", request._content_type );
        // A null request._content throws a NullPointerException here.
        connection.setRequestProperty(
            "Content-Length", Integer.toString( request._content.length ) );
        // No Cookie header is sent until an earlier response has supplied a session ID, so the
        // first request, such as a login, goes out without one.
        if ( _session_id != null )
        {
            if ( DEBUG_HTTP_TRANSPORT )
            {
                Debug.log.out("JavaHttpTransport: Sending cookie: " +
                    SESSION_COOKIE_NAME + "=" + _session_id);
            }
            connection.setRequestProperty(
                "Cookie", SESSION_COOKIE_NAME + "=" + _session_id );
        }
        else if ( DEBUG_HTTP_TRANSPORT )
        {
            Debug.log.out("JavaHttpTransport: No session ID to send");
        }
        // These settings must come before getOutputStream, which opens the connection; request
        // properties cannot be set after that.
        connection.setUseCaches( false );
        connection.setDoInput( true );
        connection.setDoOutput( true );

        /*
         * write it out to the wire
         */
        OutputStream outstream = connection.getOutputStream( );
        outstream.write( request._content );
        outstream.flush( );
        outstream.close( );

        /*
         * We made it this far.  Create the response.
         */
        Response response = new Response( );

        /*
         * Read the response status
         */
        response._status = connection.getResponseCode( );

        /*
         * Now, extract the session ID from the headers
         * and remember it for later requests
         */

        if ( DEBUG_HTTP_TRANSPORT )
        {
            Debug.log.out("JavaHttpTransport: Looking for session cookie...");
        }

        //HTTP header extraction
        for( int i = 1; true; i++ )
        {
            // Index 0 is the status line, whose key is null, so the scan starts at 1 and stops at
            // the first null key.
            String header_name = connection.getHeaderFieldKey( i );
            if ( header_name == null ) { break; }

            if ( DEBUG_HTTP_TRANSPORT )
            {
                Debug.log.out("JavaHttpTransport: Header[" + i + "]: " +
                    header_name + " = " + connection.getHeaderField(i));
            }

            if ( header_name.equalsIgnoreCase("Set-Cookie") )
            {
                String cookie_header = connection.getHeaderField( i );

                if ( DEBUG_HTTP_TRANSPORT )
                {
                    Debug.log.out("JavaHttpTransport: Found Set-Cookie " +
                        "header: '" + cookie_header + "'");
                }

                if ( cookie_header != null &&
                    cookie_header.startsWith( SESSION_COOKIE_NAME ) )
                {
                    if ( DEBUG_HTTP_TRANSPORT )
                    {
                        Debug.log.out("JavaHttpTransport: Cookie starts " +
                            "with " + SESSION_COOKIE_NAME);
                    }

                    // For "JSESSIONID=abc123; Path=/", start_index is 10 + 1 = 11 (just past '='),
                    // the ';' is at 17, and the extracted ID is "abc123".
                    int start_index = SESSION_COOKIE_NAME.length() + 1;
                    int end_index = cookie_header.indexOf( ';', start_index );
                    if ( end_index == -1 )
                    {   // This may happen if there are no path or domain
                        // properties specified
                        _session_id = cookie_header.substring(
                            start_index );

                        if ( DEBUG_HTTP_TRANSPORT )
                        {
                            Debug.log.out("JavaHttpTransport: No semicolon " +
                                "found, extracted: " + _session_id);
                        }
                    }
                    else
                    {
                        _session_id = cookie_header.substring(
                            start_index, end_index );

                        if ( DEBUG_HTTP_TRANSPORT )
                        {
                            Debug.log.out("JavaHttpTransport: Semicolon " +
                                "found at " + end_index + ", extracted: " +
                                _session_id);
                        }
                    }

                    if ( _session_id != null )
                    {
                        if ( DEBUG_HTTP_TRANSPORT )
                        {
                            Debug.log.out("JavaHttpTransport: Session ID " +
                                "extracted: " + _session_id);
                        }
                    }
                    // Only the first matching cookie is used. If none matches, the ID from an
                    // earlier response is kept.
                    break;
                }
                else
                {
                    if ( DEBUG_HTTP_TRANSPORT )
                    {
                        Debug.log.out("JavaHttpTransport: Cookie does NOT " +
                            "start with " + SESSION_COOKIE_NAME);
                    }
                }
            }
        }

        // The body is read only for a 200 status. Other statuses never read the error stream.
        if ( response._status == HttpURLConnection.HTTP_OK )
        {
            response._content_type = connection.getContentType( );
            InputStream instream = connection.getInputStream( );
            response._content = readFully( instream );
            instream.close( );
        }
        else
        {
            response._content_type = connection.getContentType( );
            // a status line may come without its reason phrase
            String message = connection.getResponseMessage( );
            // For example, a 500 reply with no reason phrase gets the body "HTTP 500".
            response._content = ( message == null ? "HTTP " + response._status
                : message ).getBytes( StandardCharsets.UTF_8 );
        }

        return response;
    }

    /**
     * Reads input stream into a byte array.
     *
     * @param in input stream
     * @return byte array of input stream contents
     * @throws IOException if an I/O error occurs
     */
    public static byte[] readFully ( final InputStream in ) throws IOException
    {
        // Reads into the unused tail of a 32 KiB buffer. When the buffer is full, read is asked
        // for 0 bytes and returns 0, which doubles the buffer. For 40,000 bytes: 32,768 fill it,
        // the next read returns 0, the buffer grows to 65,536, 7,232 more arrive, then -1 ends the
        // loop.
        byte[] b = new byte[32*1024];
        int rd;
        int len = 0;
        while ((rd = in.read(b, len, b.length - len)) >= 0)
        {
            len += rd;
            if (rd == 0 && len == b.length)
            {
                byte[] b1 = new byte[2*b.length];
                System.arraycopy(b, 0, b1, 0, len);
                b = b1;
            }
        }
        // The result is trimmed to the bytes read. If the data exactly filled the buffer, the
        // buffer is returned as it is.
        if (len != b.length)
        {
            b = Arrays.copyOf(b, len);
        }
        return b;
    }

    /** The target URL - our destination */
    private URL _url;

    /** A remembered session ID if one has been found */
    private String _session_id = null;

    /** The cookie header we are looking for */
    private static final String SESSION_COOKIE_NAME = "JSESSIONID";

    /**
     * Shared by all instances.
     */
    static SSLContext CONTEXT;

    static {
        try {
                // Null key and trust managers make init use the installed default ones.
                CONTEXT = SSLContext.getInstance("SSL");
                CONTEXT.init(null, null, new SecureRandom());
            }

            catch (Exception e) {
                // The failure is logged only when debugging is on. Otherwise it is silent and
                // CONTEXT remains null.
                if (DEBUG_HTTP_TRANSPORT) {
                    Debug.log.out("JavaHttpTransport.static intializer()", e);
                }
            }
    }
}
