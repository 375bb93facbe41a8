package org.renvivel.rbscheduler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.misc.SystemCommand;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Handles finished reduction blocks arriving in RBSMessages of type 6. For each one it links the
 * RB file into the OLAS directory. It then optionally deletes the RB working directory, depending
 * on the outcome and the instrument settings.
 */
public class RBCleanupTask extends ProcessingTask {

	/** The <code>Logger</code> for the RBCleanupTask class. */
	final static Logger logger = Logger.getLogger(RBCleanupTask.class);

	/** Name used in log messages. */
	private final static String classLogName = "RBCleanupTask";

	/** The RBS configuration. */
	private final RBSConfiguration configuration;

	/** The root RB working directory. */
	private final String rbRootWorkingDirectory;

	/** The OLAS directory in which RB file links are created. */
	private final String olasDirectory;

	/** The command used to create a symbolic link. */
	private final List<CommandToken> linkCommand;

	/** The command timeout in seconds for create a symbolic link. */
	private final long linkTimeout;

	/** The command used to recursively delete a directory. */
	private final List<CommandToken> recursiveDeletionCommand;

	/** The command timeout in seconds for recursively deleting a directory. */
	private final long recursiveDeletionTimeout;

	/** The system process wrapper command. */
	private final String processWrapperCommand;

	/**
	 * One SystemCommand is reused for every execution. executeCommand resets its command line,
	 * directory and timeout each time, so calls must not overlap.
	 */
	private final SystemCommand command = new SystemCommand(null, "", 0L, "RBCleanupTask");

	/** Create an RBCleanupTask using the supplied <code>RBSConfiguration</code>.
	 * @param configuration
	 */
	RBCleanupTask(RBSConfiguration configuration) {
		// Pass the processing task name and the task settings.
		super("RBCleanupTask", 1, 0L);

		logger.trace(RBCleanupTask.classLogName + "::RBCleanupTask()");

		if (configuration == null) {
			logger.fatal(RBCleanupTask.classLogName
					+ "::RBCleanupTask() - configuration must not be null.");
			throw new NullPointerException(RBCleanupTask.classLogName
					+ "::RBCleanupTask() - configuration must not be null.");
		}
		this.configuration = configuration;

		this.rbRootWorkingDirectory =
				configuration.getString("rbs.rb.root.working.directory");

		this.olasDirectory = 
				configuration.getString("rbs.olas.directory");

		this.linkCommand = configuration.getLinkCommand();
		// Timeouts are read as Integer values and widened to long seconds.
		this.linkTimeout =
				configuration.getInteger("rbs.link.command.timeout").intValue();

		this.recursiveDeletionCommand =
				configuration.getRecursiveDeletionCommand();
		this.recursiveDeletionTimeout =
				configuration.getInteger("rbs.recursive.deletion.command.timeout").
				intValue();

		boolean useProcessWrapperCommand =
				configuration.getBoolean("rbs.use.process.wrapper.command");
		if (useProcessWrapperCommand) {
			// The trailing space separates the wrapper from the command that follows. When no
			// wrapper is used, the prefix is empty and the line starts with the command itself.
			processWrapperCommand =
					configuration.getString("rbs.process.wrapper.command") + " ";
		} else {
			processWrapperCommand = "";
		}
	}

	protected boolean canProcessMessage(Message message) {
		logger.trace(RBCleanupTask.classLogName
				+ "::canProcessMessage()");

		boolean canProcess = true;

		// Only type 6 RBSMessages whose RB is in state 4 (success) or state 2 or 3 (failure) are
		// accepted. process() depends on this filtering.
		if (   (message instanceof RBSMessage)
				&& (message.getMessageType() == RBSMessage.REDUCTION_BLOCK) ) {
			RBSMessage rbsMessage = (RBSMessage)message;
			int rbState = rbsMessage.getRBState();

			// State 4 marks a successful RB; states 2 and 3 mark a failed one
			canProcess = (rbState == 4)
					|| (rbState == 2)
					|| (rbState == 3);

			logger.debug(RBCleanupTask.classLogName
					+ "::canProcessMessage()"
					+ (canProcess ? " - can" : " - cannot")
					+ " process message ["
					+ ((RBSMessage)message).getMessageIDString() + "].");
		} else {
			canProcess = false;
			logger.debug(RBCleanupTask.classLogName
					+ "::canProcessMessage() - cannot process message ["
					+ message.getMessageTypeString() + "].");
		}

		return canProcess;
	}

	protected void process(List<Message> messageSequence) {
		logger.trace(RBCleanupTask.classLogName
				+ "::process()");

		RBSInstrumentConfiguration instrumentConfiguration = null;

		// This unchecked cast is valid only because canProcessMessage admits nothing but
		// RBSMessages.
		for (RBSMessage rbMessage : (List<RBSMessage>)(List<?>)messageSequence) {
			ReductionBlock reductionBlock = rbMessage.getReductionBlock();

			// An unpopulated RB gets neither a link nor cleanup. Such an RB is tolerated only in
			// failed states; any other state is treated as an internal error.
			if (!reductionBlock.isPopulated()) {
				// Only failed RBs may be unpopulated.
				if (   (reductionBlock.getRBState() == 2)
						|| (reductionBlock.getRBState() == 3) ) {
					logger.debug(RBCleanupTask.classLogName
							+ "::process() - "
							+ rbMessage.getMessageIDString()
							+ " is not populated; no cleanup is possible.");
				} else {
					String message = RBCleanupTask.classLogName
							+ "::process() - "
							+ rbMessage.getMessageIDString()
							+ " is not populated and has invalid state ["
							+ reductionBlock.getRBStateString() + "].";
					logger.fatal(message);
					throw new AssertionError(message);
				}
				continue;
			}

			// The configuration is looked up per RB, because each block may belong to a different
			// instrument.
			instrumentConfiguration =
					configuration.getInstrumentConfiguration(reductionBlock.getInstrument());

			// Create a symbolic link in the OLAS directory to the RB file
			if (linkRBForOLAS(reductionBlock)) {
				logger.info(RBCleanupTask.classLogName
						+ "::process() - created OLAS link for "
						+ rbMessage.getMessageIDString() + ".");
			} else {
				logger.error(RBCleanupTask.classLogName
						+ "::process() - unable to create OLAS link for "
						+ rbMessage.getMessageIDString() + ".");
				// A failed link marks the RB as failed (3) before the cleanup decision below. A
				// block that had succeeded then follows the on-failure deletion setting.
				reductionBlock.setRBState(3);
				logger.error(RBCleanupTask.classLogName
						+ "::process() - "
						+ rbMessage.getMessageIDString() + " has failed.");
			}

			//  Check if RB cleanup is requested
			boolean cleanupRequested;
			switch (reductionBlock.getRBState()) {
			case 2:
			case 3:
				cleanupRequested =
				instrumentConfiguration.getBoolean("rbs.instrument.delete.temporary.files.on.rb.failure");
				break;

			case 4:
				cleanupRequested =
				instrumentConfiguration.getBoolean("rbs.instrument.delete.temporary.files.on.rb.success");
				break;

			// Reachable only if the RB state is outside 2 to 4, which the message filter and the
			// assignment above should not produce.
			default:
				String message = RBCleanupTask.classLogName
				+ "::process() - message received containing "
				+ rbMessage.getMessageIDString()
				+ ", which is in unknown state ["
				+ reductionBlock.getRBStateString() + "].";
				logger.fatal(message);
				throw new AssertionError(message);
			}

			//  If requested, delete the RB working directory subtree
			if (cleanupRequested) {
				// A failed deletion is only logged; the RB state is left unchanged.
				if (cleanUpRBWorkingDir(reductionBlock)) {
					logger.info(RBCleanupTask.classLogName
							+ "::process() - working directory cleaned up for "
							+ rbMessage.getMessageIDString() + ".");
				} else {
					logger.error(RBCleanupTask.classLogName
							+ "::process() - unable to clean up working directory for "
							+ rbMessage.getMessageIDString() + ".");
				}
			}
		}
	}

	/** Creates a symbolic link to a reduction block.
	 * @param reductionBlock
	 * @return <code>true</code> if the link is created successfully;
	 * <code>false</code> otherwise.
	 */
	private boolean linkRBForOLAS(ReductionBlock reductionBlock) {
		logger.trace(RBCleanupTask.classLogName
				+ "::linkRBForOLAS()");

		// Recover RB file path and symbolic link path
		File rbFile = reductionBlock.getRBFile();
		// The link takes the RB file's own name inside the OLAS directory.
		File linkFile = new File(this.olasDirectory, rbFile.getName());

		// Recover working directory of RB
		File workingDirectory = reductionBlock.getWorkingDirectory();

		// Assemble command properties
		String[] propertyValues = new String[13];

		// Assemble command line
		propertyValues[1] =
				rbFile.toString() + " " + linkFile;
		// Only property slot 1 is filled, with the RB file and the link path separated by a space.
		// The other slots stay null.
		String commandLine = this.processWrapperCommand
				+ CommandToken.getCommandLineString(this.linkCommand, propertyValues);

		// Link RB
		if (executeCommand(commandLine, workingDirectory, this.linkTimeout)) {
			logger.info(RBCleanupTask.classLogName
					+ "::linkRBForOLAS() - reduction block ["
					+ reductionBlock.getRBName()
					+ "]: created symbolic link [" + linkFile
					+ "] pointing to RB file [" + rbFile + "].");
			return true;
		} else {
			logger.error(RBCleanupTask.classLogName
					+ "::linkRBForOLAS() - reduction block ["
					+ reductionBlock.getRBName()
					+ "]: unable to create symbolic link [" + linkFile
					+ "] pointing to RB file [" + rbFile + "].");
			return false;
		}
	}

	/** Cleans up the working directory of a reduction block.
	 * @param reductionBlock
	 * @return <code>true</code> if the working directory is cleaned up
	 * successfully; <code>false</code> otherwise.
	 */
	private boolean cleanUpRBWorkingDir(ReductionBlock reductionBlock) {
		logger.trace(RBCleanupTask.classLogName
				+ "::cleanUpRBWorkingDir()");

		File workingDirectory = reductionBlock.getWorkingDirectory();

		// Assemble RB working directory parameters
		String[] propertyValues = new String[13];

		// Assemble command line
		propertyValues[2] =
				workingDirectory.toString();
		// The deletion command runs with the directory it deletes as its working directory.
		String commandLine = this.processWrapperCommand
				+ CommandToken.getCommandLineString(this.recursiveDeletionCommand,
						propertyValues);

		// Clean up RB working directory
		if (executeCommand(commandLine, workingDirectory,
				this.recursiveDeletionTimeout)) {
			logger.info(RBCleanupTask.classLogName
					+ "::cleanUpRBWorkingDir() - reduction block ["
					+ reductionBlock.getRBName()
					+ "]: recursively deleted RB working directory ["
					+ workingDirectory + "].");
			return true;
		} else {
			logger.error(RBCleanupTask.classLogName
					+ "::cleanUpRBWorkingDir() - reduction block ["
					+ reductionBlock.getRBName()
					+ "]: unable to recursively delete RB working directory ["
					+ workingDirectory + "].");
			return false;
		}
	}

	/** Spawn a process to execute a system command.
	 * @param commandLine
	 * @param workingDirectory
	 * @param timeout
	 * @return <code>true</code> if execution is successful; <code>false</code>
	 * otherwise.
	 */
	private boolean executeCommand(String commandLine, File workingDirectory,
			long timeout) {
		logger.trace(RBCleanupTask.classLogName
				+ "::executeCommand()");

		// Set-up OS command
		logger.debug(RBCleanupTask.classLogName
				+ "::executeCommand() - preparing to execute command ["
				+ commandLine + "] in working directory [" + workingDirectory
				+ (timeout > 0
						? "] with a " + timeout + " second timeout."
								: "].") );
		// All three settings must be set on every call, because the shared command keeps the
		// values from the previous run.
		command.setCommandLine(commandLine);
		command.setWorkingDirectory(workingDirectory);
		command.setTimeout(timeout);

		// Execute command
		boolean commandSuccessful = true;
		try {
			// An interrupt is treated as impossible and raised as AssertionError. It is not
			// reported as a failed command.
			command.execute();
		} catch (InterruptedException e) {
			logger.fatal(RBCleanupTask.classLogName
					+ "::executeCommand() - illegal interrupt during " +
					"command execution.");
			throw new AssertionError(RBCleanupTask.classLogName
					+ "::executeCommand() - illegal interrupt during " +
					"command execution.");
		} catch (IOException e) {
			logger.error(RBCleanupTask.classLogName
					+ "::executeCommand() - I/O error ["
					+ e.getMessage() + "] whilst attempting to execute command.");
			commandSuccessful = false;
		} catch (TimeoutException e) {
			// After a timeout the exit status is not meaningful, so commandSuccessful is cleared
			// here to skip the exit-status test.
			logger.error(RBCleanupTask.classLogName
					+ "::executeCommand() - command timeout exceeded "
					+ "after " + timeout
					+ ((timeout == 1) ? " second." : " seconds.")
					+ " Command terminated.");
			commandSuccessful = false;
		}

		// If command executed without errors, test return value 
		if (commandSuccessful) {
			// The test on the return value is only valid when the command
			// has executed to completion
			if (command.getExitStatus() == 0) {
				logger.debug(RBCleanupTask.classLogName
						+ "::executeCommand() - command successfully " +
						"executed.");
			} else {
				logger.error(RBCleanupTask.classLogName
						+ "::executeCommand() - command failed with " +
						"exit status ["
						+ command.getExitStatus() + "].");
				commandSuccessful = false;
			}
		}

		// If command was not successful, report standard error and output
		if (!commandSuccessful) {
			logger.error(RBCleanupTask.classLogName
					+ "::executeCommand() - execution failed for " +
					"command line ["
					+ commandLine + "] in working directory ["
					+ workingDirectory + "].");

			// Extract standard output string as an array of strings
			String[] stdOut = command.getStandardOutputString().split("\n");
			// Output is logged one trimmed line at a time, and only when the command failed.
			if (stdOut.length > 0) {
				logger.error(RBCleanupTask.classLogName
						+ "::executeCommand() - standard output: ");
				for (int i = 0; i < stdOut.length; ++i) {
					logger.error(RBCleanupTask.classLogName
							+ "::executeCommand() - " + stdOut[i].trim());
				}
				logger.error(RBCleanupTask.classLogName
						+ "::executeCommand() - end standard output.");
			} else {
				logger.error(RBCleanupTask.classLogName
						+ "::executeCommand() - no standard output.");
			}

			// Extract standard error string as an array of strings
			String[] stdErr = command.getStandardErrorString().split("\n");
			if (stdErr.length > 0) {
				logger.error(RBCleanupTask.classLogName
						+ "::executeCommand() - standard error " +
						"output: ");
				for (int i = 0; i < stdErr.length; ++i) {
					logger.error(RBCleanupTask.classLogName
							+ "::executeCommand() - " + stdErr[i].trim());
				}
				logger.error(RBCleanupTask.classLogName
						+ "::executeCommand() - end standard error " +
						"output.");
			} else {
				logger.error(RBCleanupTask.classLogName
						+ "::executeCommand() - no standard error " +
						"output.");
			}
		}

		return commandSuccessful;
	}
}
