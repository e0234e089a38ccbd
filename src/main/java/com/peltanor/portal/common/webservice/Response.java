package com.peltanor.portal.common.webservice;

/**
 * A simple class used to hold the parameter and ending state of an HTTP request, after that request
 * has been run and completed.
 * <p>
 * RequestTransports use Request and Response objects instead of the networking objects
 * provided by the JRE to enable marshalling/unmarshalling of data across the network
 * to be abstracted away from remote proxy implementations.
 *
 * @see Request
 * @see RequestTransport
 */
public class Response {
	/**
	 * The HTTP status of the response.  1xx is informational, 2xx
	 * is success, 3xx is a redirection, 4xx is a client error and
	 * 5xx is a server-side error.
	 */
    public int _status;

    /**
     * The type of the data that was returned from the web
     * portal as the body of the request.
     */
    public String _content_type;

	/**
	 * The body of the response from the web
	 * portal, if any.  May be zero length.
	 */
    public byte[] _content;

	/**
	 * SERIALIZED is the application/serialized mime type.  Used when objects are to be
	 * sent back encoded as java.io serialized objects.
	 */
    public static final String SERIALIZED = "application/serialized";

	/**
	 * ERROR is the application/message mime type.  Used when some server-side error occurred.
	 */
    public static final String ERROR = "application/message";

	/**
	 * JSON is the text/json mime type. Used when calls return domain classes, which
	 * are sent back in their JSON form.
	 */
    public static final String JSON = "text/json";

	/**
	 * Returns the content of the response as a string.
	 *
	 * @return the response's body
	 */
    @Override
    public String toString() {
    	// Decodes with the platform default charset, so a SERIALIZED body gives unreadable text.
    	// _content must not be null. invoke() checks for null before building strings from the
    	// body.
    	return new String(_content);
    }
}
