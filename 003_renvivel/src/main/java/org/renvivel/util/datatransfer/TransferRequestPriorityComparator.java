package org.renvivel.util.datatransfer;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * Compares two TransferRequest objects based on their
 * TRANSFER.PRIORITY property.
 */
public class TransferRequestPriorityComparator implements Comparator<TransferRequest> {

	static final String classLogName = "TransferRequestPriorityComparator";
	static final Logger logger = Logger.getLogger(TransferRequestPriorityComparator.class);
	
	@Override
	public int compare(TransferRequest leftObj, TransferRequest rightObj) {
		String methodLogName = classLogName + "::compare()";
		int retval = 0;
		try {
			// If either side has no TRANSFER.PRIORITY, getPropertyAsInt returns null; such
			// requests are ordered after those that have a priority.
			boolean leftMissing = leftObj.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY) == null;
			boolean rightMissing = rightObj.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY) == null;
			if ( leftMissing || rightMissing ) {
				retval = (leftMissing ? 1 : 0) - (rightMissing ? 1 : 0);
			}
			else {
				retval = leftObj.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY)
						.compareTo(rightObj.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY));
			}
		}
		catch ( Exception e ) {
			String message = methodLogName 
					+ " - exception caught while comparing transfer requests: " 
					+ e.getMessage();
			logger.error(message);
		}
		// Other failures count as equal.
		return retval;
	}

}
