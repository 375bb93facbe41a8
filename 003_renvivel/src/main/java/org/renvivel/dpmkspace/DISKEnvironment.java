package org.renvivel.dpmkspace;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.NgasDisk;
import org.renvivel.util.dal.NgasDiskDAO;
import org.renvivel.util.dal.NgasDiskDAOXML;
import org.renvivel.util.dal.NgasFileDAO;
import org.renvivel.util.dal.NgasFileDAOSyb;

/** 
 * Environment corresponding to DISK type.
 * <p>
 * When in that environment, the disk identifier is read from a disk info
 * file. This file will be looked for in the directories passed as command
 * line arguments and their parents.
 * <p>
 * This information can be subsequently uses to remove the entries related to
 * the deleted files from the local NGAS database.
 * 
 * @see Environment
 */
public class DISKEnvironment extends Environment {
	
	/** Logger for this class. */
	private static final Logger logger = Logger.getLogger(DISKEnvironment.class);
		
	/** Disk identifier. */
	private final String diskId;

	
	/**
	 * Public constructor.
	 */
	public DISKEnvironment() throws DPMSException {
		
  		// look for the disk_info file in the directories passed as command
  	  	// line arguments or parents
		DPMSConfiguration config = Dpmkspace.getConfig();
  		// An empty string means the file was not found; backRecSearch never returns null, so only
  		// the length needs checking.
  		String diskInfoFileName = backRecSearch(config.getPathList(), config.getDiskInfoFileName());
        if (diskInfoFileName.length()==0) {
            throw new DPMSException("Cannot find file [" + config.getDiskInfoFileName() + "] in any of the given directories or in any of their parents.");
        } else {
            logger.debug(config.getDiskInfoFileName() + " found in [" + diskInfoFileName + "].");
        }

        // read the disk info
        NgasDisk ngasDisk = getNgasDiskFromDiskInfo(diskInfoFileName);
        // The disk id is fixed at construction, so every file removed through this instance is
        // matched against the same disk.
        diskId = ngasDisk.getDiskId();
	}


	/**
	 * Remove files from local NGAS database.
	 *
	 * @param file file name as obtained from the command line - may be 
	 *                             full path name or just file name
	 * @throws DPMSException 
	 */
	@Override
	protected void removeFromLocalDB(File file) throws DPMSException {
		NgasFileDAO nfDAO = new NgasFileDAOSyb(Dpmkspace.getConfig().getDbServerUrl(),
				                               Dpmkspace.getConfig().getDbServerUserName(),
				                               Dpmkspace.getConfig().getDbServerPassword(),
				                               Dpmkspace.getConfig().getNgasfilesTableName());

		// Only the last path component is used, so a full path and a bare file name yield the same
		// file id.
		String fileId = DPMSUtils.filename2FileId(file.getName());
		int deletedEntries;
		try {
			deletedEntries = nfDAO.deleteByDiskIdAndFileId(diskId, fileId);
			// Zero deleted rows is only a warning, because the file has already been removed from
			// the file system by the time this runs.
			if (deletedEntries==0) {
				logger.warn("Cannot find any entries to delete in [" + 
							 Dpmkspace.getConfig().getNgasfilesTableName() +
							"] with diskId [" + diskId + "] and fileId [" + fileId + 
							"]. This will not prevent file [" + file + "] from being removed.");
			}
		} catch (DAOException e) {
			// The file is already gone at this point, so a failure here leaves a stale database
			// entry that must be cleaned up by hand.
			throw new DPMSException("Cannot delete file [" + file + "] entry from [" + 
									Dpmkspace.getConfig().getNgasfilesTableName() +
									"]. Reason: " + e.getMessage() + ". In order to maintain the system consistent, the entry should be removed manually.");
		}
		 
	}


	/**
	 * Parse the disk info file and return the {@link NgasDisk} associated to
	 * the file supplied.
	 *
	 * @param diskInfoFileName the disk_info file
	 * @return NgasDisk the {@link NgasDisk} instance
	 * @throws DPMSException in case of errors
	 */
	private static NgasDisk getNgasDiskFromDiskInfo(String diskInfoFileName) throws DPMSException 
	{

		List<NgasDisk> ngasDisks;
		try {
			NgasDiskDAO ndDAO = new NgasDiskDAOXML(diskInfoFileName);
			ngasDisks = ndDAO.findAll();			
			// Exactly one disk entry is accepted; both zero and more than one are errors.
			if (ngasDisks.size()>1) {
				throw new DPMSException("There is more than one ngas disk in [" + diskInfoFileName + "]."); 
			}
			if (ngasDisks.size()==0) {
				throw new DPMSException("Cannot find any ngas disk in [" + diskInfoFileName + "].");
			}
			return ngasDisks.get(0);
		} catch (Exception e) {
			// The catch also wraps the two exceptions thrown just above, so their messages reach
			// the caller unchanged.
			throw new DPMSException(e.getMessage());
		}


	}

	
    /**
     * Search for a file among a list of directories and their parents.
     *
     * @param pathList - list of directories where to start the search;
     * @param filenameToFind - the name of the file to find
     *
     * @return the absolute path of the file as a String if found or an empty string if not found
     */
    private static String backRecSearch(String[] pathList, String filenameToFind)
    {
    	try {
    		for (String path: pathList) {
    			File file = new File(path).getAbsoluteFile();
    			// Paths that do not exist are skipped silently and the search moves on to the next
    			// path.
    			if (file.exists()) {
    				File dir = null;
    				if (file.isFile()) {
    					// For a file argument, the search starts in its containing directory.
    					dir = new File(file.getParent());
    				} else {
    					dir = file;
    				}
    				while(true) {
    					// The name match ignores case. If a directory cannot be listed, listFiles
    					// returns null, the loop throws, and the catch below turns the whole
    					// search into "not found".
    					for (File f: dir.listFiles()) {
    						if (f.getName().equalsIgnoreCase(filenameToFind)) {
    							return f.getAbsolutePath();
    						}    						    						
    					}
       					// The climb stops at the file system root, whose parent is null.
       					if (dir.getParent() == null) {
       						break;
       					}
       					dir = new File(dir.getParent());
       				}

    			}
    		}
    		// The first match wins, taking the paths in command line order and, within each path,
    		// the nearest ancestor first.
    		return "";
    	} catch (Exception e) {
    		return "";
    	}

    }

}
