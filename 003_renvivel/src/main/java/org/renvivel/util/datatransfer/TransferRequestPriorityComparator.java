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
			// If either side has no TRANSFER.PRIORITY, getPropertyAsInt returns null and this
			// throws; the catch then reports the pair as equal (0).
			retval = leftObj.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY)
					.compareTo(rightObj.getPropertyAsInt(TransferRequest.TRANSFER_PRIORITY));
		}
		catch ( Exception e ) {
			String message = methodLogName 
					+ " - exception caught while comparing transfer requests: " 
					+ e.getMessage();
			logger.error(message);
		}
		// Because failures count as equal, requests with and without a priority are not ordered
		// consistently by a sort.
		return retval;
	}

}
