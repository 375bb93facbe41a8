package org.renvivel.dataorganiser;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 *  A class representing the Data Organiser completion task.
 * <p>
 *  In online/daemon mode this task unlinks the links to processed files from the processing sub-directory, or moves
 *  them to the processed file sub-directory. In both modes it logs the completion of data organisation for each
 *  message.
 */
public class DOCompletionTask extends ProcessingTask
{
	/**
	 *  The Log4J logger. See <i>http://logging.apache.org</i> for more details.
	 */
	final static Logger logger = Logger.getLogger(DOCompletionTask.class);

	/**
	 *  A string representing this class's name, for use in log messages.
	 */
	private static final String classLogName = "DOCompletionTask";

	/**
	 *  The configuration to use for this task.
	 */
	private final DOConfiguration configuration;

	/**
	 *  A flag indicating whether we are running in daytime mode or not.
	 */
	private final boolean daytimeMode;

	/**
	 *  A flag indicating whether processed files should be deleted.
	 */
	private final boolean eraseProcessedFiles;

	/**
	 *  The directory into which links to processed files should be placed in daemon mode.
	 */
	private final String processedDir;

	/**
	 *  The directory in which links to files in the process of being processed reside.
	 */
	private final String processingDir;

	/**
	 *  Instantiates a <code>DOCompletionTask</code> instance.
	 *
	 * @param configuration the configuration to use for this task.
	 *
	 * @throws NullPointerException if <code>configuration</code> is <code>null</code>.
	 */
	DOCompletionTask(final DOConfiguration configuration) throws NullPointerException
	{
		super(DOCompletionTask.classLogName, 1, 0);

		DOCompletionTask.logger.trace("DOCompletionTask::DOCompletionTask()");

		if (configuration == null)
		{
			DOCompletionTask.logger
					.fatal("DOCompletionTask::DOCompletionTask() - configuration must not be null.");
			throw new NullPointerException(
					"DOCompletionTask::DOCompletionTask() - configuration must not be null.");
		}

		this.configuration = configuration;

		// These values are read once here, so later changes to the configuration are not seen by
		// this task.
		this.daytimeMode = configuration.getBoolean("do.daytime.mode").booleanValue();
		this.eraseProcessedFiles = configuration.getBoolean("do.erase.processed.files").booleanValue();
		this.processedDir = configuration.getString("do.raw.directory") + File.separator
				+ configuration.getString("do.processed.subdirectory");
		// For raw directory /data/raw and sub-directory processing this gives /data/raw/processing
		// on a Unix file system. That is the same directory DOConfiguration.requireDirectories()
		// checks.
		this.processingDir = configuration.getString("do.raw.directory") + File.separator
				+ configuration.getString("do.processing.subdirectory");
	}

	/*------------ begin org.renvivel.util.stream.ProcessingTask implementation -------*/

	/**
	 *  Used to determine whether this <code>DOCompletionTask</code> instance can process a given
	 * <code>Message</code> object.
	 *
	 * @param message the <code>Message</code> to be tested for processing compatibility.
	 *
	 * @return true if this <code>DOCompletionTask</code> can process <code>message</code>; false otherwise.
	 */
	protected boolean canProcessMessage(final Message message)
	{
		DOCompletionTask.logger.trace("DOCompletionTask::canProcessMessage()");

		final int messageType = message.getMessageType();

		/*
		 * Accept only Data Organiser messages; reject all others.
		 */

		if (message instanceof DOMessage)
		{
			DOCompletionTask.logger.debug("DOCompletionTask::canProcessMessage() - accepted message ["
					+ ((DOMessage) message).getMessageIDString() + "].");
			return true;
		}

		DOCompletionTask.logger.debug("DOCompletionTask::canProcessMessage() - rejected message ["
				+ message.getMessageTypeString() + "].");

		return false;
	}

	/**
	 *  When run in online mode, this method deletes the links to the files handled in a message from the
	 * "processing" sub-directory of the raw file directory, or moves them to the processed file directory.
	 * <p>
	 *  When run in offline mode, this method only logs the completion of data organisation. Under no
	 * circumstances will a file be moved from the "processing" sub-directory in offline mode.
	 *
	 * @param messages the list of incoming messages.
	 *
	 * @throws ClassCastException     should never be thrown.
	 * @throws AssertionError         if one of the messages in <code>messages</code> has a type that is not expected.
	 * @throws NullPointerException   should never be thrown.
	 */
	protected void process(final List<Message> messages)
	{
		DOCompletionTask.logger.trace("DOCompletionTask::process()");

		// The unchecked cast relies on canProcessMessage() accepting only DOMessage instances. Any
		// other element raises a ClassCastException when it is assigned to the loop variable.
		for (final DOMessage message : (List<DOMessage>) (List) messages)
		{
			/*
			 * In daemon mode, message types 6 and 7 are processed; in daytime mode, only message type 8 is accepted.
			 */

			if (!this.daytimeMode)
			{
				
				/*
				 * For all cases except message types 6 and 7, a message presented to this task is a fatal error.
				 */
				switch (message.getMessageType())
				{

				// A type 6 message that is not a template element falls through and is handled
				// exactly like type 7.
				case 6:

					/*
					 * Record a message indicating template completion within the current reduction block.
					 */

					if (message.isTemplateElement())
					{
						DOCompletionTask.logger.info("DOCompletionTask::process()"
								+ " - data organisation complete for " + message.getMessageIDString()
								+ " (template [" + OCAFileWrappers.getValueString(message.fileSet.first(),
										"OLAS-ID") + "][TPL.START: "
								+ OCAFileWrappers.getValueString(message.fileSet.first(), "TPL.START")
								+ "] pending).");

						// Skips the general completion log at the end of the loop, so a template
						// element gets only the "pending" line above.
						continue;
					}

					/* FALLS THROUGH */

				case 7:
				
					// Virtual messages leave the file system untouched but still reach the
					// completion log.
					if (!message.isVirtual())
					{
						/*
						 * Run through the set of files handled in this message, and check whether a link of the
						 * same name exists in the processing sub-directory. If so, unlink it or move it to the
						 * processed file directory, depending on how the DO was configured.
						 */

						for (final Iterator i = message.fileSet.iterator(); i.hasNext();)
						{
							// The link is looked up inside the processing directory by the leaf of
							// each file's LINKNAME value, not by the file's own path.
							final File inProgressFile = new File(this.processingDir, OCAFileWrappers
									.getLeafFilename(((OCAFile) i.next()), "LINKNAME"));

							// Files with no link in the processing directory are skipped silently.
							if (FileSystemOperations.exists(inProgressFile))
							{
								// A failed delete or move is only logged, and the remaining files
								// and the completion log still go ahead.
								if (this.eraseProcessedFiles)
								{
									if (!FileSystemOperations.delete(inProgressFile))
									{
										DOCompletionTask.logger
												.error("DOCompletionTask::process()"
														+ " - could not delete link ["
														+ inProgressFile + "].");
									}
								}
								else if (!FileSystemOperations.moveToDir(inProgressFile, new File(
										this.processedDir)))
								{
									DOCompletionTask.logger.error("DOCompletionTask::process()"
											+ " - could not move link [" + inProgressFile
											+ "] to processed file directory[" + this.processedDir + "].");
								}
							}
						}
					}
					break;

				case 8:

					/*
					 * This message type should never happen in online/daemon mode.
					 */

					final String errorMessage0 = "DOCompletionTask::process()" + " - message type "
							+ message.getMessageTypeString() + " received in online/daemon mode.";

					DOCompletionTask.logger.fatal(errorMessage0);
					// An AssertionError is thrown whether or not assertions are enabled. It ends
					// the loop, so messages later in the list are neither cleaned up nor logged.
					throw new AssertionError(errorMessage0);

				case 9:

					/*
					 * This message type should never be visible at this point.
					 */

					final String errorMessage1 = "DOCompletionTask::process()" + " - message type "
							+ message.getMessageTypeString() + " should never be visible at this point.";

					DOCompletionTask.logger.fatal(errorMessage1);
					throw new AssertionError(errorMessage1);

				default:

					/*
					 * Unknown message types should never happen.
					 */

					final String errorMessage2 = "DOCompletionTask::process()" + " - unknown message type "
							+ message.getMessageTypeString() + " received.";

					DOCompletionTask.logger.fatal(errorMessage2);
					throw new AssertionError(errorMessage2);
				} /* switch */
			}
			else
			{
				switch (message.getMessageType())
				{
				case 6:

					/* FALLS THROUGH */

				case 7:

					/* FALLS THROUGH */

				case 9:

					/*
					 * These messages types should never happen in offline/daytime mode.
					 */

					final String errorMessage0 = "DOCompletionTask::process()" + " - message type "
							+ message.getMessageTypeString() + " received in offline/daytime mode.";

					DOCompletionTask.logger.fatal(errorMessage0);
					throw new AssertionError(errorMessage0);

				// In daytime mode completion is only logged, and nothing under the processing
				// directory is touched.
				case 8:

					/* Null-op */

					break;

				default:

					final String errorMessage1 = "DOCompletionTask::process()" + " - unknown message type "
							+ message.getMessageTypeString() + " received.";

					DOCompletionTask.logger.fatal(errorMessage1);
					throw new AssertionError(errorMessage1);
				} /* switch */
			} /* else */

			DOCompletionTask.logger.info("DOCompletionTask::process() - data organisation complete for "
					+ message.getMessageIDString() + ".");

		} /* for each message */

		return;
	}

	/*------------ end org.renvivel.util.stream.ProcessingTask implementation -------*/

} /* class DOCompletionTask */
