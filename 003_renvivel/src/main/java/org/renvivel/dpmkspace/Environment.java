package org.renvivel.dpmkspace;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.NgasFileSafe;
import org.renvivel.util.dal.NgasFileSafeDAO;
import org.renvivel.util.dal.NgasFileSafeDAOSyb;

/**
 * Environment and removal policy-related class.
 * 
 * <p>
 * The actual removal policy depends on the type of system it is running on.
 * Derived classes implement this policy.
 * <p>
 * In each case, files are removed only if they are safely archived, which is
 * checked against the NGASFILESSAFE table.
 */
public abstract class Environment {
	
	/** Logger for this class. */
	private static final Logger logger = Logger.getLogger(Environment.class);
		
	/**
	 * Public constructor.
	 */
	public Environment() throws DPMSException {
		 
	}
	
	/**
	 * Remove a file.
	 * 
	 * @param file the file
	 * @return true or false
	 */
	public boolean remove(File file) throws DPMSException {
		
		try {
			// A file that is not safely archived is skipped with a warning and false, rather than
			// treated as an error.
			if (!isSafelyArchived(file.getName())) {
				logger.warn("File [" + file + "] cannot be removed because not yet safely archived.");
				return false;
			}
			
			// remove both from file system and local DB
			removeFromFileSystem(file);
			// If this step fails, the file has already been deleted from disk.
			removeFromLocalDB(file);
			return true;
			
		} catch (DPMSException e) {
			throw new DPMSException("File [" + file + "] cannot be removed. Reason: " + e.getMessage());			
		}		
	}
	
	
	/**
	 * Remove a file from the file system.
	 * 
	 * @param file the file name as a File instance
	 */
	private void removeFromFileSystem(File file) throws DPMSException {
		if (!file.exists()) {
			// File.exists follows links, so a symbolic link whose target is missing reports false
			// here.
			throw new DPMSException("File does not exist (broken link ?).");
		}
		if (!file.delete()) {
			throw new DPMSException("Delete operation failed.");
		}
	}


	/**
	 * Is the file safely archived?
	 * 
	 * @param filename file name as obtained from the command line - may
	 *         be a full path name or just the file name
	 * @return true or false
	 */
	public static boolean isSafelyArchived(String filename) throws DPMSException {
    	NgasFileSafeDAO nfsDAO = new NgasFileSafeDAOSyb(Dpmkspace.getConfig().getDbServerUrl(),
                Dpmkspace.getConfig().getDbServerUserName(),
                Dpmkspace.getConfig().getDbServerPassword(),
                Dpmkspace.getConfig().getNgasfilessafeTableName());

		String fileId = DPMSUtils.filename2FileId(filename);
		boolean safelyArchived = false;
		try {
			List<NgasFileSafe> result = nfsDAO.findByFileIdIgnoreVersion(fileId);
    	    // Any matching row, whatever its version, counts as safely archived.
    	    safelyArchived = !result.isEmpty();
    	    return safelyArchived;
		} catch (DAOException e) {	    	    
    	    // A new DAO is built on each call; database errors are rethrown with only their
    	    // message.
    	    throw new DPMSException(e.getMessage());
    	}		
	}

	
	/**
	 * Remove a file from the local NGAS DB.
	 * 
	 * @param file the file name as the File instance
	 */
	protected abstract void removeFromLocalDB(File file) throws DPMSException;

}
