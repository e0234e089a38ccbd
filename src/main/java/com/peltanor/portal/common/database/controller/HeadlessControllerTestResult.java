/*
 * Carries a test's identifiers, report location and running figures from a controller back to the
 * portal. Each setter returns this, so calls can be chained. Two setters keep values monotonic:
 * setStartingTimestamp raises the ongoing timestamp to at least the start, and setNumberOfUsers
 * never lowers the count. clone gives an independent copy that can be changed without touching the
 * original.
 */
package com.peltanor.portal.common.database.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Indicates a test request, from a Controller in response to receiving a {@link HeadlessControllerTestConfiguration },
 * or when the test completes, with any statistics that it wants to report back to the portal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeadlessControllerTestResult implements Serializable, Cloneable {


    @Override
    public HeadlessControllerTestResult clone() {
        try {
            // Object.clone copies each field; the strings are immutable and the rest are
            // primitives, so the copy shares no mutable state with the original.
            return (HeadlessControllerTestResult) super.clone();
        } catch (CloneNotSupportedException e) {
            // Only reached if cloning is refused; the checked exception is rethrown unchecked so
            // that callers need not declare it.
            throw new RuntimeException(e);
        }
    }


    public long getStartingTimestamp() {
        return _test_start_timestamp_milliseconds;
    }

    public HeadlessControllerTestResult setStartingTimestamp(long timestamp) {
        this._test_start_timestamp_milliseconds = timestamp;
        // Pulls the ongoing time up so it is never earlier than the start; with ongoing at 3000, a
        // start of 5000 moves ongoing to 5000, while a start of 1000 leaves it at 3000.
        setOngoingTimestamp(Math.max(getStartingTimestamp(), getOngoingTimestamp()));
        return this;
    }

    public long getOngoingTimestamp() {
        return _test_ongoing_timestamp_milliseconds;
    }

    public HeadlessControllerTestResult setOngoingTimestamp(long timestamp) {
        this._test_ongoing_timestamp_milliseconds = timestamp;
        return this;
    }

    public HeadlessControllerTestResult touchOngoingTimestamp() {
        // Stamps the ongoing time with the current wall clock. Unlike setStartingTimestamp, this
        // path does not compare against the start.
        return setOngoingTimestamp(System.currentTimeMillis());
    }

    public String getOrgId() {
        return _org_id;
    }

    public HeadlessControllerTestResult setOrgId(String org_id) {
        this._org_id = org_id;
        return this;
    }

    public String getTestConfigId() {
        return _test_config_id;
    }

    public HeadlessControllerTestResult setTestConfigId(String test_config_id) {
        this._test_config_id = test_config_id;
        return this;
    }

    public String getRepositoryUrl() {
        return _repo_url;
    }

    public HeadlessControllerTestResult setRepositoryUrl(String repo_url) {
        this._repo_url = repo_url;
        return this;
    }

    public String getReportUrl() {
        return _report_url;
    }

    public HeadlessControllerTestResult setReportUrl(String report_url) {
        this._report_url = report_url;
        return this;
    }

    public String getTemporaryKey() {
        return _temporary_key;
    }

    public HeadlessControllerTestResult setTemporaryKey(String key) {
        this._temporary_key = key;
        return this;
    }

    public long getNumberOfUsers() {
        return _number_of_users;
    }

    public HeadlessControllerTestResult setNumberOfUsers(long n) {
        // Keeps the largest count seen: with 40 stored, setting 25 leaves 40 and setting 60 stores
        // 60. The field starts at 0, so negative values never take effect.
        this._number_of_users = Math.max(n, this._number_of_users);
        return this;
    }

    private String _org_id;
    private String _test_config_id;
    private String _repo_url;
    private String _report_url;
    private String _temporary_key; 

	private long _number_of_users;
	
	private long _test_start_timestamp_milliseconds;
	private long _test_ongoing_timestamp_milliseconds;
	
	private static final long serialVersionUID = 6682738689727028751L;
}
