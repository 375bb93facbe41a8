package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * Provides an abstract base class for routing tasks in the portable 
 * event-stream processor. A routing task has no threads or message queue of 
 * its own; derived classes decide how messages passed to it are routed.<br><br>
 * <b>Routing tasks</b>
 * <br><br>
 * Each routing task is a component of a portable event-stream processor 
 * (see {@linkplain Module}) that is responsible for routing events (see 
 * {@linkplain Message}) received from an event stream.<br>
 * <br>
 * Other routing tasks have been derived from this class, adding behaviour 
 * specific to their purpose. For example:<br>
 * <li>
 * <ul>
 * {@linkplain SystemPassThroughTask} is a routing task that passes only system 
 * messages to the next task.
 * </ul>
 * <li>
 * <ul>
 * {@linkplain TerminatingTask} is a routing task that drops all messages.
 * </ul>
 * <br>
 * <b>Terminology</b>
 * <br><br>
 * <i>Event stream</i> = a sequence of messages
 * <br>
 *
 */

public abstract class RoutingTask 
    implements Task 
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
        Logger.getLogger(RoutingTask.class);

    /**
     * String holding the class name, used as the default task name.
     */
    private static final String classLogName = 
        "RoutingTask";
    
    // -------------------------------------------------------------------------
    // Member variables
    // -------------------------------------------------------------------------

    /**
     * String holding the task name.
     * It is private so that only this class can change it. However, access is 
     * granted to subclasses and others through the accessor method {@link 
     * #getTaskName()}.
     */
    private final String taskName;

    /**
     * boolean indicating open if true, closed if false.
     * It is private so that only this class can change it. However, access is 
     * granted to subclasses and others through {@link #isOpen()}.<br>
     * Warning - this member is not synchronised, so it should only be 
     * modified in the open and close methods.
     */
    private boolean taskOpen = false;

    /**
     * The Task which this Task forwards messages to.
     * It is private so that only this class can change it. However, access is 
     * granted to subclasses and others through the accessor method {@link 
     * #getNextTask()}.
     */
    private Task nextTask;

    /**
     * The Module which this Task belongs to, or null if it is not currently
     * assigned to one.
     * It is private so that only this class can change it. However, access is 
     * granted to subclasses and others through the accessor method {@link 
     * #getContainingModule()}.
     */
    private Module containingModule;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Default constructor.
     * Initialises all member variables, naming the task "RoutingTask".<br>
     * The task is closed until {@link #open()} is called.
     */
    public RoutingTask()
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::RoutingTask() [for task RoutingTask]";
        
        RoutingTask.logger.trace(methodLogName);
        
        /*
         *  Initialise base members.
         */
        this.taskName = RoutingTask.classLogName;
        // The default name is the shared class name, so every task created this way has the same
        // name in logs.
        this.nextTask = null;
        this.containingModule = null;
        this.taskOpen = false;

    }
    // End of constructor #1.

    /**
     * Constructor which specifies the name of this task.
     * Initialises all member variables.<br>
     * The task is closed until {@link #open()} is called.
     * 
     * @param taskName the name of this task.
     * 
     * @exception NullPointerException if taskName is null
     */
    public RoutingTask(String taskName)
            throws
                NullPointerException
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::RoutingTask(String) [for task " + taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);
        
        // Preconditions.
        if (taskName == null)
        {
            String message = 
                methodLogName
                + " - taskName must not be null.";
            
            RoutingTask.logger.fatal(message);
            throw new NullPointerException(message);
        }
        // End if.

        /*
         *  Initialise base members.
         */
        this.taskName = taskName;
        this.nextTask = null;
        this.containingModule = null;
        this.taskOpen = false;

    }
    // End of constructor #2 for RoutingTask.
    
    // -------------------------------------------------------------------------
    // Public and protected methods
    // -------------------------------------------------------------------------

    /**
     * Dummy open method.
     * All this method does is set the open flag appropriately.
     */
    public final void open()
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::open() [for task " + this.taskName + "]";

        RoutingTask.logger.trace(methodLogName);

        RoutingTask.logger.debug(methodLogName + " - opening task.");

        // Don't _actually_ do anything apart from set the Open flag.
        this.taskOpen = true;

    }
    // End of open() method for RoutingTask.

    /**
     * Checks whether this task is closed or open.
     * 
     * @return true if this task is currently open
     */
    public final boolean isOpen()
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::isOpen() [for task " + this.taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);
        
        // The flag is not synchronized, so a change made by another thread is not guaranteed to be
        // visible here.
        return this.taskOpen;

    }
    // End of isOpen() method for RoutingTask.

    /**
     * Dummy close method.
     * All this method does is set the open flag appropriately.
     */
    public final void close()
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::close() [for task " + this.taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);
        
        RoutingTask.logger.debug(methodLogName + " - closing task.");

        // Don't _actually_ do anything apart from set the Open flag.
        this.taskOpen = false;

    }
    // End of close() method for RoutingTask.

    /**
     * Dummy restart method.
     * All this method does is execute the close and open methods of this 
     * object.
     */
    public final void restart()
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::restart() [for task " + this.taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);

        RoutingTask.logger.debug(methodLogName + " - restarting task.");

        // With no threads, restarting just turns the flag off and on again. Routing behaviour is
        // the same either way.
        this.close();
        this.open();

    }
    // End of restart() method for RoutingTask.

    /**
     * Retrieves the next message from the source specified in derived classes.
     * 
     * This method needs to be supplied directly by subclasses.
     * 
     * @return the next Message, or null if none is available
     */
    public abstract Message get();

    /**
     * Retrieves the next message from the source specified in derived classes, 
     * on the condition that one becomes available within the specified time 
     * period.
     * 
     * This method needs to be supplied directly by subclasses.
     * 
     * @param blockPeriod the maximum number of seconds to wait for a new 
     * message, or 0 to wait indefinitely
     * 
     * @return the next Message, or null if none is available
     */
    public abstract Message get(long blockPeriod);

    /**
     * A method used to transfer a Message to the location dictated by derived 
     * classes.
     * 
     * Derived classes need to supply the full method directly.
     * 
     * @param message the message to be passed to this task
     */
    public abstract void put(Message message);

    /**
     * A method to pass Messages onto the next task.
     * Derived classes may choose not to forward messages, e.g. TerminatingTask.
     * 
     * @param message the message to be propagated
     */
    public abstract void putNext(Message message);

    /**
     * Returns the name of this task.
     * 
     * @return the name of this task.
     */
    public final String getTaskName()
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::getTaskName() [for task " + this.taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);
        
        return this.taskName;

    }
    // End of getTaskName() method for RoutingTask.

    /**
     * Fetches the next task in this task's pipeline, or null if it is not set.
     * 
     * @return the next task in this task's pipeline, or null if it is not set
     */
    public final Task getNextTask()
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::getNextTask() [for task " + this.taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);
        
        return this.nextTask;

    }
    // End of getNextTask() method for RoutingTask.

    /**
     * Sets the next task in this task's pipeline, and returns the original 
     * next task, or null if it was not previously set.
     * This may only be called while this task is closed.
     * 
     * @param nextTask the task to be assigned as the next in this tasks 
     * pipeline
     * 
     * @return the next task in this task's pipeline prior to updating nextTask,
     * or null if a next task was not previously set
     * 
     * @exception AssertionError if this task is open on entry to this method
     */
    public final Task setNextTask(Task nextTask)
    {

        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::setNextTask() [for task " + this.taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);
        
        // Assertion check: task must be closed when calling here!
        if (RoutingTask.this.isOpen())
        {
            String logMessage = 
                methodLogName
                + " - task must not be open when calling this method.";
            
            RoutingTask.logger.fatal(logMessage);
            throw new AssertionError(logMessage);
        }
        // End if.
    
        // Temp for current task.
        Task oldTask = this.nextTask;
    
        // Set next task.
        this.nextTask = nextTask;
    
        RoutingTask.logger.debug(
            methodLogName 
            + " - next task set [previously: "
            + (oldTask == null 
              ? "null][now: " 
              	  : oldTask.getTaskName() + "][now: ")
              + (this.nextTask == null 
                ? "null]."
                : this.nextTask.getTaskName() + "]."));
    
        // Return the old task.
        return oldTask;
    
    }
    // End of setNextTask() method for RoutingTask.

    /**
     * Returns a handle to the Module containing this Task or null if it is not 
     * currently assigned to one.
     * 
     * @return the Module which this Task belongs to, or null if it is not currently
     * assigned to one.
     */
    public final Module getContainingModule()
    {
    
        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::getContainingModule() [for task " + this.taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);
        
        // Return a handle to the Module containing this object.
        return this.containingModule;
    
    }
    // End of getContainingModule() method for RoutingTask.

    /**
     * Assigns the Module which will contain this Task.
     * It returns null by default, but will return the previously assigned 
     * Module if one has already been set.
     * 
     * @param containingModule the Module to assign as the parent of this Task
     * 
     * @return the Module which was previously set as the container of this 
     * task, or null
     * 
     * @exception AssertionError if this task is open on entry to this method
     */
    public final Module setContainingModule(Module containingModule)
    {
    
        // Do this first of all to log timing information.
        final String methodLogName = 
            "RoutingTask::setContainingModule() [for task " + this.taskName + "]";
        
        RoutingTask.logger.trace(methodLogName);
        
        // Assertion check: task must be closed when calling here!
        if (RoutingTask.this.isOpen())
        {
            String logMessage = 
                methodLogName
                + " - task must not be open when calling this method.";
            
            RoutingTask.logger.fatal(logMessage);
            throw new AssertionError(logMessage);
        }
        // End if.
    
        // Temp for current module.
        Module oldModule = this.containingModule;
    
        // Set containing module.
        this.containingModule = containingModule;
    
        RoutingTask.logger.debug(methodLogName + " - containing module set.");
    
        // Return the old module.
        return oldModule;
    
    }
    // End of setContainingModule() method for RoutingTask.

}
// End of RoutingTask class.
