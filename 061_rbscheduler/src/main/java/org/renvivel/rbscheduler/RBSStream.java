/*
 * Builds the RB Scheduler's processing stream by pushing a fixed series of modules onto the Stream
 * base class when the stream is constructed. The modules are pushed in this order: receiver,
 * parser, expander, setup, an optional file-arrival stage, job controller, cleanup, completion,
 * system pass-through and holding. Several of the tasks are given the same shared
 * RBSConfiguration. That configuration also decides whether the FileArrivalTask module is
 * included. A null configuration is rejected before any module is built.
 */
package org.renvivel.rbscheduler;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.CrossOverTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.SystemPassThroughTask;

/**
RBSStream includes the tasks which together make up the RB Scheduler.
*/

public class RBSStream extends Stream {



   /** Logger for this class. */
   static final Logger logger = Logger.getLogger(RBSStream.class);

   /** The $name, for use in log messages. */
   private static final String classLogName = "RBSStream";



   //**** Public Methods ****************************************************/

   // RBSStream();
   /**
   Set up the RB Scheduler's Stream, e.g. RBReceiverTask, RBParserTask,
   etc.

   @param configuration the global RBS configuration.
   @throws NullPointerException if configuration is <code>null</code>.
   */
   RBSStream(RBSConfiguration configuration)
   throws NullPointerException {

      logger.trace(classLogName + "::" + classLogName + "()");

      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "initialising RBS stream.");


      // The trace and debug messages above are logged before this check, but no task is created
      // until it passes, so no module is ever given a null configuration.
      if (configuration == null) {

         logger.fatal(classLogName + "::" + classLogName + "() - " +
                      "configuration must not be null.");

         throw new NullPointerException(classLogName + "::" + classLogName + "() - " +
                      "configuration must not be null.");
      }


      // Only this first module pairs its task with a CrossOverTask; every later module passes null
      // in that slot.
      push(new Module(new CrossOverTask(), new RBReceiverTask(configuration)));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed CrossOverTask/RBReceiverTask.");

      push(new Module(null, new RBParserTask()));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed RBParserTask.");

      push(new Module(null, new RBExpanderTask(configuration)));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed RBExpanderTask.");

      push(new Module(null, new RBSetupTask()));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed RBSetupTask.");

      // This flag is the only point where the stream's shape varies. When it is true, ten modules
      // are pushed; when it is false, FileArrivalTask is skipped and nine are pushed.
      if (configuration.getBoolean("rbs.await.required.files")) {

         push(new Module(null, new FileArrivalTask(configuration)));
         logger.debug(classLogName + "::" + classLogName + "() - " +
                      "pushed FileArrivalTask.");
      }
      else {
         logger.debug(classLogName + "::" + classLogName + "() - " +
                      "the RBS is not configured to await missing files " +
                      "required by an RB. Omitting FileArrivalTask.");
      }


      // The job controller, like the receiver, expander, file-arrival and cleanup tasks, receives
      // this same configuration object.
      push(new Module(null, new JobControllerTask(configuration)));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed JobControllerTask.");

      push(new Module(null, new RBCleanupTask(configuration)));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed RBCleanupTask.");

      push(new Module(null, new RBSCompletionTask()));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed RBSCompletionTask.");

      push(new Module(null, new SystemPassThroughTask()));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed SystemPassThroughTask.");

      // HoldingTask is the last module pushed, after the SystemPassThroughTask and all of the
      // RBS-specific tasks.
      push(new Module(null, new HoldingTask()));
      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "pushed HoldingTask.");


      logger.debug(classLogName + "::" + classLogName + "() - " +
                   "RBS stream initialisation complete.");
   }

}
