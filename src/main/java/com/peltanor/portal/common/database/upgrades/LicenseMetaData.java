package com.peltanor.portal.common.database.upgrades;

/**
 * Metadata for a single license
 *
 * All of the fields in this class should be public, and should be named to
 * match their JSON equivalent.
 *
 * @deprecated LICENSES
 */
@Deprecated
public class LicenseMetaData
{
    /**
     * Field names are the JSON keys, so renaming one changes the expected JSON.
     */
    public String serial;
    public String description;
    public int minimum_software_version;
    public int maximum_software_version;
}
