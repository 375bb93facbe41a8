package org.renvivel.disktransferscheduler;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.stream.Message;

/**
 *
 * This class acts as an interface to the outside world.
 * 
 */
public class DiskTransferScheduler {
	/**
	 * Logger for this class.
	 */
	final static Logger logger = Logger.getLogger(DiskTransferScheduler.class);
	
	/**
	 * Class name to be used in trace messages issued by this class.
	 */
	static final String appName = "DiskTransferScheduler";
	
	/**
	 * This shutdown hook is added to the JVM to log the shutdown.
	 */
	static {
		Runtime.getRuntime().addShutdownHook(new Thread("main[SHUTDOWN]") {
			public void run() {
				final String methodLogName = appName + "::" +
						"[ANONYMOUS]::" + "run()";
				logger.trace(methodLogName);
				logger.info( appName + ": shutdown.");
			}
		});
	}

	/**
	 * This redefines the UncaughtExceptionHandler for the whole VM so that any
	 * uncaught exception will cause immediate termination of the program and
	 * the exception details to be printed out.
	 * 
	 */
	static {
    	// Setting the handler in a static initializer makes it apply to all threads from class
    	// load, before main runs; any uncaught exception ends the whole process with status -1.
    	Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
    		public void uncaughtException(Thread t, Throwable e) {
				final String methodLogName = appName + "::" +
				"[ANONYMOUS]::" + "uncaughtException()";
        		logger.trace(methodLogName);
        		logger.fatal( appName + ": uncaught exception [" + e +
                		"] in thread [" + t.getName() + "].");
        		logger.fatal( appName + ": terminating.");
        		e.printStackTrace();
        		System.exit(-1);
        	}
    	});
	}

	/**
	 * Execution file entry point.
	 * 
	 * Instantiate {@link DTSConfiguration}, {@link DTSStream}, load DTS
	 * properties, start the DTS {@linkplain DTSStream stream}, execute the main
	 * loop.
	 */
	public static void main(String[] args) {
		final String methodLogName = appName + "::" + "main()";
		logger.trace(methodLogName);
		logger.info( methodLogName + " - starting.");

		// Instantiate the DTSConfiguration object.
		DTSConfiguration config = new DTSConfiguration();

		// Try to configure.
		if (!config.configure(args)) {
			logger.fatal(methodLogName +
					" - error during configuration.");
			logger.fatal(methodLogName + " - terminating.");
			return;
		}

		// Instantiate the DTSStream class.
		DTSStream stream = new DTSStream(config);
		stream.open();

		logger.info("Disk Transfer Scheduler: ready to receive transfer requests.");

		boolean exit = false;
		boolean error = false;
		Message message = null;
		
		// Check if there are pending transfer requests in the processing dir
        logger.info("Checking pending files");
		try {
			// The key "." is used only to build a DAO that sees the shared processing directory;
			// it also creates a processed subdirectory named "." (the processed directory itself)
			// and caches it under that key.
			TransferRequestDAO trDAO = config.getTransferRequestDAO(".");
			// Find PROCESSING ones
			List<TransferRequest> stalledTrqs = trDAO.findByStatus(TransferRequest.Status.PROCESSING);
	        logger.info(methodLogName
	              	+ " - Found " + stalledTrqs.size() + " pending files");
			for (TransferRequest trq : stalledTrqs) {
				try {
					// Requests left in PROCESSING by an earlier run are put back to INCOMING so
					// the stream takes them up again; a failure on one request is logged and the
					// rest are still moved.
					trDAO.updateStatus(trq,	TransferRequest.Status.INCOMING); // They will be re-processed
				} catch (DAOException e) {
		            logger.error(methodLogName
			              	+ " - Unable to move " + trq.getRequestId() + " to incoming directory");
				}
			}	
		} catch (DAOException e) {
            logger.error(e.getMessage());
		}

		// Start the main loop.
		for (;;) {
			message = stream.get();
			
			// Thread.interrupted() clears the interrupt flag, and the interrupt is handled as a
			// fatal stop but without setting error, so the process exits with status 0.
			if (Thread.interrupted()) {
				logger.fatal(methodLogName
						+ " - main() thread interrupted.");
				exit = true;
			} else if (message == null) {
				// This should never happen: it's useful to log this fact in this
				// case.
				logger
						.warn(methodLogName
								+ " - DTS stream inexplicably returned control to main thread. Returning control to DTS stream now.");
			} else {
				switch (message.getMessageType()) {
				// Type 0 is a normal end only in single pass mode; in daemon mode the same message
				// counts as an error and gives exit status -1.
				case 0:
					// Shutdown: any class in stream can issue a Shutdown message.
					if (config.getBoolean("dts.single.pass.mode")) {
						logger.info(methodLogName
                                        +" - all tasks completed for single pass mode.");
					} else {
						logger
								.fatal(methodLogName
										+ " - DTS stream reported an unexpected shutdown.");
						error = true;
					}
					exit = true;
					break;
				case 4:
					// Recoverable error
					logger
							.warn(methodLogName
									+ " - DTS stream reported a recoverable error, which will be ignored.");
					break;
				case 5:
					// Fatal error
					logger.fatal(methodLogName
							+ " - DTS stream suffered a fatal error.");
					error = true;
					exit = true;
					break;
				default:
					logger
							.warn(methodLogName
									+ " - DTS stream returned an unknown message type ["
									+ message.getMessageTypeString()
									+ "], which will be ignored.");
					break;
				}
			}

			// Exiting through System.exit rather than returning stops the stream threads as well
			// and runs the shutdown hook that logs the shutdown.
			if (exit) {
				if (error) {
					logger.fatal(methodLogName
							+ " - terminating.");
					System.exit(-1);
				} else {
					logger.info( methodLogName
							+ " - exiting normally.");
					System.exit(0);
				}
			}
		}
	}
}
