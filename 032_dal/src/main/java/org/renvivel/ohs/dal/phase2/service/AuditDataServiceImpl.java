/*
 * Records audit entries through an AuditDataDAO and reads them back, turning every DAOException
 * into a ServiceException. The four-argument saveAuditInfo stores the application name and user it
 * receives and looks up the local host name. The two-argument save, logPushPull and
 * logFailureEvent reuse those fields, so until it has run their records carry a null application
 * and user and the host text unknown. Every record is keyed by the current time in milliseconds
 * together with title, application and user.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.AuditDataDAO;
import org.renvivel.ohs.domain.phase2.AuditData;
import org.renvivel.ohs.domain.phase2.AuditDataId;

public class AuditDataServiceImpl implements AuditDataService {
    
    private static Logger LOG = Logger.getLogger(AuditDataServiceImpl.class);
    private AuditDataDAO auditDataDAO;
 	private String appName;
    private String username;
    private String hostname = "unknown";

	/**
	 * DAO failures are logged and then rethrown wrapped, and the second argument is handed to the
	 * DAO unchanged.
	 */
	public List<AuditData> findAuditInfo(String title, String progId)
			throws ServiceException {
		List<AuditData> auditData;
		try {
			auditData = auditDataDAO.findAuditInfo(title, progId);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
		return auditData;
	}
 
	/**
	 * Write important information to log table. The user name of current log in
	 * session is used.
	 * 
	 * @param title
	 * @param description
	 * @throws ServiceException
	 */
	public void saveAuditInfo(String title, String description) 
		throws ServiceException{
        long currTime = System.currentTimeMillis();
        AuditDataId id = new AuditDataId();
        id.setDate(currTime);
        id.setTitle(title);
        id.setAppName(appName);
        id.setUsername(username);

        AuditData auditData = new AuditData();
        auditData.setId(id);

        auditData.setDescription(TextUtils.quoteSqlString(description));

        // Example: with hostname still at its initial value, the long text is unknown, a newline
        // and " Description: ", followed by the quoted description.
        auditData.setDescriptionLong("" + hostname + "\n" + " Description: "
                        + TextUtils.quoteSqlString(description));
        saveOrUpdate(auditData);
    }

	@Override
    public void saveAuditInfo(String title, String appName, String username, String description) throws ServiceException {
 		// These fields are set before the host lookup, so they stay changed even when the lookup
 		// fails and nothing is saved.
 		this.appName = appName;
 		this.username = username;

 		try {
			// Refreshed on every four-argument call and then reused by later saves that do not
			// take a host.
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new ServiceException(e);
		}
     
        long currTime = System.currentTimeMillis();
        AuditDataId id = new AuditDataId();
        // Two saves in the same millisecond with the same title, application and user produce
        // equal ids.
        id.setDate(currTime);
        id.setTitle(title);
        id.setAppName(appName);
        id.setUsername(username);

        AuditData auditData = new AuditData();
        auditData.setId(id);

        auditData.setDescription(TextUtils.quoteSqlString(description));

        auditData.setDescriptionLong("Hostname:" + hostname  + "\n Description: "
                        + TextUtils.quoteSqlString(description));
        saveOrUpdate(auditData);

    }

    public void logPushPull(String description) throws ServiceException {
        saveAuditInfo(AuditData.AuditCategory.PUSH_PULL_FACTOR_CATEGORY.getName(), description);
    }

    /**
     * Unlike the finders, this wraps the DAOException without logging it.
     */
    public void saveOrUpdate(AuditData auditData) throws ServiceException {
        try {
            auditDataDAO.saveOrUpdate(auditData);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }
    
    /**
     * @return the auditDataDAO
     */
    public AuditDataDAO getAuditDataDAO() {
        return auditDataDAO;
    }

    /**
     * @param auditDataDAO
     *            the auditDataDAO to set
     */
    public void setAuditDataDAO(AuditDataDAO auditDataDAO) {
        this.auditDataDAO = auditDataDAO;
    }

    @Override
    public void logFailureEvent(String shortDescription, String description) throws ServiceException {
    	// The short text becomes the record's description and the full text becomes the report
    	// body.
    	saveAuditInfoWithReport(AuditData.AuditCategory.FAILURE_EVENT.getName(), shortDescription, description);
    }

	public void saveAuditInfoWithReport(String title, String description, String dataStr) 
			throws ServiceException{
        long currTime = System.currentTimeMillis();
        AuditDataId id = new AuditDataId();
        id.setDate(currTime);
        id.setTitle(title);
        id.setAppName(appName);
        id.setUsername(username);

        AuditData auditData = new AuditData();
        auditData.setId(id);

        auditData.setDescription(TextUtils.quoteSqlString(description));

        // Only the report body is passed through quoteSqlString here, and the description line
        // inside the long text is inserted as given.
        auditData.setDescriptionLong("Hostname:" + hostname + "\n" +
        		description + "\n\n" + TextUtils.quoteSqlString(dataStr));
        	
        saveOrUpdate(auditData);
    }

	@Override
	public AuditData findAuditByDate(String title, long date)  throws ServiceException {
		AuditData auditData;
		try {
			auditData = auditDataDAO.findAuditByDate(title, date);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
		return auditData;
	}
   
}
