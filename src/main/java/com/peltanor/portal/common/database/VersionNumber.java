/*
 * Wraps a single integer version code and orders, compares and hashes by that integer alone, so
 * instances can serve as map keys or be sorted. toString turns the code into a short "major.minor"
 * label. A fixed table of known releases is kept newest first and exposed as a read-only list. Two
 * further constants mark minimum-version thresholds.
 */
package com.peltanor.portal.common.database;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VersionNumber implements Comparable<VersionNumber>, Serializable
{
    public VersionNumber(int version)
    {
        _version = version;
    }

    public int getValue()
    {
        return _version;
    }

    /**
     * Returns the difference of the raw codes, so the sign gives the order; for example,
     * LOAD_TESTER_69 against LOAD_TESTER_70 gives 69999 - 70999 = -1000.
     */
    public int compareTo(VersionNumber v) { return _version - v._version; }

    @Override
    public String toString()
    {
        // The last three digits are dropped, so 70999 becomes 70 and then "7.0". A value below
        // 10000 gets a leading zero, so 0 becomes "0.0".
        int version=_version/1000;

        // turn version into string and insert a dot between the two last digits
        String s=(version < 10 ? "0" : "")+Integer.toString(version);

        // The dot goes before the final digit, so 55999 becomes 55 and then "5.5", and 100999
        // becomes 100 and then "10.0".
        s=s.substring(0, s.length()-1)+"."+s.charAt(s.length()-1);
        return s;
    }

    public boolean equals(Object other)
    {
        // Equality needs a VersionNumber with the same raw code, so LOAD_TESTER_5 (50999) and
        // MINIMUM_VERSION_LT5 (50000) differ even though both print "5.0".
        if ((other instanceof VersionNumber) && (this._version == ((VersionNumber)other)._version))
        {
            return true ;
        }

        return false;
    }

    public int hashCode()
    {
        // Equal codes give equal hashes, which keeps hashCode consistent with equals.
        return _version ^ this.getClass().getName().hashCode();
    }

    /**
     * Each release constant ends in 999, so after the last three digits are dropped its toString
     * gives the release label; 70999 prints "7.0".
     */
    public final static VersionNumber LOAD_TESTER_70 = new VersionNumber(70999);
    public final static VersionNumber LOAD_TESTER_69 = new VersionNumber(69999);
    public final static VersionNumber LOAD_TESTER_68 = new VersionNumber(68999);
    public final static VersionNumber LOAD_TESTER_67 = new VersionNumber(67999);
    public final static VersionNumber LOAD_TESTER_66 = new VersionNumber(66999);
    public final static VersionNumber LOAD_TESTER_65 = new VersionNumber(65999);
    public final static VersionNumber LOAD_TESTER_64 = new VersionNumber(64999);
    public final static VersionNumber LOAD_TESTER_63 = new VersionNumber(63999);
    public final static VersionNumber LOAD_TESTER_62 = new VersionNumber(62999);
    public final static VersionNumber LOAD_TESTER_61 = new VersionNumber(61999);
    public final static VersionNumber LOAD_TESTER_60 = new VersionNumber(60999);
    public final static VersionNumber LOAD_TESTER_55 = new VersionNumber(55999);
    public final static VersionNumber LOAD_TESTER_54 = new VersionNumber(54999);
    public final static VersionNumber LOAD_TESTER_53 = new VersionNumber(53999);
    public final static VersionNumber LOAD_TESTER_52 = new VersionNumber(52999);
    public final static VersionNumber LOAD_TESTER_51 = new VersionNumber(51999);
    public final static VersionNumber LOAD_TESTER_5 = new VersionNumber(50999);
    public final static VersionNumber LOAD_TESTER_43 = new VersionNumber(43999);

    /**
     * Kept in descending order, newest first, so callers that walk the array see the latest
     * release before older ones.
     */
    public final static VersionNumber[] LOAD_TESTER_VERSIONS =
    {
            LOAD_TESTER_70,
            LOAD_TESTER_69,
            LOAD_TESTER_68,
            LOAD_TESTER_67,
            LOAD_TESTER_66,
            LOAD_TESTER_65,
            LOAD_TESTER_64,
            LOAD_TESTER_63,
            LOAD_TESTER_62,
            LOAD_TESTER_61,
            LOAD_TESTER_60,
            LOAD_TESTER_55,
            LOAD_TESTER_54,
            LOAD_TESTER_53,
            LOAD_TESTER_52,
            LOAD_TESTER_51,
            LOAD_TESTER_5,
            LOAD_TESTER_43,
            new VersionNumber(42999),
            new VersionNumber(41999),
            new VersionNumber(40999),
            new VersionNumber(36999),
            new VersionNumber(35999),
            new VersionNumber(34999),
            new VersionNumber(33999),
            new VersionNumber(32999),
            new VersionNumber(31999),
            new VersionNumber(30999),
    };

    public static List<VersionNumber> getVersionNumberList()
    {
        // Arrays.asList views the array without copying, so the list keeps the array's
        // newest-first order, and the wrapper rejects changes made through the list.
        return Collections.unmodifiableList(Arrays.asList(LOAD_TESTER_VERSIONS));
    }

    public final static VersionNumber NO_MINIMUM_VERSION = new VersionNumber(0);
    /**
     * Prints "5.0", the same text as LOAD_TESTER_5, but it compares lower because 50000 is less
     * than 50999.
     */
    public final static VersionNumber MINIMUM_VERSION_LT5 = new VersionNumber(50000);



    public static VersionNumber[] getMinimumVersionNumbers()
    {
        // Builds a new array on each call, with the higher threshold first.
        return new VersionNumber[]{MINIMUM_VERSION_LT5, NO_MINIMUM_VERSION};
    }

    private final int _version;

    private static final long serialVersionUID = -4648727945388053994L;
}
