package org.renvivel.disktransferscheduler;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.misc.StatsProvider;
import org.renvivel.util.stream.Message;

/**
 * Class that contains the request of a transfer request. It is used as a
 * data container between different tasks
 * 
 */
public class DTSMessage extends Message implements StatsProvider {
	/**
	 * Log4j logger for this class.
	 */
	final static Logger logger = Logger.getLogger(DTSMessage.class);

	/**
	 * Class name to be used in trace messages issued by this class.
	 */
	private static final String classLogName = "DTSMessage";

	/**
	 * The {@link TransferRequest} carried by this message
	 */
	protected final TransferRequest transferRequest;

	/**
	 * This is the mount point of the disk associated with this message
	 */
	private String d_diskMountPoint = null;

	/**
	 * A boxed Long so that "not set" can be null; getStartTime unboxes it and throws
	 * NullPointerException if it is read before setStartTime.
	 */
	private Long startTime = null;

	/**
	 * Creates a new DTSMessage associated with a specific file via a
	 * TransferRequest
	 * 
	 * @param tr
	 *            the <code>TransferRequest</code> that, in its details,
	 *            describes the context of the transfer requested
	 */
	public DTSMessage(TransferRequest tr) {
		// The value 6 is passed unchanged to the Message constructor.
		super(MSG_USER);

		final String methodLogName = classLogName + "::" + "DTSMessage()";
		logger.trace(methodLogName);

		if (tr == null) {
			String message = methodLogName
					+ " - tr must not be null.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}

		transferRequest = tr;
	}

	/**
	 * The mount point for this disk
	 * 
	 * @return the disk mount point
	 * @throws DAOException if field is being read before being set
	 */
	public String getDiskMountPoint() throws DAOException {
		// The mount point must be set with setDiskMountPoint before it is read; a null value,
		// including one set explicitly, is reported as a DAOException.
		if (d_diskMountPoint == null) {
			throw new DAOException("d_diskDAO is not initialized");
		}
		return d_diskMountPoint;
	}
	
	/**
	 * Sets the "disk mount point" field in this message
	 * 
	 * @param mountpoint the mountpoint of the current disk
	 */
	public void setDiskMountPoint(String mountpoint) {
		d_diskMountPoint = mountpoint;
	}

	public boolean canProvideStats() {
		return true;
	}
	
	/**
	 * Returns the start time for this message
	 * 
	 * @return the startTime for this message
	 */
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * Sets the start time for this message
	 * @param st	the time to set the message start at
	 */
	public void setStartTime(long st) {
		startTime = st;
	}

	/**
	 * This method returns the size (in bytes)
	 * of the contained files
	 * 
	 * @return The size in bytes of the file
	 */
	public long getSize() {
		return this.transferRequest.getSize();
	}
		
	/**
	 * This method returns the number of 
	 * files in the message
	 * 
	 * @return The num of files in the message
	 */
	public int getNumElements() {
		// Each message carries exactly one TransferRequest, so the element count is always 1 while
		// getSize reports that request's size.
		return 1;
	}
}
