/*
 * A serializable holder for the settings used to request a new test repository: test name, URLs,
 * duration, virtual-user limit, organization, repository name and a performance goal. The setters
 * store values as given, with no checks. createDemo6Example returns a fully populated request for
 * a sample site.
 */
package com.peltanor.portal.common.database.controller;

import java.io.Serializable;

public class RepositoryCreationRequest implements Serializable {
    
    public String getTestName() {
        return _test_name;
    }
    
    public void setTestName(String test_name) {
        this._test_name = test_name;
    }
    
    public String[] getUrls()
    {
        return _urls;
    }
    
    /**
     * Stores the caller's array reference, and getUrls returns that same array, so later changes
     * to it are seen through both.
     */
    public void setUrls(String[] urls) {
        this._urls = urls;
    }
    
    public long getTestDuration() {
        return _test_duration;
    }
    
    public void setTestDuration(long test_duration) {
        this._test_duration = test_duration;
    }
    
    public long getMaxVUs() {
        return _max_vus;
    }
    
    public void setMaxVUs(long max_vus) {
        this._max_vus = max_vus;
    }

    public long getOrgId() {
        return _org_id;
    }
    
    public void setOrgId(long org_id) {
        this._org_id = org_id;
    }

    public String getRepositoryName() {
        return _repo_name;
    }
    
    public void setRepositoryName(String wpt_name) {
        this._repo_name = wpt_name;
    }
    
    public int getPerformanceGoal() {
        return _goal;
    }
    
    public void setPerformanceGoal(int goal) {
        this._goal = goal;
    }

    public static RepositoryCreationRequest createDemo6Example() {
        RepositoryCreationRequest req = new RepositoryCreationRequest();
        req.setMaxVUs(25);
        // The ".wpt" suffix matters, because S3Path.toReportDirectory finds the report folder name
        // by cutting the file name at ".wpt".
        req.setRepositoryName("Demo6Example.wpt");
        // The product is computed as int 300000 and then widened to long.
        req.setTestDuration(5 * 60 * 1000);
        req.setTestName("Demo6Example");
        req.setUrls(new String[] {
                "http://demo6.example",
                "http://demo6.example/wp-content/uploads/sites/3/2014/02/navigator-tab.png",
                "http://demo6.example/wp-content/uploads/sites/3/2014/02/login.png"
        });
        // _goal and _org_id stay at their zero defaults in this example.
        return req;
    }

    private String _test_name ;
    private String[] _urls;

    private long _test_duration;
    private long _max_vus;
    
    private int _goal;
    
    private long _org_id;
    private String _repo_name;
    
    private static final long serialVersionUID = -7837166422804621561L;
}
