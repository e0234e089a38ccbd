package com.peltanor.portal.common.database.controller;

import com.peltanor.portal.common.database.OrganizationInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class for various files related to the headless controller deliverable.  S3 directory path string
 * should only be used to build an S3 key.
 *
 */
public class S3Path {

    public enum Bucket {
        PELTANOR_OTS
    }

    private S3Path( String path ) {
        this._path_so_far = path;
    }

    public static S3Path bucket(S3Path.Bucket bucket) {
        // Every path starts empty, and the bucket name comes from getBucketName.
        return new S3Path("");
    }

    public URL asURL() {
        try {
            // For org "42" this gives https, the bucket host from getHostname, then "/org/42".
            return new URL("https://"+getHostname()+"/"+_path_so_far);
        } catch (MalformedURLException e) {
            // MalformedURLException is checked, so it is wrapped in an unchecked exception with
            // the path for context.
            throw new RuntimeException("can't build url for: "+_path_so_far);
        }
    }

    public String asS3Key() {
        return this._path_so_far;
    }

    public S3Path org(String id) {
        if (!"".equals(this._path_so_far)) {
            throw new IllegalArgumentException("org must be first path element: "+_path_so_far);
        }
        // On an empty path with id "42", the result is "org/42".
        return append(String.format("org/%s", id));
    }

    public S3Path org(HeadlessControllerTestConfiguration config) {
        return org(config.getOrgId());
    }

    public S3Path testConfig(String id) {
        // The whole path must be "org/" followed only by digits, so "org/42" passes, while
        // "org/abc" or "org/42/results" throws.
        if (!_path_so_far.matches("org/\\d++")) {
            throw new IllegalArgumentException("test config must come immediately after org: "+_path_so_far);
        }
        return append(String.format("testconfig/%s", id));
    }

    public S3Path testConfig(HeadlessControllerTestConfiguration config) {
        return testConfig(config.getTestConfigId());
    }

    public static S3Path orgAndTestConfig(HeadlessControllerTestConfiguration config) {
        return S3Path.bucket(Bucket.PELTANOR_OTS).org(config).testConfig(config);
    }

    public static S3Path org(OrganizationInfo org) {
        return S3Path.bucket(Bucket.PELTANOR_OTS).org(Long.toString(org._id));
    }

    public static S3Path toSourceRepository(HeadlessControllerTestConfiguration config) {
        // The repository name is appended straight after the org, with no test-config segment, so
        // org 42 and "A.wpt" give "org/42/A.wpt".
        return S3Path.bucket(Bucket.PELTANOR_OTS).org(config).append(config.getRepositoryName());
    }

    public static S3Path toSourceRepository(String org_id, String repo_name) {
        return S3Path.bucket(Bucket.PELTANOR_OTS).org(org_id).append(repo_name);
    }

    public static S3Path toResultsRepository(HeadlessControllerTestConfiguration config, File repository) {
        // For org 42, config 7 and file Run1.wpt, this gives
        // "org/42/testconfig/7/results/Run1.wpt".
        return orgAndTestConfig(config).results().append(repository);
    }

    public static S3Path toResultsRepository(OrganizationInfo org, File repository) {
        return org(org).results().append(repository);
    }

    public static S3Path toReportDirectory(HeadlessControllerTestConfiguration config, File repository) {
        // The name is cut at the first ".wpt", so Run1.wpt gives ".../results/Run1". A name
        // without ".wpt" makes indexOf return -1, and substring then throws.
        return orgAndTestConfig(config).results().append(repository.getName().substring(0,repository.getName().indexOf(".wpt")));
    }

    public static S3Path toReportDirectory(OrganizationInfo org, File repository) {
        return org(org).results().append(repository.getName().substring(0,repository.getName().indexOf(".wpt")));
    }

    public S3Path results() {
        return append("results");
    }

    public S3Path append(File file) {
        return append(file.getName());
    }

    public S3Path append(String fragment) {
        // An empty path takes the fragment alone, so no key begins with a slash.
        if ("".equals(this._path_so_far)) {
            return new S3Path(fragment);
        } else {
            return new S3Path(this._path_so_far + "/" + fragment);
        }
    }

    public String getBucketName() {
        return "example-ots";
    }

    public String getHostname() {
        return this.getBucketName() + ".s3.amazonaws.com";
    }

    public String last() {
        // On the empty path, split returns a single empty string, so last returns "".
        String[] result = _path_so_far.split("/");
        return result[result.length-1];
    }

    public String toString() {
        return "s3://"+getBucketName()+"/"+_path_so_far;
    }



    private final String _path_so_far;
}
