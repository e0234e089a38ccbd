/*
 * Holds the settings a headless controller receives for a test: organization, test configuration,
 * repository name, temporary key and a display name. Jackson maps it from JSON through the
 * accessors, so the properties are orgId, testConfigId, repositoryName, temporaryKey and name, and
 * unknown properties are skipped. S3Path reads the org, config and repository values to build
 * storage keys.
 */
package com.peltanor.portal.common.database.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Test configuration received by the headless controller.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeadlessControllerTestConfiguration implements Serializable {

    public String getOrgId() {
        return _org_id;
    }

    public void setOrgId(String org_id) {
        this._org_id = org_id;
    }

    public String getTestConfigId() {
        return _test_config_id;
    }

    public void setTestConfigId(String test_config_id) {
        this._test_config_id = test_config_id;
    }

    public String getRepositoryName() {
        return _repo_name;
    }

    public void setRepositoryName(String repo_name) {
        this._repo_name = repo_name;
    }

    public String getTemporaryKey() {
        return _temporary_key;
    }

    public void setTemporaryKey(String key) {
        this._temporary_key = key;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Every field except _name starts as an empty string, so a getter returns "" rather than null
     * until it is set.
     */
    private String _org_id = "";
    private String _test_config_id = "";
    private String _repo_name = "";
    private String _temporary_key = "";
    private String _name;
}
