/*
 * Carries what ControllerClient.initialize posts as JSON to a controller's config resource: an
 * access key pair, a return address and license bytes. The accessors store and return values
 * unchecked, null included.
 */
package com.peltanor.controller.client;

public class ControllerConfiguration 
{
    public String getAccessKey()
    {
        return _s3_access_key;
    }
    
    public void setAccessKey(String s3_access_key)
    {
        _s3_access_key = s3_access_key;
    }
    
    public String getSecretKey()
    {
        return _s3_secret_key;    
    }
    
    public void setSecretKey(String s3_secret_key)
    {
        _s3_secret_key = s3_secret_key;
    }
    
    public String getReturnAddress()
    {
        return _return_address;
    }
    
    public void setReturnAddress(String return_address)
    {
        _return_address = return_address;
    }
    
    public byte[] getLicense()
    {
        return _license;
    }
    
    public void setLicense(byte[] license)
    {
        _license = license;
    }
    
    private String _s3_access_key;
    private String _s3_secret_key;
    private String _return_address;
    private byte[] _license;
    
    /**
     * Same host and port that ControllerClient.forLocalhost builds.
     */
    public static String DEFAULT_LOCAL_URL = "http://localhost:4111";
}
