package org.renvivel.archivereplicator;

import java.util.Comparator;

import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.stream.Message;

/**
 * Comparator for {@link TransferRequest} priority values. Takes into account first
 * the priority field and then the creation time. 
 */
public class ARMessagePriorityComparator implements Comparator<Message> {

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(T, T)
     */
    public int compare(Message m1, Message m2) {
    
        // Null arguments are refused; a list sorted with this comparator must not hold null
        // entries.
        if ((m1 == null) || (m2 == null)) {
            throw new IllegalArgumentException("One of the two arguments is missing for comparison");
        }
        
        /** Compare priorities first */
        ARMessage left = (ARMessage)m1;
        // Both messages must be ARMessage, or the cast throws ClassCastException.
        ARMessage right = (ARMessage)m2;
        // getTransferRequest returns a clone, so each comparison copies both requests.
        TransferRequest leftTr = left.getTransferRequest();
        TransferRequest rightTr = right.getTransferRequest();
        int compResult = 0;
        if ((leftTr.getTransferPriority() != null) && (rightTr.getTransferPriority() != null)) {
            // The values are compared explicitly instead of subtracted, so large values of
            // opposite sign cannot overflow. Lower values sort first: priorities 1 and 5 give -1,
            // so the priority-1 message comes first.
            compResult = leftTr.getTransferPriority().intValue() < rightTr.getTransferPriority().intValue() ? -1 : 
                         leftTr.getTransferPriority().intValue() > rightTr.getTransferPriority().intValue() ? 1 : 0;
        }

        /** And compare creation time in case of priority equality */
        if ((compResult == 0) && (leftTr.getCreationTime() != null) && (rightTr.getCreationTime() != null)) {
                // This tie-break only runs if priorities were equal or one was missing; older
                // requests sort first. If a creation time is missing too, the pair compares as
                // equal.
                compResult = leftTr.getCreationTime().longValue() < rightTr.getCreationTime().longValue() ? -1 : 
                    leftTr.getCreationTime().longValue() > rightTr.getCreationTime().longValue() ? 1 : 0;
        }
        return(compResult);
    }

}
