package com.peltanor.portal.common.webservice;

import java.io.IOException;
import java.io.Serializable;

/**
 * An interface that is used in situations where communication needs to occur
 * over web service in order to call methods on services or read data.  Methods
 * in this interface are represented using the Request and Response classes,
 * allowing for the marshalling to be abstracted out.
 *
 * @see Request
 * @see Response
 */

public interface RequestTransport extends Serializable {
	/**
	 * @param request a Request object to transmit across some communication link.
	 *
	 * @return a Response object as returned across the communication link.
	 */
    Response sendRequest(Request request) throws IOException;
}
