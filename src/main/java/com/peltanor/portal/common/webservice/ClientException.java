package com.peltanor.portal.common.webservice;

/**
 * Thrown by the remote client proxies when a call to the portal service fails,
 * either because the portal reported an error or because it could not be
 * reached.  It is unchecked, since the proxied interface methods declare none.
 */
public class ClientException extends RuntimeException {
	public ClientException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that led to this one as the cause.
	 */
	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
