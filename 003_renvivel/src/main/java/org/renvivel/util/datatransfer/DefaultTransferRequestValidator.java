/*
 * Accepts a transfer request only when it contains all three mandatory keys FILEID, FILENAME and
 * SIZE. Each absent key is logged as an error.
 */
package org.renvivel.util.datatransfer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class DefaultTransferRequestValidator implements TransferRequestValidator {
	
	// List of manadatory keywords 
	private static final String[] mandatoryKeywords = {"FILEID", "FILENAME", "SIZE"};
	// logger
    static Logger logger = Logger.getLogger(DefaultTransferRequestValidator.class);

    /**
     * Check the data given in the parameters and returns true if the transfer request contains
     * all the manadatory keywords. False otherwise.
     *
     * @param tr The TransferRequest to be validated
     *
     * @return true if all mandatory keywords are present, false otherwise
     */
	public boolean isValid (TransferRequest tr) {
		boolean ret = true;
		// The loop does not stop at the first gap, so every missing keyword is logged. The sample
		// in main, which sets only FILENAME, logs FILEID and SIZE and gets false.
		for (int i=0; i < mandatoryKeywords.length; i++) {
		    String keyword = mandatoryKeywords[i];
		    if (!tr.containsKey(keyword)) {
		        ret = false;
		        String message = "DefaultTransferRequestValidator::isValid() -  Mandatory keyword " + keyword + " is missing.";
		        logger.error(message);
		    }
		}
		return ret;
	}
	
	public static void main (String[] args) throws TransferRequestException {
	    BasicConfigurator.configure();
	    TransferRequest tr = new TransferRequest();
	    tr.setProperty("FILENAME", "pippo");
	    DefaultTransferRequestValidator trv = new DefaultTransferRequestValidator();
	    if (!trv.isValid(tr)) {
	        logger.error("TransferRequest is not valid");
	    } else {
	        logger.info("TransferRequest is valid.");
	    }
	}
}
