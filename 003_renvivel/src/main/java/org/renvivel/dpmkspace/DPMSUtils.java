/*
 * Static helpers with no shared state: a host name lookup that returns an empty string on failure,
 * a mapping from a file name to a file identifier by stripping a FITS suffix, and a database check
 * that opens and closes one connection, turning each failure into a DPMSException.
 */
package org.renvivel.dpmkspace;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;

import org.renvivel.util.dal.ConnectionServiceException;
import org.renvivel.util.dal.SybaseConnectionService;

/**
 * Utilities class.
 */
public class DPMSUtils {
  	      	
    /** Scale factor between MB and bytes. */
    public static final long ONEMEGABYTE = 1024*1024;
    
	
    /**
     *  Get the host name.
     *
     *  @return host name
     */
	public static String getHostName() {
		// An empty string is the failure value, so callers test its length rather than null.
		String hostName = "";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		}
		
		return hostName;
	}
	
    
	/**
	 * Obtain the file identifier from a file name.
	 * 
	 * @param filename the file name
	 * @return the file identifier
	 */
	public static String filename2FileId(String filename) {
    	// Only the last path component is kept, so "/data/a.fits.fz" yields "a.fits.fz" before
    	// suffix stripping.
    	String fileId = new File(filename).getName();
    	// Suffixes are matched case-insensitively and in this order; "x.fits.z" does not end with
    	// ".fits", so it falls to the next branch and becomes "x".
    	if (fileId.toLowerCase().endsWith(".fits")) {
			fileId = fileId.substring(0, fileId.length()-5);
		} else if (fileId.toLowerCase().endsWith(".fits.z")) {
			fileId = fileId.substring(0, fileId.length()-7);
		} else if (fileId.toLowerCase().endsWith(".fits.fz")) {
			fileId = fileId.substring(0, fileId.length()-8);
		}
    	return fileId;
	}

	
	/**
	 * Database connection test.
	 */
	public static void databaseTest(String serverUrl, String userName, String userPassword) throws DPMSException {
		Connection c;
		try {
			// The connection is closed at once; opening it is the whole test of URL and
			// credentials.
			c = SybaseConnectionService.getConnection(serverUrl, userName, userPassword);
			SybaseConnectionService.closeConnection(c);
		} catch (IllegalArgumentException e) {
			throw new DPMSException("One or more database configuration parameters is not correct: " + e.getMessage());
		} catch (ConnectionServiceException e) {
			throw new DPMSException("Cannot connect to database server [" + serverUrl + 
					                "]. Reason: " + e.getMessage() +
									". Please check serverl URL, user name, and password. You may also need to specify a different charset; see the man page for more information.");
		}
	
	}
  
}
