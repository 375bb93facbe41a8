/*
 * Two-key comparator: creation time decides only when the transfer priorities compare equal or one
 * of them is missing.
 */
package org.renvivel.util.dal;

import java.util.Comparator;

/**
 * Orders transfer requests by priority (lower value first), then by
 * creation time (older first). A missing value does not take part.
 */
public class TransferRequestComparator implements Comparator<TransferRequest>
{
    public int compare(final TransferRequest left, final TransferRequest right)
    {
        int result = 0;
        // A null priority on either side skips this step. For example, priorities 2 and null, with
        // both creation times set, are ordered by creation time alone.
        if (left.getTransferPriority() != null && right.getTransferPriority() != null) {
            result = left.getTransferPriority().compareTo(right.getTransferPriority());
        }
        if (result == 0 && left.getCreationTime() != null && right.getCreationTime() != null) {
            result = left.getCreationTime().compareTo(right.getCreationTime());
        }
        return result;
    }
}
