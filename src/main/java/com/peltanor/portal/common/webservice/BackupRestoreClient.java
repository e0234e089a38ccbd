package com.peltanor.portal.common.webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * A class to back up revisions from a portal and restore them into another
 * portal.
 *
 * This class works by connecting to the portal service using the
 * PortalRevisionService interface, and creates several files in the folder
 * specified on the command line.
 * It does not compress or encrypt the data it receives, so setting up
 * security on the folder is an excellent idea.
 * Individual revisions are stored in files named with just the revision number,
 * and it stores the files in a folder named with the date they are copied,
 * using the format "yyyy-MM-dd".  The next time it is run, it looks for
 * revisions that have not been copied yet, checking the backup folders within
 * the requested time period (or all of them).
 *<br/><br/>
 * The restore process copies each revision from the backup folder into the
 * portal service specified by the properties file, skipping revisions that
 * already exist there.
 * If there is an error restoring a revision, it stops immediately and does not
 * attempt to restore any more revisions.
 *
 */
public class BackupRestoreClient
{

    /**
     * Main function - run a backup or a restore.
     *
     * @param args The command-line arguments - first one is the folder, second
     *      is 'backup' or 'restore'.  For backup, the third is the maximum age
     *      of revisions to back up (ALL, or a number followed by d, h or m).
     *      For restore, the third is the optional folder to restore from.
     * @throws Exception
     */
    public static void main( final String[] args ) throws Exception
    {
        // Stays 1 when the operation is neither 'backup' nor 'restore', so unknown commands exit
        // with failure.
        int status = 1;

        File base_folder = new File( args[0] );

        BackupRestoreClient client = new BackupRestoreClient( base_folder );

        /*
         * There are two possible operations - backup or restore.
         */
        if ( "backup".equals( args[1] ) )
        {
            if ( args.length < 3 )
            {
                System.out.println("Please specify the maximum age of " +
                    "revisions to backup (e.g. ALL, 1d, 25h, 30m)." );
                return;
            }
            // The last character picks the unit and the rest must be a whole number. For "25h",
            // start_time = now - 25 * 3,600,000 ms = now - 90,000,000 ms. A bad number throws
            // NumberFormatException.
            String max_age_argument = args[2];
            long start_time;
            if ( "ALL".equals( args[2] ) )
            {
                start_time = 0;
            }
            else if ( "d".equals( max_age_argument.substring(
                max_age_argument.length( ) - 1 ) ) )
            {
                // ONE_DAY is an int, but multiplying by the long from parseLong is done in long
                // arithmetic, so large day counts do not wrap.
                start_time = System.currentTimeMillis( ) -
                    ( ONE_DAY * Long.parseLong(
                        max_age_argument.substring(
                            0, max_age_argument.length( ) - 1 ) ) );
            }
            else if ( "h".equals( max_age_argument.substring(
                max_age_argument.length( ) - 1 ) ) )
            {
                start_time = System.currentTimeMillis( ) -
                    ( ONE_HOUR * Long.parseLong(
                    max_age_argument.substring(
                        0, max_age_argument.length( ) - 1 ) ) );
            }
            else if ( "m".equals( max_age_argument.substring(
                max_age_argument.length( ) - 1 ) ) )
            {
                start_time = System.currentTimeMillis( ) -
                    ( ONE_MINUTE * Long.parseLong(
                    max_age_argument.substring(
                        0, max_age_argument.length( ) - 1 ) ) );
            }
            else
            {
                System.out.println("Maximum age parameter not recognized: " +
                    max_age_argument );
                return;
            }
            status = client.backupRevisions( start_time );
        }
        /*
         * Or restore, from the folder specified on the command line or
         * today's folder.
         */
        else if ( "restore".equals( args[1] ) )
        {
            String folder;
            // With no third argument, args[2] throws ArrayIndexOutOfBoundsException, so the
            // restore falls back to today's folder.
            try
            {
                folder = args[2];
            }
            catch ( Exception ex )
            {   // Use today's folder
                folder = DATE_FORMATTER.format( new Date( ) );
            }

            status = client.restoreRevisions( folder );
        }

        System.exit( status );
    }

    /**
     * The properties file must exist in the data folder, or the constructor throws before any
     * operation runs.
     */
    public BackupRestoreClient( final File folder ) throws IOException
    {
        _folder = folder;

        /*
         * Clients must include a properties file inside of their data folder.
         */
        Properties props = new Properties( );
        FileInputStream instream = new FileInputStream(
            new File( folder, "BackupRestoreClient.properties" ) );
        props.load( instream );
        instream.close( );

        init( props );
    }

    /**
     * Initialize with the properties file.
     *
     * @param props The properties file we are going to use.
     * @throws MalformedURLException if the backup or restore URL is not a
     *      valid URL
     */
    private void init( final Properties props ) throws MalformedURLException
    {
        // Both URLs are parsed even when only one operation runs. A missing property makes the URL
        // constructor throw.
        _backup_url = new URL( props.getProperty( BACKUP_URL ) );
        _restore_url = new URL( props.getProperty( RESTORE_URL ) );
        _username = props.getProperty( USERNAME );
        _password = props.getProperty( PASSWORD );
    }

    /**
     * Back up the revisions from the 'from' portal
     *
     * @param start_time The oldest revision we will be backing up this
     *      time.  We should look for backup files within this time period.
     * @throws Exception if something goes wrong
     */
    public int backupRevisions( final long start_time ) throws Exception
    {
        /*
         * Get the current date - we will use it as the name of the data folder.
         */
        String today_folder = DATE_FORMATTER.format( new Date( ) );

        /*
         * now, do backup.
         */
        return backupRevisions( today_folder, start_time );
    }

    /**
     * Back up the revisions from the 'from' portal, storing them in the
     * target folder.
     *
     * @param target_folder The folder where we will store our revisions
     * @param start_time The oldest revision we will be backing up this
     *      time.  We should look for backup files within this time period.
     * @throws Exception if something goes wrong
     */
    private int backupRevisions( final String target_folder,
        final long start_time ) throws Exception
    {
        // The folder is created or reused before cataloging, so today's folder is included in the
        // search.
        BackupFolder backup =
            new BackupFolder( _folder, target_folder );

        /*
         * Now, see what we have already received recently.
         * We will store this in memory. 
         */
        backup.catalogExistingRevisions( start_time );

        /*
         * Get a client for sending and receiving messages from 'from'.
         */
        System.out.print( "connecting to " + _backup_url + "..." );
        PortalRevisionService client = getClient( _backup_url );
        System.out.println( "done." );

        /*
         * Now, get the IDs for anything that exists out there that may be
         * missing from where we are.
         */
        List< Long > revs_to_backup = new ArrayList<>( );
        // Only IDs not already found in the cataloged folders are fetched.
        for ( Long id :
            client.getDatastoreRevisionIdsSince( start_time ) )
        {
            if ( !backup.revisionExists( id ) )
            {   // This is something that we do not have yet.
                revs_to_backup.add( id );
            }
        }

        System.out.println( revs_to_backup.size( ) +
            " revisions to backup." );

        int status = 0;

        int num_complete = 0;
        for ( Long id : revs_to_backup )
        {
            boolean success = false;
            int num_attempts = 0;
            // The <= 3 test allows up to four attempts per revision. There is no delay between
            // attempts.
            while ( !success && ( num_attempts <= 3 ) )
            {
                num_attempts++;
                try
                {
                    byte[] revision = client.getRevision( id );
                    backup.storeRevision( id, revision );
                    success = true;
                }
                catch ( Exception ex )
                {   // Report the failure and try again.
                    System.out.println( "error getting revision " + id + ": " +
                        ex.getMessage( ) );

                    System.out.println( "retrying..." );
                }
            }

            if ( success )
            {
                num_complete++;
                System.out.println( "revision " + id + " saved " +
                "(" + num_complete + " of " + revs_to_backup.size() + ")" );
            }
            else
            {
                System.out.println( "unable to backup revision " + id );
                // A revision that fails every attempt does not stop the run. Later revisions are
                // still tried.
                status = 1;
            }
        }

        // Must run even after failures so the order list is flushed to disk.
        backup.close( );

        // Any shortfall sets status to 1 again.
        if ( revs_to_backup.size( ) == num_complete )
        {
            System.out.println( "Backup successful." );
        }
        else
        {
            System.out.println( "Backup completed with failures - " +
                num_complete + " of " + revs_to_backup.size() +
                " available revisions are backed up." );
            status = 1;
        }

        return status;
    }

    /**
     * Get a PortalRevisionService client and login
     *
     * @param url The URL to connect to
     * @throws Exception if something goes wrong - it's likely that login failed
     */
    private PortalRevisionService getClient( final URL url ) throws Exception
    {
        PortalRevisionService client =
            PortalRevisionClient.create( new JavaHttpTransport( url ) );
        // Login failure becomes an exception, so callers never receive an unauthenticated client.
        if ( !client.login( _username, _password ) )
        {
            throw new Exception( "Login failed" );
        }

        return client;
    }

    /**
     * Restore revisions to the target portal.
     *
     * @param folder The name of the folder where we will be getting revisions
     *      on the file system.  This is a subfolder of the base data folder.
     */
    public int restoreRevisions( final String folder ) throws Exception
    {
        RestoreFolder backup = new RestoreFolder( _folder, folder );
        PortalRevisionService client = getClient( _restore_url );

        /*
         * Load the list of revisions from the file system.  We will need to
         * attempt to restore these revisions here.
         */
        ArrayList< String > files = backup.getRevisionList( );
        // A null list ends the restore with status 1 before anything is applied.
        if ( files == null )
        {
            System.out.println( "revision list not found - " +
                "nothing to restore." );
            return 1;
        }

        int status = 0;
        System.out.println( files.size() + " revisions to apply." );
        int complete = 0;
        // File names in the list are parsed as long IDs. A non-numeric entry throws
        // NumberFormatException and ends the restore.
        for ( String name : files )
        {
            if ( client.isRevisionExists( Long.parseLong( name ) ) )
            {   // We have a revision with the same ID here.
                System.out.println( "Skipping " + name + " (already exists)" );
                // Skipped revisions count as complete, so a rerun after a partial restore can
                // still report full success.
                complete++;
                continue;
            }

            boolean success;
            try
            {
                /*
                 * Ok, we have the data.  Stuff it down the wire!
                 */
                byte[] bytes = backup.getRevision( name );
                success = client.applyRevision( bytes );
            }
            catch ( IOException ex )
            {   // I/O error reading the revision
                System.out.println( "I/O error while attempting to restore " +
                    "revision " + name + " - " + ex.getMessage( ) );
                // Stops at the first I/O error without setting status. The completion check below
                // sets it to 1, because complete falls short.
                break;
            }

            if ( !success )
            {
                System.out.println( "Revision " + name +
                    " not restored - see portal logs for more." );
                status = 1;
                // Restore stops at the first rejected revision, so later revisions in the list are
                // never attempted.
                break;
            }
            else
            {
                complete++;
                System.out.println( "Restored revision " + name + " (" +
                    complete + " of " + files.size() + ")" );
            }
        }

        if ( complete == files.size( ) )
        {
            System.out.println( "Restore complete successfully." );
        }
        else
        {
            System.out.println( "Restore completed with failures " +
                "- restored " + complete + " of " + files.size( ) +
                " available revisions." );
            status = 1;
        }

        return status;
    }

    /** The source portal URL */
    private URL _backup_url;

    /** The destination portal service URL */
    private URL _restore_url;

    /** The base data folder.  All other folders are underneath it */
    private File _folder;

    /** The username we will log in with - same for both portals */
    private String _username;

    /** The password we will log in with - same for both portals */
    private String _password;

    /** A one day aka 24 hour period */
    public static final int ONE_DAY = 24 * 60 * 60 * 1000;

    /** A one hour period */
    public static final int ONE_HOUR = 60 * 60 * 1000;

    /** A one minute period */
    public static final int ONE_MINUTE = 60 * 1000;

    /** Date format in folder names */
    public static SimpleDateFormat DATE_FORMATTER =
        new SimpleDateFormat( "yyyy-MM-dd" );

    /** Property constants */
    private static final String BACKUP_URL = "backup-url";
    private static final String RESTORE_URL = "restore-url";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
}
