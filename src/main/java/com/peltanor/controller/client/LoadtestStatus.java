/*
 * Holds five display strings that describe a running load test: elapsed time, estimated duration,
 * time to the next step, and the current and next step names. The copy constructor duplicates all
 * five, and equals and hashCode both use all five.
 */
package com.peltanor.controller.client;

public class LoadtestStatus 
{
    public LoadtestStatus() {}
    
    /**
     * Strings are immutable, so after this the copy and the original can be changed independently.
     */
    public LoadtestStatus(LoadtestStatus original)
    {
        _time_elapsed_text = original._time_elapsed_text;
        _time_est_duration_text = original._time_est_duration_text;
        _time_to_next_step_text = original._time_to_next_step_text;
        _current_step_name = original._current_step_name;
        _next_step_name = original._next_step_name;
    }
    
    public String getTimeElapsedText()
    {
        return _time_elapsed_text;
    }
    
    public void setTimeElapsedText(String time_elapsed_text)
    {
        _time_elapsed_text = time_elapsed_text;
    }
    
    public String getTimeDurationText()
    {
        return _time_est_duration_text;
    }
    
    public void setTimeDurationText(String time_est_duration_text)
    {
        _time_est_duration_text = time_est_duration_text;
    }
    
    public String getTimeToNextStepText()
    {
        return _time_to_next_step_text;
    }
    
    public void setTimeToNextStepText(String time_to_next_step_text)
    {
        _time_to_next_step_text = time_to_next_step_text;
    }
    
    public String getCurrentStepName()
    {
        return _current_step_name;
    }
    
    public void setCurrentStepName(String current_step_name)
    {
        _current_step_name = current_step_name;
    }
    
    public String getNextStepName() 
    {
        return _next_step_name;
    }
    
    public void setNextStepName(String next_step_name)
    {
        _next_step_name = next_step_name;
    }
    
    @Override
    public boolean equals(Object obj) 
    {
        if(!(obj instanceof LoadtestStatus))
        {
            return false;
        }
        LoadtestStatus status = (LoadtestStatus) obj;
        // Each comparison calls equals on this object's value, so this side must hold no nulls; a
        // null on the other side simply compares unequal.
        if(
                _time_elapsed_text.equals(status._time_elapsed_text) &&
                _time_est_duration_text.equals(status._time_est_duration_text) &&
                _time_to_next_step_text.equals(status._time_to_next_step_text) &&
                _current_step_name.equals(status._current_step_name) &&
                _next_step_name.equals(status._next_step_name)
        )
        {
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // XOR of the five hashes; the trailing zero changes nothing, and two fields holding the
        // same text cancel out, so current and next step both named alike leave only the three
        // time fields' hashes.
        return (
                _time_elapsed_text.hashCode() ^
                _time_est_duration_text.hashCode() ^
                _time_to_next_step_text.hashCode() ^
                _current_step_name.hashCode() ^
                _next_step_name.hashCode()  ^
                0
        );
    }
    
    /**
     * Every field starts as an empty string, so a freshly built instance can be compared and
     * hashed.
     */
    private String _time_elapsed_text = "";
    private String _time_est_duration_text = "";
    private String _time_to_next_step_text = "";
    private String _current_step_name = "";
    private String _next_step_name = "";
}
