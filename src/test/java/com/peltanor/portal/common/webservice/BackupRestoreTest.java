/*
 * Runs BackupRestoreClient against two PortalStandIn servers, one over a source folder and one
 * over a target folder, with a properties file in the backup folder pointing backup-url at the
 * first and restore-url at the second. Each revision is a file named by its id, whose first line
 * repeats that id. The tests check that a backup writes a folder named for today with the
 * revisions and an order file, and skips revisions already saved. They also check that a restore
 * skips revisions the target holds and stops at one it refuses, and that a wrong password fails at
 * login.
 */
package com.peltanor.portal.common.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PortalStandIn;

public class BackupRestoreTest
{
    @Rule
    public TemporaryFolder _temp = new TemporaryFolder();

    private File _source;
    private File _target;
    private File _backup;
    private HttpServer _source_portal;
    private HttpServer _target_portal;

    @Before
    public void startPortals() throws IOException
    {
        _source = _temp.newFolder("source");
        _target = _temp.newFolder("target");
        _backup = _temp.newFolder("backup");
        for (String id : new String[] { "101", "102", "103" })
        {
            write(new File(_source, id), id + "\nrevision " + id);
        }
        _source_portal = new PortalStandIn(_source, "admin", "secret").start(0);
        _target_portal = new PortalStandIn(_target, "admin", "secret").start(0);
        // Written after both servers start, since the URLs need their ports.
        writeProperties("secret");
    }

    @After
    public void stopPortals()
    {
        _source_portal.stop(0);
        _target_portal.stop(0);
    }

    private void writeProperties(String password) throws IOException
    {
        Properties props = new Properties();
        props.setProperty("backup-url", "http://127.0.0.1:" + _source_portal.getAddress().getPort() + "/");
        props.setProperty("restore-url", "http://127.0.0.1:" + _target_portal.getAddress().getPort() + "/");
        props.setProperty("username", "admin");
        props.setProperty("password", password);
        try (FileOutputStream out = new FileOutputStream(new File(_backup, "BackupRestoreClient.properties")))
        {
            props.store(out, null);
        }
    }

    private static void write(File file, String text) throws IOException
    {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private String today()
    {
        // Uses the client's own DATE_FORMATTER so the test finds the folder the client named
        // today; a run that crosses midnight would look in the wrong folder.
        return BackupRestoreClient.DATE_FORMATTER.format(new Date());
    }

    @Test
    public void backupSavesNewRevisionsOnce() throws Exception
    {
        // A start of 0 backs up everything, and the result 0 is what a run with nothing failing
        // gives, as against the 1 from the refused restore below.
        assertEquals(0, new BackupRestoreClient(_backup).backupRevisions(0));
        File folder = new File(_backup, today());
        File order = new File(folder, "backup_revision_order.txt");
        // The order file holds one id per line, 101 to 103.
        assertEquals(Arrays.asList("101", "102", "103"), Files.readAllLines(order.toPath()));
        assertEquals("revision 102", read(new File(folder, "102")).split("\n")[1]);

        // A second backup the same day finds all three already saved, so the order file still has
        // three lines.
        assertEquals(0, new BackupRestoreClient(_backup).backupRevisions(0));
        assertEquals(3, Files.readAllLines(order.toPath()).size());
    }

    @Test
    public void backupOfTheLastHoursSearchesTodaysFolder() throws Exception
    {
        new BackupRestoreClient(_backup).backupRevisions(0);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped for a buffer to read the client's count message and is put back in
        // finally, so a failing assert can't leave it redirected.
        System.setOut(new PrintStream(output, true));
        try
        {
            // starts yesterday, unless this runs in the minute before midnight
            long start = System.currentTimeMillis() - BackupRestoreClient.ONE_DAY + BackupRestoreClient.ONE_MINUTE;
            // A start within the last day makes the client check today's folder, where all three
            // revisions already are, so it reports 0 to back up.
            assertEquals(0, new BackupRestoreClient(_backup).backupRevisions(start));
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(output.toString().contains("0 revisions to backup."));
    }

    @Test
    public void restoreSkipsRevisionsThePortalHas() throws Exception
    {
        new BackupRestoreClient(_backup).backupRevisions(0);
        // The target gets its own 102 first, so the restore must leave it untouched.
        write(new File(_target, "102"), "102\nalready here");

        // The restore reads the folder named for today that the backup just wrote.
        assertEquals(0, new BackupRestoreClient(_backup).restoreRevisions(today()));
        assertEquals(read(new File(_source, "101")), read(new File(_target, "101")));
        assertEquals(read(new File(_source, "103")), read(new File(_target, "103")));
        assertEquals("102\nalready here", read(new File(_target, "102")));
    }

    @Test
    public void restoreStopsAtARefusedRevision() throws Exception
    {
        // A hand-built backup folder: revision 5 lacks its id on the first line, and 6 is well
        // formed.
        File folder = _temp.newFolder("backup", "2020-01-01");
        write(new File(folder, "backup_revision_order.txt"), "5\n6\n");
        write(new File(folder, "5"), "not a revision");
        write(new File(folder, "6"), "6\nrevision 6");

        // The result of 1 and the empty target show the restore stops at the refused 5, never
        // reaches 6, and writes nothing.
        assertEquals(1, new BackupRestoreClient(_backup).restoreRevisions("2020-01-01"));
        assertArrayEquals(new String[0], _target.list());
    }

    @Test
    public void wrongPasswordFailsAtLogin() throws Exception
    {
        // Only the password changes; both the construction and the backup sit inside try, so the
        // message is checked wherever the login failure is thrown.
        writeProperties("wrong");
        try
        {
            new BackupRestoreClient(_backup).backupRevisions(0);
            fail("backup logged in with a wrong password");
        }
        catch (Exception e)
        {
            assertEquals("Login failed", e.getMessage());
        }
    }
}
