/*
 * Checks version numbers and releases: how a VersionNumber prints and orders, the release list
 * SoftwareRelease keeps and how it is searched by licence version, and the release name an upgrade
 * recommendation carries. SoftwareRelease's list is shared static state, so the test that replaces
 * it restores a saved copy in a finally block.
 */
package com.peltanor.portal.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltanor.portal.common.database.upgrades.SoftwareUpgradeRecommendation;
import com.peltanor.portal.common.database.upgrades.UpgradeAction;
import com.peltanor.portal.datastore.SoftwareRelease;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class VersionsTest
{
    @Test
    public void versionNumberTextAndOrder()
    {
        assertEquals("7.0", VersionNumber.LOAD_TESTER_70.toString());
        // 55123 prints as 5.5, so digits past the first two don't appear in the text.
        assertEquals("5.5", new VersionNumber(55123).toString());
        // They do count for order, though: LOAD_TESTER_55 sorts above 55123, while 70999 equals
        // LOAD_TESTER_70.
        assertTrue(VersionNumber.LOAD_TESTER_55.compareTo(new VersionNumber(55123)) > 0);
        assertTrue(VersionNumber.MINIMUM_VERSION_LT5.compareTo(VersionNumber.LOAD_TESTER_43) > 0);
        assertEquals(new VersionNumber(70999), VersionNumber.LOAD_TESTER_70);
        List<VersionNumber> versions = VersionNumber.getVersionNumberList();
        // The list must come back newest first, with each entry strictly greater than the next.
        for (int i = 1; i < versions.size(); i++)
        {
            assertTrue(versions.get(i - 1).compareTo(versions.get(i)) > 0);
        }
    }

    @Test
    public void latestReleases()
    {
        assertEquals(new SoftwareRelease(70), SoftwareRelease.getLatestRelease());
        // A release is found only once the licence version reaches it: 55999 gives 5.5, 55998
        // falls back to 5.4, and 30998 is below every release.
        assertEquals(SoftwareRelease.RELEASE_55, SoftwareRelease.getLatestForLicenseVersion(55999));
        assertEquals(SoftwareRelease.RELEASE_54, SoftwareRelease.getLatestForLicenseVersion(55998));
        assertNull(SoftwareRelease.getLatestForLicenseVersion(30998));
    }

    @Test
    public void setVersionListReplacesTheReleases()
    {
        // Copied before setVersionList replaces the releases, so the finally block can put them
        // back for the other tests.
        List<SoftwareRelease> saved = new ArrayList<SoftwareRelease>(SoftwareRelease.ALL);
        SoftwareRelease latest = SoftwareRelease.getLatestRelease();
        try
        {
            SoftwareRelease.setVersionList(SoftwareRelease.RELEASE_54, SoftwareRelease.RELEASE_55);
            assertEquals(SoftwareRelease.RELEASE_55, SoftwareRelease.getLatestRelease());
            // With only 5.4 and 5.5 listed, even a 7.0 licence version maps to 5.5.
            assertEquals(SoftwareRelease.RELEASE_55, SoftwareRelease.getLatestForLicenseVersion(70999));
        }
        finally
        {
            SoftwareRelease.setVersionList(saved.toArray(new SoftwareRelease[0]));
        }
        assertEquals(latest, SoftwareRelease.getLatestRelease());
    }

    @Test
    public void upgradeRecommendationNamesTheRelease()
    {
        assertEquals("Load Tester 5.5",
            new SoftwareUpgradeRecommendation(UpgradeAction.UPGRADE, 55)._release_name);
    }
}
