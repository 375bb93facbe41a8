/*
 * Program entry point. A static block runs when the class loads, and so before main. It installs a
 * shutdown hook that logs the shutdown, and a default handler that logs any uncaught exception as
 * fatal and exits with -1. main loads the configuration from its properties resource and applies
 * the command-line arguments. It then prints help, prints the version, or initialises ADOUtils,
 * opens an ADOStream and calls its get method forever.
 */
package org.renvivel.archivedataorganizer;

import org.apache.log4j.Logger;

/**
 * Main class.
 **/
public class ArchiveDataOrganizer
{
    private static final Logger logger = Logger.getLogger(ArchiveDataOrganizer.class);

    // Register a shutdown thread to clean up resources when the system is shutdown
    static {
        Runtime.getRuntime().addShutdownHook(new Thread("SHUTDOWN") {
            public void run() {
                String logHead = "ArchiveDataOrganizer::run() - ";
                
                logger.trace(logHead + "[" + this.getName() +  "]");
                logger.info(logHead + "shutdown.");
            }
        });

        /* Set up a uncaught exception handler, so that _all_ errors are logged */
        Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                String logHead = "ArchiveDataOrganizer::uncaughtException() - ";
                
                logger.trace(logHead + "[UNCAUGHTEXCEPTION]");
                logger.fatal(logHead + "[" + e + "] in thread [" + t.getName() + "].");
                logger.fatal(logHead + "Terminating.");

                // Exiting here stops the whole process on an uncaught exception in any thread, and
                // that exit also triggers the shutdown hook's log line.
                System.exit(-1);
            }
        });
    }

    /**
     * Main Programme.
     * @param args Command line arguments.
     **/
    public static void main(String[] args)
    {
        String logHead = "ArchiveDataOrganizer::main() - ";

        logger.trace(logHead + "Started.");

        // Construct the configuration object.
        ADOConfiguration config = new ADOConfiguration("org/renvivel/archivedataorganizer/ADOMetaConfiguration.properties");

        try {
            // Init configuration
            if (config.initConfig(args)) {
                
                // Show help message
                if (config.isDisplayHelp()) {
                    // Help takes precedence over version, and neither branch starts processing.
                    config.printCommandLineHelpMessage();
                }

                // Show version message
                else  if (config.isDisplayVersion()) {
                    config.printVersionMessage();
                }
                
                // Try to enter the infinite loop
                else {
                    // Init the ADO framework with the configuration
                    ADOUtils.init(config);

                    // Create the ADO stream and propagate configuration to it
                    ADOStream stream = new ADOStream(config);

                    // Open the stream, initialising all resources
                    stream.open();
                    logger.info(logHead + "Successfully configured and ready.");

                    // Infinite loop processing ingestion messages
                    while (true) {
                        // This is where the real work starts
                        stream.get();
                        
                        // Catch a thread interrupt
                        if (Thread.interrupted()) {
                            // The loop has no other exit. An interrupt seen between get calls ends
                            // the process, and an exception leaves the loop through the outer
                            // catch.
                            logger.fatal("ArchiveDataOrganizer : main() thread interrupted.");
                            System.exit(-1);
                        }
                    }
                }
            }
            else {
                logger.fatal(logHead + "Unable to configure.");
                logger.fatal(logHead + "Terminating.");
            }
        }
        catch (Exception exception) {
            // Any exception from configuration, opening or get ends the loop. It is logged here,
            // and main then reaches its end trace and returns.
            logger.error(logHead + "Unexpected error: " + exception.getMessage());
        }
        
        logger.trace(logHead + "End.");
    }
}
