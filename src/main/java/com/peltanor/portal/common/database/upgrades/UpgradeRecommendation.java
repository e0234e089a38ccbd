package com.peltanor.portal.common.database.upgrades;

/**
 * A single upgrade recommendation.
 *<br/><br/>
 * Either license_upgrade or software_upgrade may be null if no
 * recommendation exists.
 *<br/><br/>
 * All of the fields in this class should be public, and should be named to
 * match their JSON equivalent.
 *
 */
public class UpgradeRecommendation
{
    /**
     * Either field may be null when there is no recommendation of that kind, so check both before
     * use.
     */
    public LicenseUpgradeRecommendation license_upgrade;
    public SoftwareUpgradeRecommendation software_upgrade;
}
