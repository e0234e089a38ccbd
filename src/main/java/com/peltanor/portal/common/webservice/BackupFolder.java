package com.peltanor.portal.common.webservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A backup folder.
 *<br/><br/>
 * Each backup job stores its revisions in a folder under the base folder,
 * as individual files named with the revision ID.
 *<br/><br/>
 * There is also a file listing the revision IDs stored in this folder, in
 * the order they were backed up.  It is appended to when revisions are
 * added to the folder during a backup run.
 *
 */
class BackupFolder
{
    /**
     * Creates the run's subfolder if needed. The Date-formatted name means one folder per day, so
     * runs on the same day share it.
     */
    BackupFolder( final File base_folder, final String current_folder )
        throws FileNotFoundException
    {
        _base = base_folder;
        _current_folder = new File( _base,  current_folder );
        if ( !_current_folder.exists( ) )
        {
            if ( !_current_folder.mkdir( ) )
            {
                throw new RuntimeException(
                    "Unable to create folder for backup files: " +
                    _current_folder.getName( ) );
            }
        }
    }

    /**
     * Write a revision to the file system.
     * If this revision already exists in the folder, a message is printed
     * and nothing is written.
     *
     * @param id The revision ID
     * @param revision The revision to write
     * @throws IOException if an I/O error occurs
     */
    public void storeRevision( final Long id, final byte[] revision )
        throws IOException
    {
        // The duplicate check is by file name only. _existing_revisions is not updated here, so
        // revisionExists() reports only cataloged revisions.
        File file = getFileForRevision( id );
        if ( file.exists( ) )
        {
            System.out.println( "unexpected duplicate revision found: " + id );
            return;     // It is already here, probably a duplicate
        }

        // The revision file is written before its ID is listed, so the order list never names a
        // file that was not written.
        try ( FileOutputStream filestream = new FileOutputStream( file ) )
        {
            filestream.write( revision );
        }

        // The order list is opened lazily in append mode. A folder with no new revisions gets no
        // list, and earlier runs' entries in the same folder are kept.
        if ( _revision_order_writer == null )
        {
            File order_file = new File( _current_folder, BACKUP_LIST_FILENAME );
            _revision_order_stream = new FileOutputStream( order_file, true );
            _revision_order_writer =
                new PrintWriter( _revision_order_stream );
        }

        // PrintWriter has no auto-flush here, so listed IDs reach the file only when close() is
        // called.
        _revision_order_writer.println( Long.toString( id ) );
    }

    /**
     * Get a file representing the specified revision
     *
     * @param id The revision ID
     * @return File representing this revision in the given folder
     */
    private File getFileForRevision( final Long id )
    {
        return new File( _current_folder, Long.toString( id ) );
    }

    /**
     * Checks to see if a revision has already been cataloged
     * @param id The revision ID
     * @return True if this revision was found in the cataloged folders,
     *      false otherwise
     */
    public boolean revisionExists( final Long id )
    {
        return _existing_revisions.contains( id );
    }

    public void close( ) throws IOException
    {
        // Closes the writer first so its buffered lines are flushed before the stream closes.
        if ( _revision_order_writer != null )
        {
            _revision_order_writer.close( );
            _revision_order_stream.close( );
        }
    }

    /**
     * Catalog any revisions that have already been backed up.
     *
     * @param start_time The oldest revision we will be backing up this
     *      time.  We should look for backup files within this time period.
     *      Zero means all folders are searched.
     */
    public void catalogExistingRevisions( final long start_time )
    {
        if ( start_time == 0 )
        {
            // Walks every entry under the base folder. Non-directories, such as the properties
            // file, are skipped by catalogRevisionsInFolder.
            for ( File subfolder : _base.listFiles( ) )
            {
                catalogRevisionsInFolder( subfolder );
            }
        }
        else
        {
            // Walks one day at a time from start_time, checking each folder named with
            // DATE_FORMATTER. Days with no folder are skipped.
            long search_time = start_time;
            // Up to a day past now, so that today's folder is searched too
            while( search_time < System.currentTimeMillis( ) + BackupRestoreClient.ONE_DAY )
            {
                String folder_name =
                    BackupRestoreClient.DATE_FORMATTER.format(
                        new Date( search_time ) );
                File folder = new File( _base, folder_name );
                if ( folder.exists( ) )
                {
                    catalogRevisionsInFolder( folder );
                }
                search_time += BackupRestoreClient.ONE_DAY; // Add one day
            }
        }
    }

    /**
     * Catalog the revisions found in the given folder.
     * We do not confirm that the files match their names - if a file is named
     * "25", we assume it stores revision 25.
     *
     * @param folder The folder to process
     */
    private void catalogRevisionsInFolder( final File folder )
    {
        // Names that do not parse as a long, such as backup_revision_order.txt, are ignored. A
        // file named "25" is taken as revision 25.
        if ( !folder.isDirectory( ) )
        {
            return;
        }

        for ( File file : folder.listFiles( ) )
        {
            String filename = file.getName( );
            try
            {
                Long id = Long.parseLong( filename );
                _existing_revisions.add( id );
            }
            catch ( NumberFormatException ex )
            {
                // If this is not a number, then it must be something else.
                // It is not a revision, so just move on.
            }
        }
    }

    /** The base folder */
    File _base;

    /** Folder we are using to store revisions for this run */
    File _current_folder;

    /** Set of all known revisions */
    Set< Long > _existing_revisions = new HashSet<>( );

    private PrintWriter _revision_order_writer = null;
    private FileOutputStream _revision_order_stream = null;

    private static final String BACKUP_LIST_FILENAME =
        "backup_revision_order.txt";
}
