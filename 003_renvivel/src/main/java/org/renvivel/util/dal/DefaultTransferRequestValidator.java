/*
 * Validator that accepts a transfer request only when its file id, file name and size are all
 * non-null, and logs an error for each one that is missing.
 */
package org.renvivel.util.dal;

import org.apache.log4j.Logger;

/**
 * Accepts the transfer requests that have a file id, a file name and a size.
 */
public class DefaultTransferRequestValidator implements TransferRequestValidator
{
    /** Logger for this class. */
    static final Logger logger = Logger.getLogger(DefaultTransferRequestValidator.class);

    /**
     * Checks the mandatory fields of the transfer request, logging each one missing.
     *
     * @param tr the transfer request to check
     * @return true if the file id, the file name and the size are all set
     */
    public boolean isValid(final TransferRequest tr)
    {
        // Every check runs even after one fails, so a request missing both file id and size logs
        // two errors and returns false; a null tr throws NullPointerException at the first check.
        // Only null is tested, not the values themselves.
        boolean ret = true;
        if (tr.getFileId() == null) {
            logger.error("DefaultTransferRequestValidator::isValid() - mandatory file id is missing.");
            ret = false;
        }
        if (tr.getFileName() == null) {
            logger.error("DefaultTransferRequestValidator::isValid() - mandatory file name is missing.");
            ret = false;
        }
        if (tr.getSize() == null) {
            logger.error("DefaultTransferRequestValidator::isValid() - mandatory size is missing.");
            ret = false;
        }
        return ret;
    }
}
