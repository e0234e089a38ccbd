/*
 * Checks that ChangeTrackingArrayList reports the entries added and removed since construction,
 * and that undoing both changes so the list matches its start clears the modified flag.
 */
package com.peltanor.portal.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ChangeTrackingArrayListTest
{
    @Test
    public void tracksAddedRemovedAndModified()
    {
        ChangeTrackingArrayList<String> list = new ChangeTrackingArrayList<>(Arrays.asList("a", "b", "c"));
        assertFalse(list.isModified());
        list.remove("b");
        list.add("d");
        assertEquals(Arrays.asList("d"), list.getAddedEntities());
        assertEquals(Arrays.asList("b"), list.getRemovedEntities());
        assertTrue(list.isModified());
        list.remove("d");
        list.add(1, "b");
        assertFalse(list.isModified());
    }
}
