/*
 * Checks the value rules of small data types. It covers how HeadlessControllerTestResult fills and
 * guards its timestamps and user count and copies itself, and that a failed
 * RepositoryCreationStatus counts as complete. It also checks that RevisionInfo text round-trips
 * and that ControllerStatus, LoadtestStatus and JsonSerializableSampleWrapper compare and hash by
 * value. The test result's setters return the result itself, which is why the calls chain.
 */
package com.peltanor.portal.common.database.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.peltanor.controller.client.ControllerState;
import com.peltanor.controller.client.ControllerStatus;
import com.peltanor.controller.client.JsonSerializableSampleWrapper;
import com.peltanor.controller.client.LoadtestStatus;
import com.peltanor.portal.common.webservice.RevisionInfo;

import org.junit.Test;

public class ValueRulesTest
{
    @Test
    public void testResultTimestampsUsersAndClone()
    {
        HeadlessControllerTestResult result = new HeadlessControllerTestResult().setStartingTimestamp(5000);
        // With no ongoing timestamp set, the ongoing timestamp falls back to the starting one,
        // 5000.
        assertEquals(5000, result.getOngoingTimestamp());
        // Once set, the ongoing 9000 is kept even when the start later changes to 6000.
        result.setOngoingTimestamp(9000).setStartingTimestamp(6000);
        assertEquals(9000, result.getOngoingTimestamp());
        // A lower count doesn't replace a higher one: 10 then 4 leaves 10.
        result.setNumberOfUsers(10).setNumberOfUsers(4);
        assertEquals(10, result.getNumberOfUsers());

        // Changing the clone leaves the original's org id and user count alone, while the clone
        // keeps the copied timestamp.
        HeadlessControllerTestResult copy = result.clone().setOrgId("2").setNumberOfUsers(20);
        assertEquals(10, result.getNumberOfUsers());
        assertEquals(null, result.getOrgId());
        assertEquals(9000, copy.getOngoingTimestamp());
    }

    @Test
    public void failedRepositoryCreationIsComplete()
    {
        RepositoryCreationStatus status = new RepositoryCreationStatus();
        assertFalse(status.isComplete());
        // fail marks the status complete but unsuccessful and records the message.
        status.fail("no urls");
        assertTrue(status.isComplete());
        assertFalse(status.isSuccess());
        assertEquals("no urls", status.getStatusMessage());
    }

    @Test
    public void revisionInfoTextRoundTrip()
    {
        String text = new RevisionInfo(1234L, 56L).toString();
        // The text puts the second constructor argument first, so 1234 and 56 become 56|1234;
        // parsing that text gives the same text back.
        assertEquals("56|1234", text);
        assertEquals(text, new RevisionInfo(text).toString());
    }

    @Test
    public void controllerStatusEquality()
    {
        ControllerStatus status = new ControllerStatus(ControllerState.RUNNING_TEST, "run", 5);
        assertEquals(status, new ControllerStatus(ControllerState.RUNNING_TEST, "run", 5));
        assertEquals(status.hashCode(), new ControllerStatus(ControllerState.RUNNING_TEST, "run", 5).hashCode());
        // Statuses built from the state alone are equal to each other but differ from one with a
        // name and number, checked in both directions below.
        assertEquals(new ControllerStatus(ControllerState.IDLE), new ControllerStatus(ControllerState.IDLE));
        assertNotEquals(status, new ControllerStatus(ControllerState.RUNNING_TEST, "other", 5));
        assertNotEquals(status, new ControllerStatus(ControllerState.RUNNING_TEST, "run", 6));
        assertNotEquals(status, new ControllerStatus(ControllerState.IDLE, "run", 5));
        assertNotEquals(new ControllerStatus(ControllerState.IDLE), status);
    }

    @Test
    public void loadtestStatusCopyIsEqual()
    {
        LoadtestStatus status = new LoadtestStatus();
        status.setCurrentStepName("ramp");
        status.setTimeElapsedText("1:00");
        LoadtestStatus copy = new LoadtestStatus(status);
        assertEquals(status, copy);
        assertEquals(status.hashCode(), copy.hashCode());
        // Changing the copy makes it differ, so the copy doesn't track the original's fields.
        copy.setNextStepName("steady");
        assertNotEquals(status, copy);
    }

    @Test
    public void sampleWrapperComparesMetricsDeeply()
    {
        JsonSerializableSampleWrapper a = new JsonSerializableSampleWrapper();
        JsonSerializableSampleWrapper b = new JsonSerializableSampleWrapper();
        assertEquals(a, b);
        // Metrics hold nested arrays, so equality must compare contents deeply; in the last check
        // only 2.5 against 3.5 inside the inner array differs.
        a.setMetrics(new Object[] { 1, new Object[] { "x", 2.5 } });
        assertNotEquals(a, b);
        b.setMetrics(new Object[] { 1, new Object[] { "x", 2.5 } });
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setMetrics(new Object[] { 1, new Object[] { "x", 3.5 } });
        assertNotEquals(a, b);
    }
}
