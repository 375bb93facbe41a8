package org.renvivel.dpmkspace;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.NgasFileDAO;
import org.renvivel.util.dal.NgasFileDAOSyb;

/**
 * Environment corresponding to DT type.
 * <p>
 * When in that environment, the name of the disk to which the files to be
 * deleted belong will be the host name.
 * <p>
 * This information can be subsequently uses to remove the entries related to
 * the deleted files from the local NGAS database.
 * 
 * @see Environment
 */
public class DTEnvironment extends Environment {
	
	/** Logger for this class. */
	private static final Logger logger = Logger.getLogger(DTEnvironment.class);
		
	/** Disk identifier. */
	private final String diskId;


	/**
	 * Public constructor.
	 */
	public DTEnvironment() throws DPMSException {
		
		// In this environment the disk id is the host name; it is empty if the lookup failed,
		// although main aborts before that can happen.
		diskId = DPMSUtils.getHostName();
    	
	}


	/**
	 * Remove files from local NGAS database.
	 *
	 * @param file file name as obtained from the command line - may be 
	 *                             full path name or just file name
	 */
	@Override
	protected void removeFromLocalDB(File file) throws DPMSException {
		NgasFileDAO nfDAO = new NgasFileDAOSyb(Dpmkspace.getConfig().getDbServerUrl(),
				                               Dpmkspace.getConfig().getDbServerUserName(),
				                               Dpmkspace.getConfig().getDbServerPassword(),
				                               Dpmkspace.getConfig().getNgasfilesTableName());

		// The same file-id derivation is used for the safe-archive check, so both lookups match
		// the same entry.
		String fileId = DPMSUtils.filename2FileId(file.getName());
		int deletedEntries;
		try {
			deletedEntries = nfDAO.deleteByDiskIdAndFileId(diskId, fileId);
			// Zero deleted rows is only a warning, because the file is already gone from disk.
			if (deletedEntries==0) {
				logger.warn("Cannot find any entries to delete in [" + 
							 Dpmkspace.getConfig().getNgasfilesTableName() +
							"] with diskId [" + diskId + "] and fileId [" + fileId + 
							"]. This will not prevent file [" + file + "] from being removed.");
			}
		} catch (DAOException e) {
			// The file has already been deleted, so the database entry has to be removed manually.
			throw new DPMSException("Cannot delete file [" + file + "] entry from [" + 
									Dpmkspace.getConfig().getNgasfilesTableName() +
									"]. Reason: " + e.getMessage() + ". In order to maintain the system consistent, the entry should be removed manually.");
		}
		 
	}


}
