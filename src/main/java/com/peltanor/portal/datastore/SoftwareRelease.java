package com.peltanor.portal.datastore;

import com.peltanor.portal.common.database.VersionNumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances of this class represent client releases.
 */
public class SoftwareRelease implements Serializable{
    /**
     * The MMmm software version number.
     */
    private int _software_version;

    /**
     * The version matching the client version that the license file created at sign-up time should
     * say it was built for.
     **/
    private int _license_version;

    /**
     * This flag is set to true if this release requires the administrator to reinstall the software.
     * Set to false by default.
     * @deprecated
     **/
    @Deprecated
    private boolean _reinstall_required;

    /**
     * True if WP should offer to upgrade the software before trying to upgrade the license
     */
    @Deprecated
    private boolean _upgrade_software_before_license;

    public SoftwareRelease(int majorminor, boolean reinstall_required, boolean upgrade_software_before_license) {
        _software_version = majorminor;
        // Values below 1000 are scaled up, e.g. 54 becomes 54000. Values of 1000 or more are kept
        // as they are.
        if (_software_version < 1000) {
            _software_version = majorminor * 1000;
        }
        // The license version is the top of the thousand block, e.g. 54000 gives 54999.
        _license_version = (_software_version + 999);
        _reinstall_required = reinstall_required;
        _upgrade_software_before_license = upgrade_software_before_license;
    }

    public SoftwareRelease(int majorminor) {
        this(majorminor, false, false);
    }

    public VersionNumber getSoftwareVersion() {
        return new VersionNumber(_software_version);
    }

    /**
     * Returns the version matching the client version that the license file created at sign-up time should say it was built for.
     *
     * @return _license_version
     */
    public VersionNumber getLicenseVersion() {
        return new VersionNumber(_license_version);
    }

    @Override
    public String toString() {
        return getSoftwareVersion().toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the software version is compared and the flags are ignored, so new
        // SoftwareRelease(54) equals RELEASE_54.
        if (obj instanceof SoftwareRelease)
            if (((SoftwareRelease) obj)._software_version == _software_version)
                return true;
            else
                return false;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals(), which keeps the two consistent.
        return this.getClass().hashCode() ^ _software_version;

    }

    /**
     * These must stay above the static block. Static initializers run in textual order, so if they
     * were moved below, null would be added to ALL.
     */
    public static final SoftwareRelease RELEASE_54 = new SoftwareRelease(54);
    public static final SoftwareRelease RELEASE_55 = new SoftwareRelease(55);

    /**
     * This list is the list of "released" releases, ordered by release date (earliest first)
     */
    public static List<SoftwareRelease> ALL;

    static {
        ALL = new ArrayList<SoftwareRelease>();
        ALL.add(new SoftwareRelease(30));
        ALL.add(new SoftwareRelease(31));
        ALL.add(new SoftwareRelease(32));
        ALL.add(new SoftwareRelease(33));
        ALL.add(new SoftwareRelease(34));
        ALL.add(new SoftwareRelease(35));
        ALL.add(new SoftwareRelease(36));
        ALL.add(new SoftwareRelease(40));
        ALL.add(new SoftwareRelease(41));
        ALL.add(new SoftwareRelease(42));
        ALL.add(new SoftwareRelease(43));
        ALL.add(new SoftwareRelease(50, true, true));
        ALL.add(new SoftwareRelease(51));
        ALL.add(new SoftwareRelease(52));
        ALL.add(new SoftwareRelease(53));
        ALL.add(RELEASE_54);
        ALL.add(RELEASE_55);
        ALL.add(new SoftwareRelease(60, true, false));
        ALL.add(new SoftwareRelease(61, false, false));
        ALL.add(new SoftwareRelease(62, false, false));
        ALL.add(new SoftwareRelease(63, false, false));
        ALL.add(new SoftwareRelease(64, false, false));
        ALL.add(new SoftwareRelease(65, false, false));
        ALL.add(new SoftwareRelease(66, true, false));
        ALL.add(new SoftwareRelease(67, false, false));
        ALL.add(new SoftwareRelease(68, false, false));
        ALL.add(new SoftwareRelease(69, false, false));
        ALL.add(new SoftwareRelease(70, false, false));
        // LATEST_RELEASE is declared below with no initializer, so this assignment stands. Giving
        // that declaration an initializer would overwrite it.
        LATEST_RELEASE = getLatestForLicenseVersion(VersionNumber.LOAD_TESTER_70.getValue());
    }

    /**
     * The latest release
     */
    private static SoftwareRelease LATEST_RELEASE;

    /**
     * Return the latest release.
     * @return LATEST_RELEASE
     */
    public static SoftwareRelease getLatestRelease() {
        return (LATEST_RELEASE);
    }

    /**
     * Returns the latest release from ALL that matches the given license version or lower.
     * @param license_version
     * @return latest release that requires the given version of a license, or null if there is not such release
     */
    public static SoftwareRelease getLatestForLicenseVersion(int license_version) {
        SoftwareRelease last = null;
        // Keeps the last match rather than the highest, so the result depends on ALL being in
        // release order.
        for (SoftwareRelease release : ALL) {
            if (release.getLicenseVersion().getValue() <= license_version)
                last = release;
        }
        return last;
    }

    /**
     * Sets the version list and updates the latest release.
     * @param versions
     */
    public static void setVersionList(SoftwareRelease... versions) {
        // If versions is empty, ALL is already cleared when the index below throws. The latest
        // release is simply the last argument, so callers must pass releases in order.
        ALL.clear();
        Collections.addAll(ALL, versions);
        LATEST_RELEASE = versions[versions.length - 1];
    }

    private static final long serialVersionUID = 5801753595270913417L;
}
