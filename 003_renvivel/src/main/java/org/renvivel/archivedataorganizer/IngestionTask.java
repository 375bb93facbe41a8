package org.renvivel.archivedataorganizer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.NgasFile;
import org.renvivel.util.dal.NgasFileDAO;
import org.renvivel.util.dal.NgasFileDAOSyb;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Pipeline stage that turns each ADO message into an NgasFile row. Each message ends in one of
 * three outcomes: ingested, moved to rejected, or put back on this task's queue to retry.
 */
public class IngestionTask extends ProcessingTask {

    /**
     * The logger
     */
    private static final Logger logger = Logger.getLogger( IngestionTask.class );

    /**
     * The ADO configuration
     */
    private final ADOConfiguration config;

	/**
	 * When ingestion is disabled in the configuration, this task accepts no messages at all.
	 */
	@Override
	protected boolean canProcessMessage(Message message) {
		return this.config.isIngestionEnabled();
	}

    /**
     * Constructor
     * 
     * @param config The ADO configuration
     * @throws NullPointerException In case the given argument is null
     */
    public IngestionTask(ADOConfiguration config) throws NullPointerException {
        // The numeric arguments go to ProcessingTask, whose meaning is defined there.
        super("IngestionTask", 1, 0L);
        if(config==null) {
            throw new NullPointerException("Configuration cannot be null.");
        }
        this.config=config;
    }
    
    /**
     * Process the messages received
     * 
     * @param msgList The list of messages to be processed
     */
    @Override
    protected void process(List<Message> msgList) {
    	String logHead="IngestionTask::process - ";
    	// Messages that must be moved to rejected
    	ArrayList<ADOMessage> toBeRejected = new ArrayList<ADOMessage>();
    	// Messages that must be retried later
    	ArrayList<ADOMessage> toRetry = new ArrayList<ADOMessage>();
    	// Loop over the messages received
    	Iterator<Message> msgIter = msgList.iterator();
    	// Outcomes are only collected here. Rejected and retried messages are removed from msgList
    	// after the loop, so the list is never changed while it is being iterated.
    	while (msgIter.hasNext()) {
    		// Every message reaching this task is assumed to be an ADOMessage; any other type
    		// throws ClassCastException.
    		ADOMessage adoMsg = (ADOMessage)msgIter.next();
    		// Get the filename
    		String filename="";
    		// Any failure reading the filename, including a null TR, rejects the message rather
    		// than retrying it.
    		try {
    			filename = adoMsg.getTR().getFileName();
    		} catch (Exception e) {
    			logger.error(logHead+"Filename missing.");
                toBeRejected.add(adoMsg);
                continue;
    		}
    		logger.debug(logHead+"Received file ["+filename+"] for ingestion.");

    		// Set the ingestion date to the current date:
    		// we do that outside the construction of the NgasFile
    		// instance to be able to retry in case of failure
    		Date now = new Date(new java.util.Date().getTime());
    		// new Date never returns null, so this retry branch is not reached in practice.
    		if (now == null) {
    			logger.error(logHead+"It is not possible to get the current date to ingest file ["+
    					filename+"]. Retrying in "+config.getTimeoutAfterError()+" seconds.");
    			toRetry.add(adoMsg);
    			continue;
    		}

    		// Creation of the object to be used to ingest in the database
            NgasFile ngasFile=null;
    		// Any exception while filling the NgasFile is logged here and left to the validity
    		// check below. A partially built ngasFile can still reach that check.
    		try {
                String compressionMethod = adoMsg.getOCAMetaKeyword("COMPRESSION.METHOD").toString();
                ngasFile=new NgasFile();
                ngasFile.setDiskId(this.config.getNgasFileDiskId());
                ngasFile.setFileName(filename);
                ngasFile.setFileId(adoMsg.getTR().getFileId());
      				ngasFile.setFormat(adoMsg.getOCAMetaKeyword("FORMAT").toString());
      				ngasFile.setFileSize(adoMsg.getTR().getSize());
      				ngasFile.setUncompressedFileSize(adoMsg.getTR().getUncompressedSize());
      				ngasFile.setCompression(this.config.getNgasFileCompression(compressionMethod)); 
      				ngasFile.setIngestionDate(now);
      				ngasFile.setIgnore(this.config.getNgasFileIgnore());
      				ngasFile.setChecksum(adoMsg.getTR().getChecksum().toString());
      				ngasFile.setChecksumPlugin(this.config.getNgasFileChecksumPlugin());
      				ngasFile.setFileVersion(this.config.getNgasFileFileVersion());
      				ngasFile.setFileStatus(this.config.getNgasFileFileStatus());
                    ngasFile.setCreationDate(now);
    		} catch (Exception e) {
    			logger.error(logHead+
    						"Ingestion failed. It is not possible to gather all the necessary information to be ingested "+
    						 "in the database. Reason: "+
    						 e.getMessage());
    		}

    		// Final checks on the object to be ingested
    		if(ngasFile==null || (ngasFile!=null && ngasFile.isValid()==false)) {
                logger.error(logHead+
                		"It was not possible to collect all the necessary information to be ingested "+
                		"in the database. The file ["+filename+"] will be rejected.");
                toBeRejected.add(adoMsg);
                continue;
            }

    		// Ingestion in the table
            ingestIntoDatabase(adoMsg,filename,ngasFile,toBeRejected,toRetry);

    	} // Loop over the messages
    	// Move the rejected messages
    	for (ADOMessage adoMsg: toBeRejected) {
            // A failed move is only logged, and the message is still dropped from msgList, so it
            // is not processed again in this batch.
            try {
                adoMsg.getAdoLink().moveTo(ADOLink.SubDirs.rejected);
            } catch (ADOException adoEx) {
                logger.warn(logHead+ADOUtils.getCannotRejectLog(adoMsg, adoEx.getMessage()));
            }
            msgList.remove(adoMsg);
    	}
    	// Enqueue again the messages to retry after sleeping
    	for (ADOMessage adoMsg: toRetry) {
    		// Each retried message costs one ADOUtils.sleep before re-enqueueing, so N retries
    		// delay this call N times.
    		msgList.remove(adoMsg);
    		ADOUtils.sleep();
    		this.put(adoMsg);
    	}

    } // process(...)

    /**
     * Ingest a file in the database.
     * 
     * @param adoMsg The message of the file to be ingested
     * @param filename The name of the file to be ingested
     * @param ngasFile The NgasFile where to gather the information to be ingested in the database
     * @param toBeRejected The messages to be moved to rejected
     * @param toRetry The messages to be retried later
     */
    private void ingestIntoDatabase(ADOMessage adoMsg, String filename, NgasFile ngasFile, ArrayList<ADOMessage> toBeRejected, ArrayList<ADOMessage> toRetry) {
       	// A new DAO is built for every file, from the current configuration values.
       	String logHead="IngestionTask::ingestIntoDatabase - ";
        // Select the table in the database
        NgasFileDAO ngasFileDAO = new NgasFileDAOSyb(
				config.getNgasDataBaseUrl(),
				config.getNgasDataBaseUserName(),
				config.getNgasDataBaseUserPassword(),
				config.getNgasFileTableName());

        try {
        	// The DAO's return value is true when the row already existed and nothing was saved.
        	boolean alreadyThere = ngasFileDAO.saveIfNotFound(ngasFile);
        	// Duplicates are rejected permanently; retrying would hit the same existing row again.
        	if (alreadyThere) {
        		// The file has not been ingested because it is already in the database
        		logger.error(logHead+"File ["+filename+"] already in the database. This file will be rejected.");
                toBeRejected.add(adoMsg);
        		return;
        	} else {
        		// Ingestion succeeded
        		logger.info(logHead+"File ["+filename+"] successfully ingested in the database.");
        		return;
        	}
        } catch (DAOException e) {
        	// Something wrong happened ingesting: we will retry later
            logger.error(logHead+
            		"Could not ingest file ["+filename+"] in the database. Reason: "+
            		e.getMessage()+
            		". Retrying in "+
            		config.getTimeoutAfterError()+
            		" seconds.");
            // Only DAOException leads to a retry. Any other runtime exception propagates out of
            // process().
            toRetry.add(adoMsg);
            return;
        }
    }
}
