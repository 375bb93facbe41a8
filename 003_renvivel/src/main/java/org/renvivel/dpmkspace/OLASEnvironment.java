/*
 * Deletes a file's metadata row from the configured table, keyed by this host's name and an id
 * derived from the file name, whenever the inherited removal flow asks for its local database
 * entry to go.
 */
package org.renvivel.dpmkspace;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.MdFileDAO;
import org.renvivel.util.dal.MdFileDAOSyb;

public class OLASEnvironment extends Environment {

	private static final Logger logger = Logger.getLogger(OLASEnvironment.class);
	private final String diskName;

	public OLASEnvironment() throws DPMSException {
		super();
		// Read once at construction, so every delete made by this instance uses the same disk key.
		this.diskName = DPMSUtils.getHostName();
	}

	@Override
	protected void removeFromLocalDB(File file) throws DPMSException {
		// Prepare MdFile DAO
		MdFileDAO mdfDAO = new MdFileDAOSyb(
				Dpmkspace.getConfig().getDbServerUrl(), 
				Dpmkspace.getConfig().getDbServerUserName(),
				Dpmkspace.getConfig().getDbServerPassword(),
				Dpmkspace.getConfig().getMdfilesTableName()
		);	

		// Only the bare file name feeds the id, so files in different directories with one name
		// map to the same row.
		String fileId = DPMSUtils.filename2FileId(file.getName());
		
		try {
			int deletedEntries = mdfDAO.deleteByDiskNameAndFileId(diskName, fileId);
			// Zero deleted rows is only logged, letting removal continue.
			if (deletedEntries == 0) {
				logger.warn("Cannot find any entries to delete in [" + 
						Dpmkspace.getConfig().getMdfilesTableName() + "] with diskname [" +
						diskName + "] and fileId [" + fileId + "]. This will not prevent file [" + 
						file + "] from being removed.");
			}
		} catch (DAOException e) {
			// A DAO failure is rethrown as DPMSException, carrying the table name and cause.
			throw new DPMSException(
					"Cannot delete file [" + file + "] entry from [" + 
					Dpmkspace.getConfig().getMdfilesTableName() + "]. Reason: " + e.getMessage() + 
					". In order to maintain the system consistent, the entry should be removed manually." 
				);
		}
	}

}
