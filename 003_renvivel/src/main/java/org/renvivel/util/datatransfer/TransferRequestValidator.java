package org.renvivel.util.datatransfer;

/**
 * Decides whether a transfer request holds what its handling needs.
 */
public interface TransferRequestValidator
{
    /**
     * @param transferRequest the transfer request to check
     * @return true if the transfer request is valid
     */
    boolean isValid(TransferRequest transferRequest);
}
