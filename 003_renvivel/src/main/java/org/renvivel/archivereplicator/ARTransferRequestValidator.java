/*
 * Checks that a transfer request carries the fields the archive replicator needs: file id, file
 * name and size always, plus user and destination directory when the category is "too" in any
 * letter case. A null request throws IllegalArgumentException; otherwise each missing field is
 * logged, and the result is false if any one is absent.
 */
package org.renvivel.archivereplicator;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DefaultTransferRequestValidator;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestValidator;

/**  
 * Default impementation of {@link TransferRequestValidator} for the Archive
 * Replicator service.
 */
public class ARTransferRequestValidator implements TransferRequestValidator {
    
    /** Logger */
    static Logger logger = Logger.getLogger(DefaultTransferRequestValidator.class);

    /** Constructor */
    public ARTransferRequestValidator() {

    }
    
    /* (non-Javadoc)
     * @see org.renvivel.util.dal.TransferRequestValidator#isValid(org.renvivel.util.dal.TransferRequest)
     */
    public boolean isValid(TransferRequest tr) {
        
        // Starts true and is only ever lowered, so the checks go on past the first gap: a request
        // lacking both name and size logs two errors and returns false.
        boolean ret = true;
        
        if (tr == null) {
            final String message = "ARTransferRequestValidator::isValid() -  No transfer request available";
            logger.error(message);
        
            throw new IllegalArgumentException(message);
        }
        
        /** Check essential fields of ArchiveReplicator file transfer request
         * plus some optional ones */
        if (tr.getFileId() == null) {
            logger.error("File Id not available");
            ret = false;
        }
        if (tr.getFileName() == null) {
            logger.error("File name not available");
            ret = false;
        }
        if (tr.getSize() == null) {
            logger.error("File size not available");
            ret = false;
        }
        String trCatg =  tr.getTransferCatg();
        // A null or other category skips these two checks; "TOO" and "Too" match as well.
        if ((trCatg != null) && (trCatg.compareToIgnoreCase("too") == 0)) {
            if (tr.getUser() == null) {
                logger.error("Too File user account not available");
                ret = false;
            }
            if (tr.getDestDir() == null) {
                logger.error("Too File destination directory not available");
                ret = false;
            }
        }

        return(ret);
    }

}
