package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * A routing task that drops all messages passed to it.
 * Messages are not queued up. Instead they are dropped immediately.
 * 
 *
 */

public class TerminatingTask 
    extends RoutingTask 
{
    
    // -------------------------------------------------------------------------
    // Static constants
    // -------------------------------------------------------------------------

    /**
     * Permits access to the log file.
     * It is static so that one can easily change the logging level for this 
     * class.
     */
    static final Logger logger =
        Logger.getLogger(TerminatingTask.class);

    /**
     * String holding the class name, used as the default task name.
     */
    private static final String classLogName = 
        "TerminatingTask";

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Default constructor.
     * Calls the base class constructor with the default task name.<br>
     * The task is closed until {@link #open()} is called.
     */
    public TerminatingTask()
    {

        super(TerminatingTask.classLogName);
        // Do this first of all to log timing information.
        final String methodLogName = 
            "TerminatingTask::TerminatingTask() [for task "
            + TerminatingTask.classLogName
            + "]";
        
        TerminatingTask.logger.trace(methodLogName);
        

    }
    // End of constructor #1.

    /**
     * Constructor which specifies the name of this task.
     * Calls the base class constructor first.<br>
     * The task is closed until {@link #open()} is called.
     * 
     * @param taskName the name of this task.
     * 
     * @exception NullPointerException if taskName is null
     */
    public TerminatingTask(String taskName)
    {

        super(taskName);
        // Do this first of all to log timing information.
        final String methodLogName = 
            "TerminatingTask::TerminatingTask(String) [for task "
            + taskName
            + "]";
        
        TerminatingTask.logger.trace(methodLogName);

    }
    // End of constructor #2.

    // -------------------------------------------------------------------------
    // Public and protected methods
    // -------------------------------------------------------------------------

    /**
     * Returns null.
     * 
     * @return null
     */
    public final Message get()
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "TerminatingTask::get() [for task " + super.getTaskName() + "]";
        
        TerminatingTask.logger.trace(methodLogName);
        
        return null;

    }
    // End of get() method for TerminatingTask.

    /**
     * Returns null.
     * 
     * @return null
     */
    public final Message get(long blockPeriod)
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "TerminatingTask::get(long) [for task " + super.getTaskName() + "]";
        
        TerminatingTask.logger.trace(methodLogName);
        
        return null;

    }
    // End of get(long) method for TerminatingTask.

    /**
     * This method drops through immediately to the putNext method.
     * 
     * @param message the message to be passed to the putNext method
     */
    public final void put(Message message)
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "TerminatingTask::put() [for task " + super.getTaskName() + "]";
        
        TerminatingTask.logger.trace(methodLogName);

        // Call the putNext method
        this.putNext(message);

    }
    // End of put() method for TerminatingTask.

    /**
     * Drops the message; nothing is forwarded to the next task.
     * 
     * @param message the message to be dropped
     */
    public final void putNext(Message message)
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "TerminatingTask::putNext() [for task " + super.getTaskName() + "]";
        
        TerminatingTask.logger.trace(methodLogName);

        // Log message.
        TerminatingTask.logger.debug(methodLogName + " - dropping message.");

    }
    // End of putNext() method for TerminatingTask.

}
// End of TerminatingTask class.
