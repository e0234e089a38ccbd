package com.peltanor.portal.common.database.upgrades;

/**
 * Metadata for a single license
 */
public class LicenseMetaData2 extends LicenseMetaData
{
    /** Is this license temporary? */
    public boolean temporary;
}
