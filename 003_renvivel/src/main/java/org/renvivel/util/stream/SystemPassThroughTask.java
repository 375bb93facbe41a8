package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * A routing task that forwards on SYSTEM messages. All other messages are 
 * dropped.
 * 
 *
 */

public class SystemPassThroughTask 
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
        Logger.getLogger(SystemPassThroughTask.class);

    /**
     * String holding the class name, used as the default task name.
     */
    private static final String classLogName = 
        "SystemPassThroughTask";

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Default constructor.
     * Calls the base class constructor with the default task name.<br>
     * The task is closed until {@link #open()} is called.
     */
    public SystemPassThroughTask()
    {

        // The default name goes through the named base constructor, so this class's name replaces
        // the base class default.
        super(SystemPassThroughTask.classLogName);
        // Do this first of all to log timing information.
        final String methodLogName = 
            "SystemPassThroughTask::SystemPassThroughTask() [for task "
            + SystemPassThroughTask.classLogName
            + "]";
        
        SystemPassThroughTask.logger.trace(methodLogName);
        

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
    public SystemPassThroughTask(String taskName)
    {

        super(taskName);
        // Do this first of all to log timing information.
        final String methodLogName = 
            "SystemPassThroughTask::SystemPassThroughTask(String) [for task "
            + taskName
            + "]";
        
        SystemPassThroughTask.logger.trace(methodLogName);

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
            "SystemPassThroughTask::get() [for task " + super.getTaskName() + "]";
        
        SystemPassThroughTask.logger.trace(methodLogName);
        
        // This task holds no messages, so get never returns one.
        return null;

    }
    // End of get() method for SystemPassThroughTask.

    /**
     * Returns null.
     * 
     * @return null
     */
    public final Message get(long blockPeriod)
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "SystemPassThroughTask::get(long) [for task " + super.getTaskName() + "]";
        
        SystemPassThroughTask.logger.trace(methodLogName);
        
        return null;

    }
    // End of get(long) method for SystemPassThroughTask.

    /**
     * This method drops through immediately to the putNext method.
     * 
     * @param message the message to be passed to the putNext method
     */
    public final void put(Message message)
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "SystemPassThroughTask::put() [for task " + super.getTaskName() + "]";
        
        SystemPassThroughTask.logger.trace(methodLogName);

        // Echo the message.
        this.putNext(message);

    }
    // End of put() method for SystemPassThroughTask.

    /**
     * Drops all non-system messages and passes all system messages to the next
     * task.
     * 
     * @param message the message to be propagated
     */
    public final void putNext(Message message)
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "SystemPassThroughTask::putNext() [for task " + super.getTaskName() + "]";
        
        SystemPassThroughTask.logger.trace(methodLogName);

        // Check whether this is a SYSTEM message (types below 6)!
        if (message.getMessageType() < 6)
        {
            SystemPassThroughTask.logger.debug(
                    methodLogName
                    + " - forwarding system message to next task.");
            // Forward the message to the next task.
            super.getNextTask().put(message);
        }
        else
        {
            // Log message.
            SystemPassThroughTask.logger.debug(
                methodLogName
                + " - dropping non-system message.");
        }

    }
    // End of putNext() method for SystemPassThroughTask.

}
// End of SystemPassThroughTask class.
