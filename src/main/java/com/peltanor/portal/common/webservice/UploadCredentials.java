package com.peltanor.portal.common.webservice;

/**
 * Encapsulates the credentials required to upload a file to the filestore
 */
public class UploadCredentials {
    /**
     * The S3 access key ID for this user
     **/
    public String _access_key;

    /**
     * The secret key to access Amazon S3 under access id
     **/
    public String _secret_key;

    // default constructor

    public UploadCredentials(){
    }

    /**
     * Both keys are stored as given, with no check for null or empty values.
     */
    public UploadCredentials(String access_key, String secret_key){

        _access_key = access_key;
        _secret_key = secret_key;
    }


}
