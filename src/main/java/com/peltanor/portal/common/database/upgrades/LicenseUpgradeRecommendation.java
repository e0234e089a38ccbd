package com.peltanor.portal.common.database.upgrades;

/**
 * An object used to recommend new licenses
 *<br/><br/>
 * All of the fields in this class should be public, and should be named to
 * match their JSON equivalent.
 */
public class LicenseUpgradeRecommendation
{
    /**
     * The field name is its JSON key and must not be renamed.
     */
    public LicenseMetaData2[] licenses;
}
