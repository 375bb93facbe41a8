package org.renvivel.networktransferscheduler;

import java.util.Comparator;

import org.renvivel.util.stream.Message;

/**
 * This is a simple priority comparator, which compares based on the 
 * "priority" attribute of an {@link NTSMessage}. The priority attribute 
 * is of the builtin primitive type int, and cannot be null, hence no checking 
 * for nulls is required.
 */

public class NTSMessagePriorityComparator implements Comparator<Message> {
    
    /**
     * This method implements the method defined by the 
     * {@link java.util.Comparator} interface. It returns <code>0</code> if both the
     * arguments are equal, <code>1</code> if its first argument is the largest, 
     * <code>-1</code> if its second argument is the largest.
     */
    @Override
    public int compare(Message msg1, Message msg2) {
        // Both casts assume every message handled here is an NTSMessage; any other Message subtype
        // throws ClassCastException rather than comparing.
        NTSMessage ntsMsg1 = (NTSMessage) msg1;
        NTSMessage ntsMsg2 = (NTSMessage) msg2;
        
        // Explicit three-way test instead of subtracting priorities, so extreme int values cannot
        // overflow and flip the sign; lower priority values order first.
        int comparisonResult = (ntsMsg1.priority < ntsMsg2.priority ? -1
                        : (ntsMsg1.priority > ntsMsg2.priority ? 1: 0)
        );
        
        return comparisonResult;
    }
}
