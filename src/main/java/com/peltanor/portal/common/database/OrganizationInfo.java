package com.peltanor.portal.common.database;

/**
 * Identifies an organization known to the portal.
 */
public class OrganizationInfo
{
    /**
     * The organization's id
     **/
    public long _id;
}
