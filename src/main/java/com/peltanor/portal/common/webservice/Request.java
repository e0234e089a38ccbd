package com.peltanor.portal.common.webservice;

/**
 * A simple class used to hold the parameter and ending state of an HTTP request.
 * <p>
 * RequestTransports use Request and Response objects instead of the networking objects
 * provided by the JRE to enable marshalling/unmarshalling of data across the network
 * to be abstracted away from remote proxy implementations.
 *
 * @see Response
 * @see RequestTransport
 */
public class Request {
	/**
	 * The URL the request is to be sent to.
	 */
	public String _url;

	/**
	 * The type of the data that is being sent to the
	 * web portal as the body of the request.
	 */
	public String _content_type;

	/**
	 * The body of the request to be sent to the web
	 * portal, if any.  May be zero length.
	 */
	public byte[] _content;

	/**
	 * Returns the content of the request, which is always
	 * human-readable text (text/plain or encoded in some
	 * fashion by the request's protocol.
	 *
	 * @return the request's body
	 */
	@Override
	public String toString() {
		// Decodes with the platform default charset. _content must not be null here.
		return new String(_content);
	}
}
