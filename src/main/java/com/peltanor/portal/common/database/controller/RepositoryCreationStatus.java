/*
 * Tracks the progress of one repository-creation request by its id: whether it has finished,
 * whether it succeeded, and a message. fail marks a request finished and failed in a single call.
 */
package com.peltanor.portal.common.database.controller;

import java.io.Serializable;

public class RepositoryCreationStatus implements Serializable {
    
    public boolean isComplete() {
        return _complete;
    }
    
    public void setComplete(boolean complete) {
        this._complete = complete;
    }

    public boolean isSuccess() {
        return _success;
    }
    
    public void setSuccess(boolean success) {
        this._success = success;
    }
    
    public String getStatusMessage() {
        return _status_message;
    }
    
    public void setStatusMessage(String status_message) {
        this._status_message = status_message;
    }
    
    /**
     * Sets all three status fields together, so a reader never sees a failure message on a request
     * that still looks incomplete or successful.
     */
    public void fail(String message) {
        this._complete = true;
        this._success = false;
        this._status_message = message;
    }
    
    public String getRequestId() {
        return _request_id;
    }
    
    public void setRequestId(String request_id) {
        this._request_id = request_id;
    }
    
    private boolean _complete = false;
    /**
     * Success starts as true, so isSuccess reports true while work is still running; check
     * isComplete before relying on it.
     */
    private boolean _success = true;
    private String _status_message;
    private String _request_id;
    
    private static final long serialVersionUID = 2664836672362076975L;
}
