/*
 * Builds the archive replicator stream from a configuration by pushing modules in a fixed order: a
 * cross-over module, a statistics accumulator, the task handling performed requests, one copy task
 * per configured entry, the package unpacking task, and last the polling task that turns incoming
 * transfer requests into messages. Each task is paired with a pass-through task, except the
 * polling task, which gets a holding task. Construction fails as a whole on a null configuration,
 * on a copy task that cannot be created, or on two consecutive copy tasks sharing a rank.
 */
package org.renvivel.archivereplicator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.StatsAccumulatorTask;
import org.renvivel.util.stream.CrossOverTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.PassThroughTask;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.SystemPassThroughTask;

/**  
 * Raw file transfer stream. Specialized implementation of {@link Stream}
 * providing all necessary tasks to manage transfers of raw files.
 * 
 */
public class ARStream extends Stream {
    
    /** Logger */
    static final Logger logger = Logger.getLogger(ARStream.class);
       
    /** Constructor 
     * 
     * @param config configuration 
     * @throws ARCopyTaskConfigurationException if the copy tasks are not properly configured
     */
    ARStream(ARConfiguration config) throws ARCopyTaskConfigurationException{
        
        // A null configuration is rejected before any module is pushed, so no partial stream is
        // built.
        if (config == null) {

            final String message = "config must not be null.";
            
            logger.fatal(message);

            throw new IllegalArgumentException(message);
        }
        
        /** The pass through task is just here to provide the meta cross over task
         * feature, i.e. the crossed over task can send downstream messages.
         */
        push (new Module (new CrossOverTask(), new SystemPassThroughTask()));

        // Statistics windows in seconds are 600 (10 minutes), 3600 (one hour) and 86400 (one day),
        // with a computing period of 600 seconds.
        List<Integer> intervals = new ArrayList<Integer>();
        intervals.add(Integer.valueOf(600)); /* 10 minutes */
        intervals.add(Integer.valueOf(3600)); /* 60 minutes */
        intervals.add(Integer.valueOf(86400)); /* 1 day */
        int computingPeriod = 600; /* 10 minutes */

        // The name is not handed to the accumulator task; it only shows up in the debug log.
        String GET_STAT_TASK_NAME = new String("GetStatTask");
        push(new Module (new StatsAccumulatorTask(computingPeriod, intervals), new PassThroughTask()));
        logger.debug("pushed " + GET_STAT_TASK_NAME);
      
        String HANDLE_PERFORMED_REQUEST_TASK_NAME = new String("HandlePerformedRequestsTask");
        push(new Module (new ARHandlePerformedRequestTask(config, HANDLE_PERFORMED_REQUEST_TASK_NAME), new PassThroughTask()));
        logger.debug("pushed " + HANDLE_PERFORMED_REQUEST_TASK_NAME);      

        // Copy tasks are created from configuration file information.
        List<ARCopyTaskConfiguration> copyTaskConfigurationList = config.getAllCopyTaskConfiguration();

        // Copy task classes must have a public constructor taking exactly
        // (ARCopyTaskConfiguration, String), matched through this signature.
        Class [] constructorParamType = {ARCopyTaskConfiguration.class, String.class};

        /* Reject consecutive copy tasks sharing the same rank. */
        int previousTaskRank = -1;
        // Starting the previous rank at -1 lets the first entry through with any rank other than
        // -1.
        String previousTaskName = null;
        Iterator it = copyTaskConfigurationList.iterator();
        while (it.hasNext()) {
            ARCopyTaskConfiguration copyTaskConfig = (ARCopyTaskConfiguration) it.next();
            String taskName = copyTaskConfig.getTaskName();
            /* Ensure that there are no duplicate copy task ranks */
            if (copyTaskConfig.getCopyTaskRank() == previousTaskRank) {
                // Only the entry just before is compared: ranks 1, 1 throw on the second entry,
                // while 1, 2, 1 pass this check.
                final String message = taskName + " has the same rank as " + previousTaskName;
                logger.error(message);
                throw new ARCopyTaskConfigurationException(message);
            }
            else {
                previousTaskRank = copyTaskConfig.getCopyTaskRank();
                previousTaskName = taskName;
            }
            try {
            // Resolves the configured class name, finds the constructor and calls it with the
            // entry and its task name; a class that is not an ARCopyTask fails on the cast with a
            // ClassCastException, which none of the catches below handle.
            Class taskClass = Class.forName(copyTaskConfig.getCopyTaskClass());
            Constructor taskClassConstructor = taskClass.getConstructor(constructorParamType);
            Object[] argList = {copyTaskConfig, taskName};
            ARCopyTask currentCopyTask = (ARCopyTask) taskClassConstructor.newInstance(argList);
            if (currentCopyTask != null)
                push (new Module (currentCopyTask, new PassThroughTask()));
            else {
                final String message = "Could not instantiate a copy task";
                logger.error(message);
                throw new ARCopyTaskConfigurationException(message);
            }                
            }
            catch (ClassNotFoundException e) {
                // Each reflection failure is logged and rethrown as a RuntimeException whose
                // message keeps only the exception type name and its message.
                final String message = " ClassNotFoundException " + e.getMessage();
                logger.error(message);
                throw new RuntimeException(message);
            }
            catch (SecurityException e) {
                final String message = " SecurityException " + e.getMessage();
                logger.error(message);
                throw new RuntimeException(message);
            }
            catch (NoSuchMethodException e) {
                final String message = " NoSuchMethodException " + e.getMessage();
                logger.error(message);
                throw new RuntimeException(message);
            }
            catch (InstantiationException e) {
                final String message = " InstantiationException " + e.getMessage();
                logger.error(message);
                throw new RuntimeException(message);
            }
            catch (IllegalAccessException e) {
                final String message = "IllegalAccessException " + e.getMessage();
                logger.error(message);
                throw new RuntimeException(message);
            }
            catch (InvocationTargetException e) {
                final String message = "InvocationTargetException " + e.getMessage();
                logger.error(message);
                throw new RuntimeException(message);
            }
        }

        /* Task unpacking package files */
        String UNPACK_TASK_NAME = new String("UnpackTask");
        // The unpack task is built from the whole configuration rather than from a per-task entry.
        push(new Module (new ARUnpackPackageTask(config, UNPACK_TASK_NAME), new PassThroughTask()));
        logger.debug("pushed " + UNPACK_TASK_NAME);      
        
      String POLLING_TASK_NAME = new String("PollingTask");
      // The polling task's constructor resets requests left in processing status back to incoming,
      // so this recovery runs while the stream is being built.
      push(new Module(new ARPollDirTask(config, POLLING_TASK_NAME), new HoldingTask()));
      logger.debug("pushed PollingDirTask");
      
    }

}
