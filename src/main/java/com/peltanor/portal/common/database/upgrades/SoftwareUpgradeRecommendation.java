package com.peltanor.portal.common.database.upgrades;

import com.peltanor.portal.datastore.SoftwareRelease;

/**
 * An object used to recommend new software releases
 * <br/><br/>
 * All of the fields in this class should be public, and should be named to
 * match their JSON equivalent.
 *
 */
public class SoftwareUpgradeRecommendation
{
    public UpgradeAction _action;
    public int _update_version;
    public String _release_name;

    /**
     * Leaves every field unset. This no-argument form is for building the object from JSON.
     */
    public SoftwareUpgradeRecommendation() {}

    public SoftwareUpgradeRecommendation( final UpgradeAction action, final int update_version )
    {
        _action = action;
        _update_version = update_version;
        // The release name comes from update_version, so the two agree only when set through this
        // constructor.
        _release_name = "Load Tester " + new SoftwareRelease(_update_version).getSoftwareVersion();
    }
}
