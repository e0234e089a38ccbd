/*
 * Holds a controller's state with an optional progress label, percent and report URL, the object
 * ControllerClient.getStatus decodes from JSON. Constructors fix the state and optionally the
 * label and percent, and the setters fill in the rest. equals and hashCode look only at state,
 * percent and label, so two statuses that differ just in report URL are equal and share a hash.
 */
package com.peltanor.controller.client;

/**
 * Describes the state of the controller at any particular time, so that
 * it can be transmitted as JSON to any UI components that want to know
 * where the controller is at.
 */
public class ControllerStatus 
{
    /**
     * Lets the JSON reader in ControllerClient create an empty instance and then fill it through
     * the setters; code outside this class must pass a state.
     */
    private ControllerStatus() {}
    
    public ControllerStatus(ControllerState state)
    {
        _state = state;
    }
    
    public ControllerStatus(ControllerState state, String progress_label)
    {
        _state = state;
        _test_progress_label = progress_label;
    }

    public ControllerStatus(ControllerState state, String progress_label, int progress_percent)
    {
        _state = state;
        _test_progress_label = progress_label;
        _test_progress_percent = progress_percent;
    }

    public ControllerState getState()
    {
        return _state;
    }
    
    public void setState(ControllerState state)
    {
        _state = state;
    }
    
    public String getTestProgressLabel() 
    {
        return _test_progress_label;
    }
    
    public void setTestProgressLabel(String test_progress_label)
    {
        _test_progress_label=test_progress_label;
    }
    
    public int getTestProgressPercent() 
    {
        return _test_progress_percent;
    }
    
    public void setTestProgressPercent(int test_progress_percent)
    {
        _test_progress_percent=test_progress_percent;
    }

    public String getReportUrl()
    {
        return _report_url;
    }
    
    public void setReportUrl(String report_url)
    {
        _report_url = report_url;
    }
    
    public String toString()
    {
        return String.format("ControllerStatus = %s, task = %s, progress = %d",
            _state.name(),
            _test_progress_label,
            _test_progress_percent);
    }
    
    @Override
    public boolean equals(Object obj) 
    {
        if( ! (obj instanceof ControllerStatus))
        {
            return false;
        }
        ControllerStatus other = (ControllerStatus)obj;
        if(!_state.equals(other._state))
        {
            return false;
        }
        if(_test_progress_percent != other._test_progress_percent)
        {
            return false;
        }
        // Labels match when both are null, or when this label is non-null and equals the other
        // one; a null label against a non-null label is unequal.
        if(_test_progress_label == null && other._test_progress_label == null)
        {
            return true;
        }
        if(_test_progress_label != null && _test_progress_label.equals(other._test_progress_label))
        {
            return true;
        }
        return false;
    }
    
    public int hashCode()
    {
        // XOR of the three compared parts, with a null label counting as zero; for example, a null
        // label and percent 0 reduce the hash to the state's hash alone.
        return _state.hashCode() ^ _test_progress_percent ^
            (_test_progress_label == null ? 0 : _test_progress_label.hashCode());
    }
    
    private ControllerState _state;
    private String _test_progress_label = null;
    /**
     * Stays zero unless a constructor or setter supplies a percent; no range is enforced.
     */
    private int _test_progress_percent = 0;
    private String _report_url = null;
}
