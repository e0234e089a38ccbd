package com.peltanor.portal.common.webservice;

/**
 * The remote interface for backing up and restoring portal revisions.
 */
public interface PortalRevisionService extends PortalRemoteInterface
{
    /**
     * Get the revision IDs in use by this portal service
     *
     * @param start_time Only revisions since this time are requested
     * @return The IDs of the revisions in use by this portal service
     */
    Long[] getDatastoreRevisionIdsSince( final Long start_time );

    /**
     * Get the revision matching the given ID
     *
     * @param id The revision ID
     * @return The formatted revision data
     */
    byte[] getRevision( final Long id );

    /**
     * Get the datastore ID identifying this datastore.
     *
     * @return The datastore ID
     */
    String getDatastoreId( );

    /**
     * Checks to see if a specified revision exists or not.
     * This is called before restoring a revision, so that existing revisions
     * can be skipped.
     *
     * @param id The revision ID
     * @return True if this revision exists in the datastore, false otherwise.
     */
    Boolean isRevisionExists( final Long id );

    /**
     * Apply the contents of a revision.
     *
     * @param revision The formatted revision data
     * @return True if the revision was successfully applied
     */
    Boolean applyRevision( final byte[] revision );
}
