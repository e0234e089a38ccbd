package com.peltanor.portal.common.database;

import com.peltanor.portal.common.database.controller.HeadlessControllerTestResult;
import com.peltanor.portal.common.database.upgrades.LicenseMetaData;
import com.peltanor.portal.common.database.upgrades.LicenseMetaData2;
import com.peltanor.portal.common.database.upgrades.UpgradeRecommendation;
import com.peltanor.portal.common.webservice.Anonymous;
import com.peltanor.portal.common.webservice.PortalRemoteInterface;
import com.peltanor.portal.common.webservice.UploadCredentials;

public interface PortalServiceDatabase extends PortalRemoteInterface
{
    @Anonymous
    public Boolean createRegistration(
            String first_name,
            String last_name,
            String email,
            Boolean subscribeToEmail);

    /**
    * Returns a byte[] representation of an active customer license.
    *
    * @param username The username of the user activating the license (needn't be in the same org as the key)
    * @param password The password of the user
    * @param licensekey The key to activate
    * @param hostID An identification string for this host (per-machine computer name or MAC address)
    */
    public byte[] getActivatedLicenseKey(
            String username,
            String password,
            String licensekey,
            String hostID)
        throws Exception;


    /**
     * Re-obtain or expire an existing activated license key.
     *
     * @param existingLicense An old 'activated license'
     * @param username The username of the user activating the license (needn't be in the same org as the key)
     * @param password The password of the user
     * @param hostID An identification string for this host (per-machine computer name or MAC address)
     * @return A new 'activated license'
     */
    @Anonymous
    public byte[] getActivatedLicenseKey(
            byte[] existingLicense,
            String username,
            String password,
            String hostID)
        throws Exception;


    /**
     * Takes the activated license blob itself rather than a key string, so a client can release a
     * seat using only what it holds locally.
     */
    @Anonymous
    public byte[] deactivateLicenseKey(byte[] license) throws Exception;


    /**
     * Builds license metadata for the given product id. There is no username or host, so the
     * result is tied to no activation.
     */
    public LicenseMetaData createLiteLicense(Integer productId) throws Exception;

    /**
     * Check the integrity of a customer's license.
     *
     * @param licenseKey the license key, which is read-only on the client side,
     * so that the server must verify this.
     *
     * @return An object containing a hint to the grounds for failure if the key is invalid.
     */
    @Anonymous
    public ValidationResult validateLicense(byte[] licenseKey);

    /**
     * Obtain the products available for purchase.
     *
     * @return An array of metadata, one object per product available.
     */
    @Deprecated
    public LicenseMetaData[] getAvailableLicenses();

    /**
     * Replacement for getAvailableLicenses, returning the second metadata form.
     */
    public LicenseMetaData2[] getAvailableLicenses2();


    @Anonymous
    @Deprecated
    public LicenseMetaData getLicenseUpgrade(
            byte[] product_id_targeted,
            Integer llevel)
        throws IllegalArgumentException;

    /**
     * Successor to getLicenseUpgrade, taking the raw license blob and the target level.
     */
    @Anonymous
    public LicenseMetaData2 getLicenseUpgrade2(byte[] key, Integer targetLevel)
        throws IllegalArgumentException;

    /**
     * @param licenses an array of raw license blobs
     */
    @Anonymous
    public UpgradeRecommendation getUpgradeRecommendation(byte[][] licenses, Integer targetLevel)
        throws IllegalArgumentException;

    /**
     * The host_ids array lets one call cover every machine the user has activated.
     */
    @Anonymous
    public Boolean shouldSurveyAtShutdown(
            final String username,
            final String password,
            String[] host_ids,
            final String current_LM_component_version);

    /**
     * Returns a long count of remaining demo time for the user at the given level.
     */
    @Anonymous
    public long getDemoTimeRemaining(String username, String password, Integer llevel);

    @Anonymous
    public void newTestResult(HeadlessControllerTestResult result);


    public OrganizationInfo[] getOrganizationInfos();

    public UploadCredentials getS3UploadPermission(Long orgId);

    /**
     * All parameters are boxed, so any of them may arrive as null across the remote boundary.
     */
    public Long createTestResult(Long org_id,
            Long test_config_id,
            Long test_start_timestamp_milliseconds,
            Long test_ongoing_timestamp_milliseconds,
            String violation_org_id,
            String repo_name_base_url,
            Long number_of_users,
            Long max_virtual_users_in_config,
            String uuid);

    @Deprecated
    public String getDashboardUrl(String username, Long org_id)
        throws Exception;

    /**
     * Authenticated form of getDashboardUrl, carrying the password and a type alongside the
     * username and org.
     */
    @Anonymous
    public String getDashboardUrlWithAuth(String username, Long org_id, String password, String type)
        throws Exception;
}
