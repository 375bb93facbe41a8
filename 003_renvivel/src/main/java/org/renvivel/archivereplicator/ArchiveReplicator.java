package org.renvivel.archivereplicator;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;

/**
 * Main class
 * <ul>
 * <li>Initialise the Logger</li> 
 * <li>Installs the shutdown hook and uncaught exception handler.</li> 
 * </ul>
 */
public class ArchiveReplicator {
	
	/**
	 * Archive Replicator's log4j logger instance. Static for efficiency reasons.
	 */
	static final Logger logger = Logger.getLogger(ArchiveReplicator.class);

	/**
	 * Kept as a static field so this logger is created together with the class.
	 */
	static final Logger utilLogger = Logger.getLogger("org.renvivel.util");
	
	/**
	 * Here we define a thread which is started if the virtual machine shutdown sequence is initiated.
	 * We trace the event in the log to make sure the VM really shut down as requested and did not die for an unexpected reason.
	 * Note that the thread is started automatically as a result of being registered as a shutdown hook.
	 */
	static {
		// The hook only logs, so a shutdown that was asked for can be told apart in the log from
		// an unexpected death.
		Runtime.getRuntime().addShutdownHook(new Thread("SHUTDOWN") {

	   		/**
	   		 * Here we trace the fact that the shutdown hook was called.
	   		 * Note that this method is called automatically, the calling thread is not under our control.
	   		 * @see Thread#run()
	   		 */
			public void run() {
				logger.trace("ArchiveReplicator::run() [SHUTDOWN]");
				logger.info("ArchiveReplicator: shutdown.");
			}
		});
	}

    /**
     * Here we define a handler which is called when a thread in the Virtual Machine dies
     * due to an uncaught Exception or Error. We catch the event and proceed with rather 
     * drastic measures: we shut down the Virtual Machine.
     */
	static {
		// Any thread dying from an uncaught exception or error stops the whole VM with status -1,
		// since the system state is unknown; the shutdown hook still runs and logs.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

	        /**
	         * Handler method called when a thread dies due to an uncaught exception.
	         * In this case we shut down the VM with prejudice since we do not know what can be the state of the system.
	         * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	         */
	        public void uncaughtException(Thread t, Throwable e) {
	    		logger.trace("ArchiveReplicator::uncaughtException()");
				logger.fatal("ArchiveReplicator: uncaught exception ["+e+"] in thread ["+t.getName()+"].");
				logger.fatal("ArchiveReplicator: terminating.");
				System.exit(-1);
	        }
	    });
	}
	
	/**
	 * Main method. Runs the message loop until the stream asks to exit.
	 * @param args command line arguments, passed to the configuration.
	 */
    public static void main(String[] args) {
    	
    	// exit ends the loop; error picks the process exit code, -1 instead of 0.
    	boolean exit = false;
    	boolean error = false;
    	
    	logger.trace("main()");
    	logger.info("Archive Replicator: starting.");
    	
    	ARConfiguration config = new ARConfiguration ();
    	
    	try {
    	
	    	// Nonzero means configuration failed; main then ends the process with status -1.
	    	if (config.initConfig(args) == 0) {
	    	
	    		ARStream stream = new ARStream (config);
	    			    	
	    		// Open the stream: creates the tasks threads.
	    		stream.open();
	    		
	        	Message message = null;
	        	
	        	// Main message loop. Basically this spares us the worry about dealing with threads here.
	        	while (true) {
	        		
	        		message = stream.get();
	        		
	        		// Check if this thread has been interrupted: 
	        		// if this is the case normal terminate is impossible.
	        		if (Thread.interrupted()) {
	        			logger.fatal("Archive Replicator : "+"main() thread interrupted.");
	        			exit = true;
	        			error = true;
	        		}
	        		else if (message != null) {
		        		switch (message.getMessageType()) {
		        			// Type 0 is a stream shutdown: a normal end only in single pass mode,
		        			// otherwise an error.
		        			case 0:
		        				// Stream shutdown
			        			if(config.getBoolean("ar.single.pass.mode")) {
		        					logger.info ("Archive replicator : all tasks completed for single pass mode.");
		        				}
			        			else {
			        				logger.fatal("Archive Replicator : AR stream reported an unexpected shutdown.");
			        				error = true;
			        			}
			        			exit = true;
		        				break;
		        			// Type 4 is logged and ignored; type 5 ends the process with an error;
		        			// type 6 is ignored without logging.
		        			case 4:
		        				logger.warn("Archive Replicator : AR stream reported a recoverable error, which will be ignored.");
		        				break;
		        			case 5:
		        				logger.fatal("Archive Replicator : AR stream suffered a fatal error.");
		        				error = true;
		        				exit = true;
		        				break;
		        			case 6:
		        				break;
		        			default:
		        				logger.warn("Archive Replicator : AR stream returned an unknown message type ["+message.getMessageTypeString()+"], "+
		        						 	"which will be ignored.");
		        				break;
		        		}
			        }
					else {
						// This really should never happen: get() is supposed to block until a message is available or an error occurs.
						logger.warn("Archive Replicator : AR stream inexplicably returned control to main thread. Returning control to AR stream now.");
	        		}
		        	
		        	// System.exit never returns, so the loop only exits through these calls or an
		        	// exception.
		        	if (exit) {
		        		if (error) {
		        			logger.fatal("Archive Replicator : terminating.");
		        			System.exit(-1);
		        		}
		        		else {
		        			logger.info("Archive replicator : exiting normally.");
		        			System.exit(0);
		        		}
		        	}
	        	}
	    	}
	    	else {
	    		logger.fatal("Archive Replicator : error during configuration.");
	    		logger.fatal("Archive Replicator: terminating.");
	    	}
    	}
    	catch (IllegalArgumentException e) {
    		logger.error("IllegalArgumentException " + e.getMessage());
    		e.printStackTrace();
    	}
    	catch (NullPointerException e) {
    		logger.error("NullPointerException " + e.getMessage());
    		e.printStackTrace();
    	}
    	catch (ARConfigurationException e) {
    		logger.error("ARConfigurationException" + e.getMessage());
    		e.printStackTrace();
    	}
       	catch (Exception e){
    		e.printStackTrace();
    	}
    	System.exit(-1);
	}
}
