package org.renvivel.replicationagent;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.ReplicationRequest;
import org.renvivel.util.dal.ReplicationRequestDAO;
import org.renvivel.util.stream.Message;

/**
 * This application carries out replication requests.<br>
 * <br>
 * The Replication Agent interracts with the replication database to process the replication
 * requests scheduled there.<br>
 * <br>
 * The work is done by a processing stream whose tasks are listed in the configuration.<br>
 * <br>
 * Execution of the processing stream is logged by the means of log4j.
 */
public class ReplicationAgent
{
  static final Logger logger = Logger.getLogger (ReplicationAgent.class);

  /**
   * The name of the application, as reported in various places.
   */
  static final String appName = "ReplicationAgent";

  // This static block adds listeners to alert us about abnormal termination scenarios during
  // the normal operation of the processing stream.
  static
  {
    // Add a ShutdownHook
    Runtime.getRuntime().addShutdownHook(new Thread("main[SHUTDOWN]")
    {
      public void run()
      {
        String methodLogName = "ReplicationAgent::[ANONYMOUS]::run()";
        logger.trace("ReplicationAgent::[ANONYMOUS]::run()");

        logger.info("ReplicationAgent: shutdown.");
      }
    });

    // Add default exception handlers for uncaught exceptions in this JVM
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
    {
      public void uncaughtException(Thread t, Throwable e)
      {
        String methodLogName = "ReplicationAgent::[ANONYMOUS]::uncaughtException()";
        logger.trace("ReplicationAgent::[ANONYMOUS]::uncaughtException()");

        logger.fatal("ReplicationAgent: uncaught exception [" + e + "] in thread ["
          + t.getName() + "].");

        logger.fatal("ReplicationAgent: terminating.");
        
        e.printStackTrace();

        // Any uncaught exception in any thread ends the whole JVM with status -1.
        System.exit(-1);
      }
    });
  }
  
  public static int execute(String[] args)
  {
    String methodLogName = "ReplicationAgent::main()";
    logger.trace("ReplicationAgent::main()");

    logger.info("ReplicationAgent::main() - starting.");

    // ======================================================================
    // Configure the application.
    // ======================================================================

    // Create and initialise the configuration
    RAConfiguration config = new RAConfiguration();
    if(config.configure(args) == false)
    {
      logger.fatal("ReplicationAgent::main() - error during configuration.");

      logger.fatal("ReplicationAgent::main() - terminating.");

      return -1;
    }

    // ======================================================================
    // Create the stream.
    // ======================================================================
    RAStream stream = null;
    try
    {
      stream = new RAStream(config);
    }
    catch(Exception e)
    {
      logger.fatal("ReplicationAgent::main() - unable to build stream: " + e.getMessage());

      return -1;
    }

    // ======================================================================
    // Open the stream.
    // ======================================================================
    stream.open();

    logger.info("ReplicationAgent: ready to receive transfer requests.");

    // Stop only if something serious happens.
    boolean exit = false;
    boolean error = false;
    Message message = null;

    // First of all check for pending files (PENDING) and bring them back to the initial state.
    // Since no process was run before, the initial state is SCHEDULED
    logger.info("Checking pending requests");
    // Requests left PENDING by an earlier run are reset to SCHEDULED before polling starts, so the
    // PollingTask picks them up again; failures are logged and startup continues.
    try
    {
      // Requires a connection to the DB
      ReplicationRequestDAO rrDAO = config.getReplicationRequestDAO();
      if(rrDAO != null) // Do we have a database connected?
      {
        List<ReplicationRequest> stalledRRs = rrDAO.findByStatus(ReplicationRequest.Status.PENDING);
        logger.info("ReplicationAgent::main() - Found " + stalledRRs.size() + " pending requests");

        // Update the status
        for(ReplicationRequest rr : stalledRRs)
        {
          try
          {
            rr.setStatusId(ReplicationRequest.Status.SCHEDULED);
            rrDAO.update(rr);
          }
          catch(DAOException e)
          {
            // Something bad happened while interracting with the DB.
            // Complain, ignore for now, and make sure we will not crash.
            logger.error("ReplicationAgent::main() - Unable to update " + rr.getFileId()
              + " to scheduled status");
          }
        }
      }
    }
    catch(DAOException e)
    {
      // Something bad happened while interracting with the DB.
      // Complain, ignore for now, and make sure we will not crash.
      logger.error(e.getMessage());
    }

    // Loops until a shutdown, a fatal error or an interrupt; recoverable errors and unknown types
    // keep the agent running.
    do
    {      
      // Block until the next message is available.
      message = stream.get();

      // If the main thread has been interrupted, exit.
      if(Thread.interrupted())
      {
        logger.fatal("ReplicationAgent::main() - main() thread interrupted.");

        // Close down the Stream
        exit = true;
      }
      // Switch based upon the type of message...
      else if(message != null)
      {
        switch(message.getMessageType())
        {
          // Shutdown
          case 0:
          {
            // RA is commonly shutdown when working in single pass mode
            if(config.getBoolean("ra.single.pass.mode") == true)
            {
              logger.info("ReplicationAgent::main() - all tasks completed for "
                + "single pass mode.");
            }
            else // If we are not in single pass mode we should never received a shutdown message
            {
              logger.fatal("ReplicationAgent::main() - RA stream reported an unexpected shutdown.");
              error = true;
            }

            exit = true;

            break;
          }

          // Recoverable error
          case 4:
          {
            logger.warn("ReplicationAgent::main() - RA stream reported a recoverable error, "
                + "which will be ignored.");

            break;
          }

          // Fatal error
          case 5:
          {
            logger.fatal("ReplicationAgent::main() - RA stream suffered a fatal error.");

            // Return an error code
            error = true;

            // Terminate cleanly
            exit = true;

            break;
          }

          default:
          {
            logger.warn("ReplicationAgent::main() - RA stream returned an unknown message type ["
                + message.getMessageTypeString() + "], which will be ignored.");
          }
        }
      }
      // The stream returned control to the main thread without a message. Reinvoke get().
      else
      {
        logger.warn("ReplicationAgent::main() - RA stream inexplicably returned control to main "
            + "thread. Returning control to RA stream now.");
      }
    }
    while(exit == false);

    // We should have exited the loop under conditions where we know we need to exit for good.
    if(error)
    {
      // Make a statement and quit
      logger.fatal("ReplicationAgent::main() - terminating.");
      
      // Exit with a non null return code
      return -1;
    }

    // Otherwise, exit cleanly
    logger.info("ReplicationAgent::main() - exiting normally.");
    return 0;
  }

  public static void main(String[] args)
  {
    // The return value of execute() becomes the process exit status: 0 on normal exit, -1 on any
    // error.
    System.exit(execute(args));
  }
}
