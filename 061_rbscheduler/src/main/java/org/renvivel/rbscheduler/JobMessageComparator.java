package org.renvivel.rbscheduler;

import java.util.Comparator;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;

/**
 * Orders Message objects that must all be JobMessage instances. Any other Message makes compare
 * throw ClassCastException. The single instance is stateless, so sharing it is harmless.
 */
class JobMessageComparator implements Comparator<Message> {

	/** The <code>Logger</code> for the JobMessageComparator class. */
	static final Logger logger = Logger.getLogger(JobMessageComparator.class);

	/** Name used in log messages. */
	private final static String classLogName = "JobMessageComparator";

	// Constants and Members
	// =====================

	/** The singleton instance of the JobMessageComparator class. */
	private final static JobMessageComparator instance =
			new JobMessageComparator();

	/** The constructor is private, in keeping with the singleton design
	 * pattern. */
	private JobMessageComparator() {
		logger.trace(JobMessageComparator.classLogName
				+ "::JobMessageComparator()");
	}

	/** Get the singleton instance of the JobMessageComparator. */
	static JobMessageComparator getInstance() {
		logger.trace(JobMessageComparator.classLogName
				+ "::getInstance()");

		return JobMessageComparator.instance;
	}

	/**
	 * Sorts in descending stage order. For A = setup (0) and B = cleanup (4), the result is 4 - 0
	 * = 4, so cleanup sorts first. Subtraction cannot overflow because stage codes lie between 0
	 * and 4.
	 */
	@Override
	public int compare(Message messageA, Message messageB) {
		logger.trace(JobMessageComparator.classLogName
				+ "::compare()");

		// The most advanced messages, i.e., those with the highest job stage
		// codes, should be processed first, so this is a reverse comparison.
		return ((JobMessage)messageB).getJobStage()
				- ((JobMessage)messageA).getJobStage();
	}

}
