/*
 * Checked error that ControllerClient raises for unreachable controllers, refused logins,
 * unreadable replies and failed serialization.
 */
package com.peltanor.controller.client;

public class ControllerClientException extends Exception
{
    public ControllerClientException(String message)
    {
        super(message);
    }
    
    public ControllerClientException(String message, Exception e)
    {
        super(message, e);
    }
}
