/*
 * Checks how S3Path builds object keys and URLs from a test configuration or an organization. Keys
 * start with org/<id>, test configuration keys add testconfig/<id>, and results and report paths
 * sit under results; the URL and the s3 text name the example-ots bucket. The last three tests
 * check the order rules: the org segment comes first and must be numeric, and a test configuration
 * segment may not follow a repository name.
 */
package com.peltanor.portal.common.database.controller;

import static org.junit.Assert.assertEquals;

import com.peltanor.portal.common.database.OrganizationInfo;

import java.io.File;

import org.junit.Test;

public class S3PathTest
{
    private static HeadlessControllerTestConfiguration config(String org_id)
    {
        HeadlessControllerTestConfiguration config = new HeadlessControllerTestConfiguration();
        config.setOrgId(org_id);
        config.setTestConfigId("7");
        config.setRepositoryName("site.wpt");
        return config;
    }

    @Test
    public void keysAndUrlsFromATestConfiguration()
    {
        HeadlessControllerTestConfiguration config = config("42");
        assertEquals("org/42/testconfig/7", S3Path.orgAndTestConfig(config).asS3Key());
        assertEquals("org/42/site.wpt", S3Path.toSourceRepository(config).asS3Key());
        // The results key keeps only the file name and drops its /tmp directory.
        assertEquals("org/42/testconfig/7/results/run.wpt",
            S3Path.toResultsRepository(config, new File("/tmp/run.wpt")).asS3Key());
        // The report directory is the results key with the file's .wpt extension removed.
        S3Path report = S3Path.toReportDirectory(config, new File("/tmp/run.wpt"));
        assertEquals("org/42/testconfig/7/results/run", report.asS3Key());
        assertEquals("https://example-ots.s3.amazonaws.com/org/42/testconfig/7/results/run",
            report.asURL().toString());
        assertEquals("run", report.last());
    }

    @Test
    public void keysFromAnOrganization()
    {
        OrganizationInfo org = new OrganizationInfo();
        org._id = 5;
        assertEquals("org/5", S3Path.org(org).asS3Key());
        // Without a test configuration, results sit directly under the organization.
        assertEquals("org/5/results/a.wpt", S3Path.toResultsRepository(org, new File("a.wpt")).asS3Key());
        assertEquals("org/5/results/a", S3Path.toReportDirectory(org, new File("a.wpt")).asS3Key());
        assertEquals("s3://example-ots/org/5", S3Path.org(org).toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void orgMustBeFirst()
    {
        S3Path.bucket(S3Path.Bucket.PELTANOR_OTS).append("x").org("1");
    }

    @Test(expected = IllegalArgumentException.class)
    public void testConfigNeedsANumericOrg()
    {
        S3Path.orgAndTestConfig(config("acme"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testConfigMustFollowTheOrg()
    {
        S3Path.toSourceRepository("1", "r.wpt").testConfig("7");
    }
}
