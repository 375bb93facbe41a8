package org.renvivel.replicationagent;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.CrossOverTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.SystemPassThroughTask;
import org.renvivel.util.stream.Task;

/**
 * The Replication Agent processing stream.<br>
 * <br>
 * Builds one module for each task listed in the configuration, on top of a CrossOverTask module.
 *
 */
public class RAStream extends Stream
{
  static final Logger logger = Logger.getLogger(RAStream.class);

  /**
   * The name under which this entity reports in the logs.
   */
  private static final String classLogName = "RAStream";

  RAStream(RAConfiguration config) throws Exception
  {
    super();

    String methodLogName = "RAStream::RAStream()";
    logger.debug("RAStream::RAStream() - initialising RA stream.");

    if(config == null)
    {
      String message = "RAStream::RAStream() - config must not be null.";
      logger.fatal("RAStream::RAStream() - config must not be null.");
      throw new IllegalArgumentException("RAStream::RAStream() - config must not be null.");
    }

    // The CrossOverTask module is pushed first, so it ends up at the far end from the configured
    // tasks.
    push(new Module(new CrossOverTask(), new SystemPassThroughTask()));
    logger.debug("RAStream::RAStream() - pushed CrossOverTask");

    // Retrieve the list of tasks to start
    String[] tasks = config.getString("ra.tasks.list").split(",");

    // Build an instance of each task, last one first
    for(int i=tasks.length-1; i>=0; i--)
    {
      // Get class name
      String className = tasks[i];
      // Check if it is fully qualified
      if(!className.contains("org.renvivel."))
      {
        // Add package name
        className = "org.renvivel.replicationagent." + className;
      }

      logger.debug("RAStream::RAStream() - pushing " + tasks[i]);

      // Each task is expected to provide a constructor taking an RAConfiguration
      Task firstTask = ((Task)Class.forName(className)
                              .getConstructor(RAConfiguration.class)
                              .newInstance(config));

      Task secondTask = null;

      // The first task of the list gets a HoldingTask.
      if(i == 0)
      {
        // Only the first listed task is paired with a HoldingTask; all other modules get null as
        // their second task.
        secondTask = new HoldingTask();
      }

      push(new Module(firstTask, secondTask));

      logger.debug("RAStream::RAStream() - pushed " + tasks[i]);
    }
  }
}
