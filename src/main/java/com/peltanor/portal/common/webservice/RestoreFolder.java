package com.peltanor.portal.common.webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * This class is responsible for the reading of backup files (revisions).
 *
 */
class RestoreFolder {
    /**
	 * The user's backup folder, that contains sub-folders for each service that has data stored by backup
	 */
    File _base;
    
	/**
	 * This service's sub-folder in the user's backup folder
	 */
    File _current_folder;
    
    /**
     * close() tests only the writer, so the stream must be set whenever the writer is.
     */
    private PrintWriter _revision_order_writer = null;
    private FileOutputStream _revision_order_stream = null;

	/**
	 * The name of the file that contains the history file names, one per line.
	 */
    private static final String BACKUP_LIST_FILENAME = "backup_revision_order.txt";
    
    /**
	 * Instantiates a new RestoreFolder.
	 * A RuntimeException is thrown if the sub-folder does not exist.
     * 
     * @param base_folder the user's backup folder, that contains sub-folders for each service that has data stored by backup
     * @param current_folder the name of this service's sub-folder in the user's backup folder.
     */
    RestoreFolder(File base_folder, String current_folder) throws FileNotFoundException {
        _base = base_folder;
        // The sub-folder name is resolved against the base folder. Only existence is checked, so a
        // plain file with that name also passes.
        _current_folder = new File(_base, current_folder);
        if (!_current_folder.exists()) {
        	throw new RuntimeException("folder for backup files does not exist: " + _current_folder.getName());
        }
    }
    
    /** 
     * Closes the resources associated with the backup of this RestoreFolder instance.
     * 
     * @throws IOException if the underlying streams cannot be closed.
     */
    public void close() throws IOException {
        if (_revision_order_writer != null) {
            _revision_order_writer.close();
            _revision_order_stream.close();
        }
    }

	/**
	 * Retrieves a list of the names of the files in the archive, in the order
	 * they are listed in the revision order file.
	 *
	 * @return a list of the names of the files in the archive, null if there is no revision order file.
	 *          The names can be used as parameters on calls to getRevision()
	 *
	 * @throws IOException if the list of files cannot be obtained.
	 */
	public ArrayList<String> getRevisionList() throws IOException {
		LineNumberReader reader;
		try {
			// A missing order file gives null, which is distinct from an empty list for an order
			// file with no names.
			reader = new LineNumberReader(new FileReader(new File(_current_folder, BACKUP_LIST_FILENAME)));
		}
		catch (FileNotFoundException e) {
			// There is no revision order file
			return null;
		}

		ArrayList<String> files = new ArrayList<String>();
		String s;

		while ((s = reader.readLine()) != null) {
			// Blank lines, including those from a trailing newline, are skipped. Other lines are
			// kept untrimmed.
			if (s.length() > 0) {
				files.add(s);
			}
		}
		reader.close();
		return files;
	}

	/**
	 * Retrieves the file whose name (perhaps fetched by prior call to getRevisionList) as a byte array.
	 *
	 * @param file_name the name of the file that is to be retrieved from the archive
	 *
	 * @return the contents of the named file, as a byte array
	 *
	 * @throws IOException if the file cannot be read.
	 *
	 * @see #getRevisionList()
	 */
	public byte[] getRevision(String file_name) throws IOException {
		// The name is resolved inside this service's sub-folder, not the base folder.
		File file = new File(this._current_folder, file_name);
		// length() is 0 for a missing file, but the FileInputStream below then throws
		// FileNotFoundException.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream instream = new FileInputStream(file);
		int bytes_read = 0;
		int rd;
		// a single read may return less than asked for
		while (bytes_read < bytes.length && (rd = instream.read(bytes, bytes_read, bytes.length - bytes_read)) > 0) {
			bytes_read += rd;
		}
		instream.close();
		// A short read is only reported. The array is still returned, with zero bytes after the
		// data read.
		if (bytes_read != bytes.length) {
			System.out.println("Only read " + bytes_read + " bytes from " +
				file.getName() + " but file size is " + bytes.length);
		}
		return bytes;
	}
}
