/*
 * Wraps one sample's metric values as an array for JSON transfer from
 * ControllerClient.getLatestSample, comparing wrappers by their arrays.
 */
package com.peltanor.controller.client;

import com.webperfcenter.util.ArrayUtils;

import java.util.Arrays;

public class JsonSerializableSampleWrapper 
{
    public Object[] getMetrics()
    {
        return _metrics;
    }
    
    public void setMetrics(Object[] metrics)
    {
        _metrics = metrics;
    }

    public boolean equals(Object obj)
    {
        if(obj instanceof JsonSerializableSampleWrapper)
        {
            return ArrayUtils.equals(getMetrics(), ((JsonSerializableSampleWrapper) obj).getMetrics());
        }
        return false;
    }
    
    public int hashCode()
    {
        // deepHashCode hashes nested arrays by content and gives 0 for a null array.
        return Arrays.deepHashCode(_metrics);
    }
    
    Object[] _metrics = null;
}
