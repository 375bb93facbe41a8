package org.renvivel.rbscheduler;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;

/**
 * Carries one job of a reduction block, always with message type REDUCTION_BLOCK_JOB. There are
 * two forms. Setup, opening, closing and cleanup jobs use the five-argument constructor and have
 * no index. Main jobs use the indexed constructor and are numbered from 1 to maxIndex. Only
 * jobState can change after construction.
 */
public class JobMessage extends Message {

	/** The <code>Logger</code> for the JobMessage class. */
	final static Logger logger = Logger.getLogger(JobMessage.class);

	/** Name used in log messages. */
	private final static String classLogName = "JobMessage";

	// Constants
	// =========

	/** JobMessage type. */
	final static int REDUCTION_BLOCK_JOB = 7;
	/** The index of the next definable message type. */
	final static int MSG_NEXT_TYPE = 8;

	// Members
	// =======

	/** The name of the reduction block stored in this JobMessage. */
	private final String rbName;

	/* RBS setup job, reduction block opening and closing jobs, reduction
	 * block main job, or RBS cleanup job. */
	/** RBS setup job. */
	static final int RBS_SETUP_JOB = 0;
	/** Reduction block opening job. */
	static final int RB_OPENING_JOB = 1;
	/** Reduction block main job. */
	static final int RB_MAIN_JOB = 2;
	/** Reduction block closing job. */
	static final int RB_CLOSING_JOB = 3;
	/** RBS cleanup job. */
	static final int RBS_CLEANUP_JOB = 4;
	/** The number of stages executed by a reduction block. */
	static final int JOB_STAGES = 5;

	/** The job stage represented by this JobMessage. */
	private final int jobStage;

	/** The index within the JobMessage sequence of this JobMessage. */
	private final int jobIndex;

	/** Zero padded string representation of the job index within the
	 * JobMessage sequence of this JobMessage. */
	private final String jobIndexString;

	/** The index of the final JobMessage in the message sequence. */
	private final int maxIndex;

	/** Pending job, cancelled job, successful job, or failed job. */
	/** Pending job. */
	static final int JOB_PENDING = 0;
	/** Cancelled job. */
	static final int JOB_CANCELLED = 1;
	/** Successful job. */
	static final int JOB_SUCCESSFUL = 2;
	/** Failed job. */
	static final int JOB_FAILED = 3;

	/** The state of this JobMessage. */
	private int jobState;

	/** The path to the directory in which the command should be run. */
	private final File workingDirectory;

	/** The command to be executed. */
	private final String commandLine;

	/** The command timeout period in seconds. A timeout period of 0 means that
	 * the command is allowed to execute indefinitely. */
	private final long timeout;

	/** Constructs a new JobMessage containing the supplied information.
	 * 
	 * @param rbName
	 * @param jobStage
	 * @param workingDirectory
	 * @param commandLine
	 * @param timeout
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 */
	JobMessage(String rbName, int jobStage, File workingDirectory,
			String commandLine, long timeout)
					throws IllegalArgumentException, NullPointerException {
		// Pass message type
		super(REDUCTION_BLOCK_JOB);

		logger.trace(JobMessage.classLogName
				+ "::JobMessage(String, int, File, String, long)");

		// Null arguments are reported as NullPointerException before any range check runs. A null
		// rbName with a bad stage therefore gives NPE, not IllegalArgumentException.
		if (rbName == null || workingDirectory == null || commandLine == null) {
			String s = JobMessage.classLogName
					+ "::JobMessage(String, int, File, String, long) - rbName ["
					+ rbName + "], workingDirectory [" + workingDirectory
					+ "] and commandLine [" + commandLine + "] must not be null.";
			logger.fatal(s);
			throw new NullPointerException(s);
		}

		// This range test relies on the stage codes running from RBS_SETUP_JOB (0) to
		// RBS_CLEANUP_JOB (4) with no gaps. A new stage must keep them contiguous or this check
		// must change.
		if (jobStage < JobMessage.RBS_SETUP_JOB ||
				jobStage > JobMessage.RBS_CLEANUP_JOB) {
			String s = JobMessage.classLogName
					+ "::JobMessage(String, int, File, String, long) - jobStage ["
					+ JobMessage.getJobStageString(jobStage) + "] not recognised.";
			logger.fatal(s);
			throw new IllegalArgumentException(s);
		}

		// Main jobs must be built with the indexed constructor so that jobIndex, jobIndexString
		// and maxIndex are set. This constructor would leave them as 0, null and 0.
		if (jobStage == JobMessage.RB_MAIN_JOB) {
			String s = JobMessage.classLogName
					+ "::JobMessage(String, int, File, String, long) - jobStage "
					+ "must not be [" + JobMessage.getJobStageString(RB_MAIN_JOB)
					+ "].";
			logger.fatal(s);
			throw new IllegalArgumentException(s);
		}

		// A timeout of 0 is allowed and means no limit; only negative values are rejected.
		if (timeout < 0) {
			String s = JobMessage.classLogName
					+ "::JobMessage(String, int, File, String, long) - timeout ["
					+ timeout + "] must not be negative.";
			logger.fatal(s);
			throw new IllegalArgumentException(s);
		}

		this.jobStage = jobStage;
		this.rbName = rbName;
		this.workingDirectory = workingDirectory;
		this.commandLine = commandLine;
		this.timeout = timeout;

		// Job indices only apply to main jobs
		this.jobIndex = 0;
		// The index fields stay as placeholders here. The index getters throw
		// IllegalStateException for non-main stages, so these values are never returned.
		this.jobIndexString = null;
		this.maxIndex = 0;

		// Initialise job state to pending
		this.jobState = JobMessage.JOB_PENDING;
	}

	JobMessage(String rbName, File workingDirectory, String commandLine,
			long timeout, int jobIndex, int maxIndex)
					throws IllegalArgumentException, NullPointerException {
		// Pass message type
		super(REDUCTION_BLOCK_JOB);

		logger.trace(JobMessage.classLogName
				+ "::JobMessage(String, File, String, long, int)");

		if (rbName == null || workingDirectory == null || commandLine == null) {
			String s = JobMessage.classLogName
					+ "::JobMessage(String, File, String, long, int) - rbName ["
					+ rbName + "], workingDirectory [" + workingDirectory
					+ "] and commandLine [" + commandLine + "] must not be null.";
			logger.fatal(s);
			throw new NullPointerException(s);
		}

		if (timeout < 0) {
			String s = JobMessage.classLogName
					+ "::JobMessage(String, File, String, long, int) - timeout ["
					+ timeout + "] must not be negative.";
			logger.fatal(s);
			throw new IllegalArgumentException(s);
		}

		// Indices are 1-based, and 0 is rejected for both jobIndex and maxIndex, so a main job
		// sequence always has at least one job.
		if (jobIndex < 1 || maxIndex < 1) {
			String s = JobMessage.classLogName
					+ "::JobMessage(String, File, String, long, int) - jobIndex ["
					+ jobIndex + "] and maxIndex ["
					+ maxIndex + "] must be at least one.";
			logger.fatal(s);
			throw new IllegalArgumentException(s);
		}

		// Together with the previous check, this enforces 1 <= jobIndex <= maxIndex.
		if (jobIndex > maxIndex) {
			String s = JobMessage.classLogName
					+ "::JobMessage(String, File, String, long, int) - jobIndex ["
					+ jobIndex + "] must not be greater than maxIndex ["
					+ maxIndex + "].";
			logger.fatal(s);
			throw new IllegalArgumentException(s);
		}

		this.jobStage = RB_MAIN_JOB;
		this.rbName = rbName;
		this.workingDirectory = workingDirectory;
		this.commandLine = commandLine;
		this.timeout = timeout;
		this.jobIndex = jobIndex;
		// The pad width is the number of digits in maxIndex. For example, maxIndex 120 and
		// jobIndex 7 give "%03d", which yields "007". All indices in one sequence then have the
		// same width.
		this.jobIndexString = String
				.format("%0" + String.valueOf(maxIndex).length() + "d", jobIndex);
		this.maxIndex = maxIndex;

		// Initialise job state to pending
		this.jobState = JobMessage.JOB_PENDING;
	}

	@Override
	public String getMessageTypeString() {
		logger.trace(JobMessage.classLogName
				+ "::getMessageTypeString()");

		// Retrieve message type from base class
		int messageType = this.getMessageType();
		// Types below 6 are named by the base class. From 6 on, only REDUCTION_BLOCK_JOB gets a
		// name here, and any other value shows as "UNKNOWN (n)".
		if (messageType < 6) return super.getMessageTypeString();

		// Handle message types defined in derived classes
		String messageTypeString;
		switch (messageType) {
		case REDUCTION_BLOCK_JOB:
			messageTypeString = "REDUCTION BLOCK JOB";
			break;

		default:
			messageTypeString = "UNKNOWN (" + messageType + ")";
		}

		return messageTypeString;
	}

	/**
	 * Always returns true, whatever the stage or state.
	 */
	public boolean permitsFastForwarding() {
		logger.trace(JobMessage.classLogName
				+ "::permitsFastForwarding()");

		// All JobMessage types, including unknowns, permit fast forwarding
		logger.debug(JobMessage.classLogName
				+ "::permitsFastForwarding() - message permits fast forwarding.");
		return true;
	}

	String getMessageIDString() {
		logger.trace(JobMessage.classLogName
				+ "::getMessageIDString()");

		String messageIDString;

		// Handle message types defined in derived classes
		switch (this.getMessageType()) {
		case JobMessage.REDUCTION_BLOCK_JOB:
			messageIDString = "reduction block [" + this.rbName + "] job ["
					+ this.getJobStageString() + "]";
			// Only main jobs append their position, e.g. "[007/120]" for job 7 of 120. This uses
			// the padded index string.
			if (this.jobStage == JobMessage.RB_MAIN_JOB)
				messageIDString += "[" + this.jobIndexString + "/" + this.maxIndex + "]";
			break;

		default:
			messageIDString = "UNKNOWN (" + this.getMessageTypeString() + ")";
		}

		return messageIDString;
	}

	/** Get the job stage represented by this JobMessage. */
	int getJobStage() {
		logger.trace(JobMessage.classLogName
				+ "::getJobStage()");

		return this.jobStage;
	}

	/** Get the job stage of the JobMessage as a <code>String</code>. */
	String getJobStageString() {
		logger.trace(JobMessage.classLogName
				+ "::getJobStageString()");

		return JobMessage.getJobStageString(this.jobStage);
	}

	/** Get the state of the specified job stage as a <code>String</code>. */
	static String getJobStageString(int jobStage) {
		logger.trace(JobMessage.classLogName
				+ "::getJobStageString(int)");

		String jobStageString;
		switch (jobStage) {
		case JobMessage.RBS_SETUP_JOB:
			jobStageString = "RBS_SETUP_JOB";
			break;

		case JobMessage.RB_OPENING_JOB:
			jobStageString = "RB_OPENING_JOB";
			break;

		case JobMessage.RB_MAIN_JOB:
			jobStageString = "RB_MAIN_JOB";
			break;

		case JobMessage.RB_CLOSING_JOB:
			jobStageString = "RB_CLOSING_JOB";
			break;

		case JobMessage.RBS_CLEANUP_JOB:
			jobStageString = "RBS_CLEANUP_JOB";
			break;

		default:
			jobStageString = "UNKNOWN (" + jobStage + ")";
		}

		return jobStageString;
	}

	/** Get the index of the JobMessage within the sequence of main job stage
	 * messages. */
	int getJobIndex() throws IllegalStateException {
		logger.trace(JobMessage.classLogName
				+ "::getJobIndex()");

		// Index data exists only for RB_MAIN_JOB. Asking any other stage is treated as a
		// programming error and throws.
		if (this.jobStage != JobMessage.RB_MAIN_JOB) {
			String message = JobMessage.classLogName
					+ "::getJobIndex() - jobs of type ["
					+ JobMessage.getJobStageString(this.jobStage)
					+ "] do not have job indices.";
			JobMessage.logger.fatal(message);
			throw new IllegalStateException(message);
		}

		return this.jobIndex;
	}

	/** Zero-padded string representation of the index of the JobMessage within
	 * the sequence of main job stage messages. */
	String getJobIndexString() throws IllegalStateException {
		logger.trace(JobMessage.classLogName
				+ "::getJobIndexString()");

		if (this.jobStage != JobMessage.RB_MAIN_JOB) {
			String message = JobMessage.classLogName
					+ "::getJobIndexString() - jobs of type ["
					+ JobMessage.getJobStageString(this.jobStage)
					+ "] do not have job indices.";
			JobMessage.logger.fatal(message);
			throw new IllegalStateException(message);
		}

		return this.jobIndexString;
	}

	/** Get the index of the final JobMessage in the message sequence. */
	int getMaxIndex() throws IllegalStateException {
		logger.trace(JobMessage.classLogName
				+ "::getMaxIndex()");

		if (this.jobStage != JobMessage.RB_MAIN_JOB) {
			String message = JobMessage.classLogName
					+ "::getMaxIndex() - jobs of type ["
					+ JobMessage.getJobStageString(this.jobStage)
					+ "] do not have job indices.";
			JobMessage.logger.fatal(message);
			throw new IllegalStateException(message);
		}

		return this.maxIndex;
	}

	/** Get the job state of this JobMessage. */
	int getJobState() {
		logger.trace(JobMessage.classLogName
				+ "::getJobState()");

		return this.jobState;
	}

	/** Set the job state. */
	void setJobState(int jobState) throws IllegalArgumentException {
		logger.trace(JobMessage.classLogName
				+ "::setJobState()");

		// Accepts only the contiguous codes JOB_PENDING (0) to JOB_FAILED (3). Any transition
		// between them is allowed, including back to pending.
		if (jobState < JobMessage.JOB_PENDING || jobState > JobMessage.JOB_FAILED) {
			String message = JobMessage.classLogName
					+ "::setJobState() - jobState ["
					+ JobMessage.getJobStateString(jobState) + "] not recognised.";
			JobMessage.logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		this.jobState = jobState;
	}

	/** Get the job state of this JobMessage as a <code>String</code>. */
	String getJobStateString() {
		logger.trace(JobMessage.classLogName
				+ "::getJobStateString()");

		return JobMessage.getJobStateString(this.jobState);
	}

	/** Get the state of the specified job as a <code>String</code>. */
	static String getJobStateString(int jobState) {
		logger.trace(JobMessage.classLogName
				+ "::getJobStateString(int)");

		String jobStateString;
		switch (jobState) {
		case JobMessage.JOB_PENDING:
			jobStateString = "JOB_PENDING";
			break;

		case JobMessage.JOB_CANCELLED:
			jobStateString = "JOB_CANCELLED";
			break;

		case JobMessage.JOB_SUCCESSFUL:
			jobStateString = "JOB_SUCCESSFUL";
			break;

		case JobMessage.JOB_FAILED:
			jobStateString = "JOB_FAILED";
			break;

		default:
			jobStateString = "UNKNOWN (" + jobState + ")";
		}

		return jobStateString;
	}

	/** Get the name of the reduction block to which this JobMessage 
	 * refers. */
	String getRBName() {
		logger.trace(JobMessage.classLogName
				+ "::getRBName()");

		return this.rbName;
	}

	/** Get the working directory of this JobMessage. */
	File getWorkingDirectory() {
		logger.trace(JobMessage.classLogName
				+ "::getWorkingDirectory()");

		return this.workingDirectory;
	}

	/** Get the command line of this JobMessage. */
	String getCommandLine() {
		logger.trace(JobMessage.classLogName
				+ "::getCommandLine()");

		return this.commandLine;
	}

	/** Get the timeout of this JobMessage in seconds. An timeout period of 0
	 * seconds means that the command runs indefinitely. */
	long getTimeout() {
		logger.trace(JobMessage.classLogName
				+ "::getTimeout()");

		return this.timeout;
	}
}
