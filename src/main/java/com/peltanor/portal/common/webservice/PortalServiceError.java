package com.peltanor.portal.common.webservice;

/**
 * The error reply of the portal service, sent as JSON with the
 * Response.ERROR content type when a call fails.
 */
public class PortalServiceError {
	/**
	 * The message describing what went wrong.
	 */
	private String _message;

	/**
	 * The no-argument constructor and setter let a JSON reply be read into this class.
	 */
	public PortalServiceError() {
	}

	public PortalServiceError(String message) {
		_message = message;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}
}
