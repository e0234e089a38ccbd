package com.peltanor.portal.common.webservice;

import java.util.StringTokenizer;

/**
 * A record for each revision of an entity in the system,
 * use to track change history on the entity.  
 */
public class RevisionInfo {
    /**
     * The time at which the revision occurred
     **/
    private long _time;

    /**
     * The id of the user who made the change
     **/
    private long _id;

    public RevisionInfo(long time, long id){
        _time = time;
        _id = id;
    }

    /**
     * Expects "id|time", the order toString() writes, e.g. "42|1700". A missing token throws
     * NoSuchElementException, a non-number throws NumberFormatException, and extra tokens are
     * ignored.
     */
    public RevisionInfo(String stringified) {
        StringTokenizer tokenizer = new StringTokenizer(stringified, "|");
        _id = Long.parseLong(tokenizer.nextToken());
        _time = Long.parseLong(tokenizer.nextToken());
    }

    @Override
    public String toString() {
        // The id comes first, the reverse of the (time, id) constructor order. The string
        // constructor depends on this.
        return "" + _id + "|" + _time;
    }

}
