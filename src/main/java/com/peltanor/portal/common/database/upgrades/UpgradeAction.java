package com.peltanor.portal.common.database.upgrades;

/**
 * The actions that we can recommend: upgrading, purchasing, or logging in.
 */
public enum UpgradeAction
{
    /**
     * SoftwareUpgradeRecommendation._action holds one of these recommended actions.
     */
    UPGRADE,
    PURCHASE,
    LOGIN
}
