package org.renvivel.util.stream;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Provides an abstract base class for all active tasks in the portable 
 * event-stream processor (i.e. processing tasks). All processing tasks must 
 * extend this class.<br><br>
 * <b>Processing tasks</b>
 * <br><br>
 * Each processing task is a component of a portable event-stream processor 
 * (see {@linkplain Module}) that is responsible for manipulating events (see 
 * {@linkplain Message}) received from an event stream.<br>
 * <br>
 * A processing task is responsible for retrieving messages from its message 
 * queue and selecting those messages that it can process. A message list 
 * containing these messages is then passed to its 
 * {@link #process(java.util.List)} method. The purpose of that method is to 
 * apply a task-specific algorithm to those messages. When necessary, this 
 * processing may result in alteration of the payload of existing messages, or 
 * creation of new messages. After the process method exits, this task 
 * retrieves all messages remaining in its message list and forwards them to 
 * the next task in its pipeline. If one wants to drop a message instead, that 
 * message must be removed from the list passed to the 
 * {@link #process(java.util.List)} method.<br>
 * <br>
 * A task must determine which messages it can process and which it cannot. 
 * This is done through the {@link #canProcessMessage(Message) 
 * canProcessMessage} method. It is this method that a subclass needs to 
 * override to provide its own matching algorithm. If a subclass can process 
 * all messages received by the task it is in, then {@link 
 * #canProcessMessage(Message) canProcessMessage} should always return 
 * <i>true</i>.<br>
 * <br>
 * <b>Terminology</b>
 * <br><br>
 * <i>Event stream</i> = a sequence of messages
 * <br>
 *
 */

public abstract class ProcessingTask
        implements Task, Runnable 
{
    // -------------------------------------------------------------------------
    // Static constants
    // -------------------------------------------------------------------------

    /**
     * Permits access to the log file.
     * It is static so that one can easily change the logging level for 
     * this class.
     */
    static final Logger logger = Logger.getLogger(ProcessingTask.class);

    /**
     * String holding the class name.
     */
    private static final String classLogName = "ProcessingTask";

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
     * int capturing the number of threads this task has.
     * It is private so that only this class can change it. However, access is 
     * granted to subclasses through {@link #getNumTaskThreads()}.<br>
     * This number cannot be altered after the task has been constructed.
     */
    private final int numTaskThreads;

    /**
     * Array of threads allocated to this task.
     * The size is established by the constructor, using the numTaskThreads 
     * value, and it cannot be changed thereafter. The elements of this array 
     * do not become valid thread references until the task is opened.
     */
    private final Thread[] taskThreads;

    /**
     * Semaphore used to track the threads attached to this task.
     * It is private so that only this class can change it.<br>
     * It starts with numTaskThreads permits. Each task thread acquires one 
     * permit when it starts and releases it again when it terminates, so the 
     * task is open whenever fewer than numTaskThreads permits are available.
     */
    private final Semaphore threadPermits;

    /**
     * boolean indicating whether this task has started the closure process.
     * It is private to ensure that only this class can change it.<br>
     * Values:<br>
     * true = task closure has been initiated
     * <br>
     * false = task closure is not currently in progress
     */
    private boolean taskClosureEnabled;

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

    /**
     * BlockingQueue<Message> holding Messages to be processed by this task.
     * It is a FIFO queue by default, or a priority queue ordered by the 
     * Comparator passed to the constructor.
     * Elements cannot be added to it except through the {@link #put(Message)} 
     * method.
     */
    private final BlockingQueue<Message> msgQueue;

    /**
     * Specifies the maximum number of seconds that the task threads will block 
     * waiting for the next message.
     * A value of zero indicates that the task threads will block indefinitely 
     * for a message. If no message is received within a non-zero period, the 
     * task thread carries on with an empty message list.
     */
    private final long maxBlockPeriod;


    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Constructor
     * 
     * Initialises all member variables.<br>
     * The task is not started until {@link #open()} is called.<br>
     * This constructor specifies the task's message queue as being FIFO, i.e.
     * messages are retrieved in the order they are received from the previous 
     * task. Use {@link 
     * #ProcessingTask(String,int,long,Comparator)} to create a task with a 
     * priority queue.
     * 
     * @param taskName the name of this task (must not be null)
     * @param numTaskThreads the number of threads to allocate to this task (must be >= 1)
     * @param maxBlockPeriod the maximum period to block on queue.get before returning null
     * 
     * @exception IllegalArgumentException if numTaskThreads &lt; 1
     * @exception NullPointerException if taskName is null
     */

    public ProcessingTask(
        String taskName,
        int numTaskThreads,
        long maxBlockPeriod)
        throws
            IllegalArgumentException,
            NullPointerException
    {
        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::ProcessingTask() [for task " + taskName + "]";
        logger.trace(methodLogName + ".");

        // Preconditions.
        if (taskName == null)
        {
            String message =
                    methodLogName
                    + " - taskName must not be null.";

            logger.fatal(message);
            throw new NullPointerException(message);
        }
        else if (numTaskThreads < 1)
        {
            String message =
                    methodLogName
                    + " - numTaskThreads must not be less than 1.";

            logger.fatal(message);
            throw new IllegalArgumentException(message);
        }

        /*
         * Initialise base members.
         */
        this.taskName = taskName;
        this.nextTask = null;
        this.containingModule = null;
        this.taskClosureEnabled = false;

        /*
         *  Initialise Semaphore to allow numTaskThreads permits to be retrieved.
         */
        this.threadPermits = new Semaphore(0);
        // Permits start at numTaskThreads, for example 3. Each task thread takes one on start and
        // returns one on exit, so 3 available means closed and 0 means every thread is running.
        // isOpen, open and close all depend on that count.
        this.threadPermits.release(numTaskThreads);

        /*
         * Initialise remaining member variables.
         */
        this.numTaskThreads = numTaskThreads;
        this.taskThreads = new Thread[this.numTaskThreads];

        // The FIFO queue is unbounded, so put never blocks here for lack of space. The
        // interrupt-retry loop in put only matters for a queue that can block.
        this.msgQueue = new LinkedBlockingQueue<Message>();

        this.maxBlockPeriod = maxBlockPeriod;

    }
    // End of constructor #1 for ProcessingTask.

    /**
     * Constructor
     * 
     * Initialises all member variables.<br>
     * The task is not started until {@link #open()} is called.<br>
     * This constructor specifies the task's message queue as being a 
     * PriorityBlockingQueue with a specified Comparator used to determine 
     * message priority. Use 
     * {@link #ProcessingTask(String,int,long)} to create a task with a 
     * FIFO queue.
     * 
     * @param taskName the name of this task.
     * @param numTaskThreads the number of threads to allocate to this task (must 
     * be >= 1).
     * @param maxBlockPeriod the maximum period to block on queue.get before
     * returning null.
     * @param messagePriorityComparator the Comparator to be used by this task 
     * to determine priority of added Messages for processing.
     * 
     * @exception IllegalArgumentException if numTaskThreads &lt; 1.
     * @exception NullPointerException if taskName is null.
     * @exception NullPointerException if messagePriorityComparator is null.
     */

    public ProcessingTask(
        String taskName,
        int numTaskThreads,
        long maxBlockPeriod,
        Comparator<Message> messagePriorityComparator)
        throws
            IllegalArgumentException,
            NullPointerException
    {
        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::ProcessingTask() [for task " + taskName + "]";
        logger.trace(methodLogName + ".");

        // Preconditions.
        if ((taskName == null)
        	|| (messagePriorityComparator == null))
        {
            String message =
                    methodLogName
                    + " - taskName ["
                    + taskName
                    + "] and messagePriorityComparator ["
                    + messagePriorityComparator
                    + "] must not be null.";

            logger.fatal(message);
            throw new NullPointerException(message);
        }
        else if (numTaskThreads < 1)
        {
            String message =
                    methodLogName
                    + " - numTaskThreads must not be less than 1.";

            logger.fatal(message);
            throw new IllegalArgumentException(message);
        }

        /*
         * Initialise base members.
         */
        this.taskName = taskName;
        this.nextTask = null;
        this.containingModule = null;
        this.taskClosureEnabled = false;

        /*
         *  Initialise Semaphore to allow numTaskThreads permits to be retrieved.
         */
        this.threadPermits = new Semaphore(0);
        this.threadPermits.release(numTaskThreads);

        /*
         * Initialise remaining member variables.
         */
        this.numTaskThreads = numTaskThreads;
        this.taskThreads = new Thread[this.numTaskThreads];

        // 11 is only the initial capacity; the priority queue grows as needed, so it bounds
        // nothing. Messages that the comparator ranks equal are not guaranteed to come out in
        // arrival order.
        this.msgQueue =
                new PriorityBlockingQueue<Message>(
                        11,
                        messagePriorityComparator);

        this.maxBlockPeriod = maxBlockPeriod;

    }
    // End of constructor #2 for ProcessingTask.


    // -------------------------------------------------------------------------
    // Public and protected methods
    // -------------------------------------------------------------------------

    /**
     * Opens this task and starts it running.
     * Once open, the task's threads will continue to run until close() is 
     * called, either from a different thread or on receipt of a stream 
     * shutdown message.<br>
     * <br>
     * If this method is called on a task that is already open 
     * then there is effectively no action.
     * <br>
     * Otherwise this method starts numTaskThreads threads and waits until each 
     * of them has acquired its permit from the threadPermits Semaphore. This 
     * ensures that {@link #isOpen()} will return <i>true</i> once this method 
     * has exited for this task.
     */
    public final synchronized void open()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::open() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        logger.debug(methodLogName + " - opening task with " + numTaskThreads
                + ((numTaskThreads == 1) ? " thread." : " threads."));

        // The task counts as open while any thread still holds a permit. A thread that is still
        // finishing from an earlier close therefore makes this call do nothing rather than start
        // extra threads.
        if (!isOpen())
        {

            logger.debug(methodLogName + " - disabling task closure.");

            /*
             * Clear the taskClosureEnabled flag so that an interrupt of a task
             * thread is not treated as a closure request.
             */
            this.taskClosureEnabled = false;

            /*
             * Local variable to hold a different (but recognisable) name for
             * each thread.
             */
            String threadName;

            /*
             * Create and start the specified number of threads.
             */
            for (int i = 0;
                i < this.numTaskThreads;
                i++)
            {
                // Set thread name.
                threadName =
                    this.taskName
                    + ((this.numTaskThreads == 1) ? "" : "[" + i + "]");

                logger.debug(methodLogName
                        + " - starting task thread ["
                        + threadName
                        + "].");

                // Create and start thread.
                this.taskThreads[i] =
                    new Thread(this, threadName);
                this.taskThreads[i].start();

            }
            // End for.

            /*
             * Wait for each thread to be started up.
             */
            boolean interruptDetected = Thread.interrupted();		// Zero the thread's interrupted status.

            // Waiting and notifying share the threadPermits monitor with run(). Each thread calls
            // notify() after taking its permit, and this loop checks the count again after every
            // wake-up, so open() does not return until all permits are gone.
            synchronized (this.threadPermits)
            {
                // Wait until all permits have been acquired by the task threads.
                while (this.threadPermits.availablePermits() != 0)
                {
                    // Wait for notification and retest.
                    try
                    {
                        // Only this method's own monitor is released here. The lock on the task
                        // object stays held for the whole wait, so other synchronized methods on
                        // this task block until every thread is running.
                        this.threadPermits.wait();
                    }
                    catch (InterruptedException ie)
                    {
                        logger.debug(methodLogName
                                + " - interrupt received whilst waiting for all task threads to exit.");
                        interruptDetected = true;
                    }

                }
                // End while.

            }
            // End synchronized block.

            if (interruptDetected)
            {
                // Any interrupt that arrived during the wait is restored only after all threads
                // are up. Open therefore always finishes instead of stopping partway.
                Thread.currentThread().interrupt();
            }

            logger.debug(methodLogName + " - task open.");

        }
        else
        {
            // Inform user that nothing is happening.
            logger.debug(methodLogName + " - task already open.");
        }
        // End if.

    }
    // End of open() method for ProcessingTask.

    /**
     * Checks whether this task is currently open.
     * The task is open if any of its threads holds a permit, i.e. if fewer 
     * than numTaskThreads permits are available from the threadPermits 
     * Semaphore.
     * 
     * @return true if the task is open
     */
    public final synchronized boolean isOpen()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::isOpen() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        // With 3 threads, 3 available permits means closed, and 0, 1 or 2 means at least one
        // thread is alive.
        return (this.threadPermits.availablePermits() != this.numTaskThreads);

    }
    // End of isOpen() method for ProcessingTask.

    /**
     * Closes this task.
     * Once closed, the task will accept all messages sent to it using {@link
     * #put(Message) put}, but this only serves to queue them up for when the 
     * task is next opened.<br>
     * <br>
     * The taskClosureEnabled flag is set and all task threads are interrupted. 
     * This method then waits until the task threads have released their 
     * permits. If it is called from within one of this task's own threads, it 
     * waits for all other task threads only; the calling thread completes the 
     * closure once it leaves its processing loop.
     */
    public final synchronized void close()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::close() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        logger.debug(methodLogName + " - closing task.");

        if (isOpen())
        {
            logger.debug(methodLogName + " - enabling task closure.");

            /*
             * Set the taskClosureEnabled flag so that interrupted task threads
             * terminate.
             */
            this.taskClosureEnabled = true;

            boolean callerIsTaskThread = false;

            logger.debug(methodLogName + " - interrupting task threads.");

            /*
             * Interrupt each thread, and find out whether this method is being
             * called from within a task thread.
             */
            Thread currentThread = Thread.currentThread();

            // Every task thread is interrupted, including the caller when the caller is one of
            // them. The caller's own interrupt is cleared again just below.
            for (int i = 0;
                i < this.numTaskThreads;
                i++)
            {
                // See if calling thread is a task thread.
                if (currentThread == this.taskThreads[i])
                {
                    // When close is called from within a task thread, the calling thread cannot
                    // release its permit until this method returns. Waiting for it here would
                    // deadlock.
                    callerIsTaskThread = true;
                }

                // Interrupt the thread.
                this.taskThreads[i].interrupt();

            }
            // End for.

            /*
             * Determine the number of permits required to indicate that all task
             * threads have terminated.
             */
            int requiredPermits =
                    callerIsTaskThread
                    ? numTaskThreads - 1
                    : numTaskThreads;

            /*
             * Clear the interrupt status of the calling thread so that the 
             * following wait operation can take place.
             */

            boolean interruptDetected = Thread.interrupted();

            /*
             * Wait for all task threads to enter their shutdown phase.
             */
            synchronized (this.threadPermits)
            {
                // Wait for the required permits to become available.
                while (this.threadPermits.availablePermits() != requiredPermits)
                {
                    // Wait for notification and retest.
                    try
                    {
                        // The lock on the task object is held throughout this wait, and run()
                        // never calls a synchronized method during shutdown, so no thread waits on
                        // another here.
                        this.threadPermits.wait();
                    }
                    catch (InterruptedException ie)
                    {
                        logger.debug(methodLogName
                                + " - interrupt received whilst waiting for all task threads to exit.");
                        interruptDetected = true;
                    }

                }
                // End while.

            }
            // End synchronized block.

            if (interruptDetected)
            {
                // When the caller is a task thread, this restores the interrupt that stops its
                // processing loop. That thread then releases the last permit itself.
                currentThread.interrupt();
            }

            if (callerIsTaskThread)
            {
                logger.debug(methodLogName + " - task closing.");
            }
            else
            {
                logger.debug(methodLogName + " - task closed.");
            }

        }
        else
        {
            // Inform user that nothing is happening.
            logger.debug(methodLogName + " - task already closed.");
        }
        // End if-else.

    }
    // End of close() method for ProcessingTask.

    /**
     * Restarts this task by closing it and opening it again.<br>
     * This method must never be called from one of this task's own threads.
     * 
     * @exception AssertionError if called from a task thread of this task
     */
    public final synchronized void restart()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::restart() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        // Find out whether this method is being called from within a task

        // thread.
        boolean callerIsTaskThread = false;

        // See if calling thread is a task thread.
        for (int i = 0;
            i < this.numTaskThreads;
            i++)
        {

            // See if calling thread is a task thread.
            if (Thread.currentThread() == this.taskThreads[i])
            {
                // When called from a task thread, close would return before the caller's permit is
                // released. The open that follows would then see the task as still open and do
                // nothing.
                callerIsTaskThread = true;
            }

        }
        // End for.

        if (callerIsTaskThread)
        {
            
            String logMessage =
                    methodLogName
                    + " - this method must not be called from a task thread.";

            logger.fatal(logMessage);
            throw new AssertionError(logMessage);

        }
        // End if.

        logger.debug(methodLogName + " - restarting task.");

        // restart() holds the object lock through both calls, so no other open or close can slip
        // in between them.
        this.close();
        this.open();

    }
    // End of restart() method for ProcessingTask.

    /**
     * The main processing thread for this task.
     * After acquiring a thread permit, it loops until the thread is 
     * interrupted. In this loop, this method:<br>
     * <li>
     * <ul>
     *  calls {@link #get(long)} to retrieve the next waiting Message, if any.
     * </ul>
     * <li>
     * <ul>
     * closes the task if a stream shutdown message is received.
     * </ul>
     * <li>
     * <ul>
     * calls {@link #canProcessMessage(Message)} to determine whether the Message
     * is one this task can process, and if so adds it to the message list.
     * </ul>
     * <li>
     * <ul>
     * passes the message list to the {@link #process(List)} method.
     * </ul>
     * <li>
     * <ul>
     * forwards all Messages remaining in the list, followed by any 
     * unprocessed Message, to the next task.
     * </ul>
     * <br>
     * When interrupted during task closure, the thread releases its permit 
     * and terminates.
     * 
     * @exception IllegalStateException if the thread is interrupted while 
     * task closure is not in progress
     * 
     */
    public final void run()
            throws
                IllegalStateException
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::run() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        logger.debug(methodLogName + " - task thread started.");

        /*
         * Local variable to hold the message retrieved at the top of the loop.
         */
        Message message = null;

        /*
         * List holding the Messages to be processed by this task.
         */
        LinkedList<Message> msgList = new LinkedList<Message>();

        /*
         * Acquire a permit from the threadPermits Semaphore to indicate that
         * this thread has started up (it will be returned before it terminates). 
         * Then, notify a monitor after this to signal that this allocation has 
         * been done.
         */
        synchronized (this.threadPermits)
        {

            // Acquire a permit. If permit not gained, fatal error!
            if (!this.threadPermits.tryAcquire())
            {
                String logMessage =
                        methodLogName
                        + " - unable to acquire thread permit.";

                logger.fatal(logMessage);
                throw new AssertionError(logMessage);
            }
            // End if.

            // Notify the thread that started this task that it is initialised.
            this.threadPermits.notify();

        }
        // End synchronized block.

        /*
         * Loop until interrupted, retrieving a message with get, processing
         * it if this task can, and forwarding all messages to the next task.
         */
        try
        {
        do
        {
            // Assertion check: msgList should be empty at top of loop!
            if (!msgList.isEmpty())
            {
                String logMessage =
                        methodLogName
                        + " - message list not empty ["
                        + msgList.size()
                        + " elements] at start of task thread loop.";

                logger.fatal(logMessage);
                throw new AssertionError(logMessage);
            }
            // End if.

            logger.debug(methodLogName + " - waiting on message queue.");

            // Try to get the first message.
            message = ProcessingTask.this.get(this.maxBlockPeriod);
            if (message == null)
            {
                logger.debug(methodLogName + " - no messages available.");
            }
            else
            {
                // Check for system message signalling stream shutdown (type 0).
                if (message.getMessageType() == Message.MSG_SHUTDOWN)
                {
                    logger.debug(
                            methodLogName
                            + " - stream shutdown command received; initiating task closure.");

                    ProcessingTask.this.taskClosureEnabled = true;
                    for (int i = 0; i < ProcessingTask.this.numTaskThreads; i++)
                    {
                        ProcessingTask.this.taskThreads[i].interrupt();
                    }

                    // As close() does for a task thread, wait for the other task threads to
                    // release their permits, but without the task's lock, which a thread already
                    // inside close() holds. The interrupt ends this loop afterwards.
                    Thread.interrupted();
                    synchronized (this.threadPermits)
                    {
                        while (this.threadPermits.availablePermits() < this.numTaskThreads - 1)
                        {
                            try
                            {
                                this.threadPermits.wait();
                            }
                            catch (InterruptedException ie)
                            {
                                // Keep waiting; the interrupt is restored below.
                            }
                        }
                    }
                    Thread.currentThread().interrupt();
                }
                // End if.
    
                // Retrieve all of the messages that we're interested 
                //  in processing.
                if (ProcessingTask.this.canProcessMessage(message))
                {
                    logger.debug(
                            methodLogName
                            + " - message received for this task to process.");

                    // This message is for processing.
                    msgList.add(message);
                    // Clearing the reference marks the message as handed to the list. Only
                    // messages this task cannot process reach the unprocessed forward below.
                    message = null;
                }
                // End if.

            }
            // End if-else.

            logger.debug(methodLogName + " - starting task-specific processing.");

            // Process it.
            ProcessingTask.this.process(msgList);

            logger.debug(
                    methodLogName
                    + " - task-specific processing complete.");

            if (!msgList.isEmpty())
            {
                logger.debug(
                        methodLogName
                        + " - forwarding processed messages to next task.");
            }
            // End if.

            // Forward all processed Messages retrieved to the next task.
            while (!msgList.isEmpty())
            {
                // Forwarding happens in list order. The head is removed only after putNext
                // returns, so if putNext throws, the message stays in the list and the thread
                // ends, returning its permit.
                ProcessingTask.this.putNext(msgList.getFirst());
                msgList.removeFirst();
            }
            // End while.

            if (message != null)
            {
                logger.debug(methodLogName
                        + " - forwarding unprocessed message to next task.");

                // Forward the unprocessed message to the next task.
                ProcessingTask.this.putNext(message);
            }
            // End if.

        }
        while (!Thread.interrupted());
        }
        catch (RuntimeException re)
        {
            // Return this thread's permit so that the task can still be closed.
            synchronized (this.threadPermits)
            {
                this.threadPermits.release();
                this.threadPermits.notifyAll();
            }
            throw re;
        }
        // End do loop.

        // If interrupt received and task closure enabled, terminate task
        // thread.
        if (ProcessingTask.this.taskClosureEnabled)
        {
            logger.debug(
                    methodLogName
                    + " - task thread interrupted; task closure in progress. Terminating now.");

            /*
             * Release this thread's permit, sync point indicating that
             * the thread is about to close.
             */
            synchronized (this.threadPermits)
            {
                // Return a permit.
                this.threadPermits.release();

                // Fatal error if too many permits available.
                if (this.threadPermits.availablePermits()
                        > this.numTaskThreads)
                {
                    String logMessage =
                            methodLogName
                            + " - too many thread permits released.";

                    logger.fatal(logMessage);
                    throw new AssertionError(logMessage);
                }
                else
                {
                    // Notify every waiting thread: a closer and a task thread that took the
                    // shutdown message may both be waiting.
                    this.threadPermits.notifyAll();
                }

            }
            // End synchronized block.

        }
        else
        {
            // Task thread received interrupt whilst supposed to be running.
            // Something is wrong!
            String logMessage =
                    methodLogName
                    + " - task thread received an unexpected interrupt.";

            logger.fatal(logMessage);
            throw new IllegalStateException(logMessage);
        }

    }
    // End of run() method for ProcessingTask.

    /**
     * Retrieves the next message from the message queue, blocking 
     * indefinitely until one is available.
     * 
     * @return the first Message in the queue or NULL if none available and this
     * method was interrupted
     */
    public final Message get()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::get() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        // 0 is the block-forever value, so this call returns only on a message or an interrupt.
        return (ProcessingTask.this.get(0));

    }
    // End of get() method for ProcessingTask.

    /**
     * Retrieves the next message from the message queue, on the condition that 
     * one becomes available within the specified time period.
     * A value of zero blocks indefinitely for a message.<br>
     * If the current thread is interrupted while waiting, its interrupt status 
     * is restored and null is returned.
     * 
     * @param blockPeriod the maximum number of seconds to wait for a new 
     * message, or 0 to wait indefinitely
     * 
     * @return the first Message in the queue or NULL if none became available 
     * within the specified number of seconds or this method was interrupted
     */
    public final Message get(long blockPeriod)
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::get(long) [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        Message message = null;

        // Get the next message, blocking if necessary.
        try
        {
            // No max block period limit?
            if (blockPeriod == 0)
            {
                // Block forever or until something available.
                message = msgQueue.take();

            }
            else
            {
                // Block for a max of specified number of seconds or until 
                //  something available.
                message =
                        msgQueue.poll(
                                blockPeriod,
                                TimeUnit.SECONDS);

            }
            // End if-else.

        }
        catch (InterruptedException ie)
        {
            logger.debug(methodLogName
                    + " - interrupt received whilst waiting for message.");
            // The interrupt is restored rather than swallowed. The run() loop relies on it,
            // through Thread.interrupted, to notice a closure request during a blocking wait.
            Thread.currentThread().interrupt();
        }

        if (message == null)
        {
            logger.debug(methodLogName + " - no message retrieved.");
        }
        else
        {
            logger.debug(methodLogName + " - message retrieved.");
        }
        // End if.

        return message;

    }
    // End of get(long) method for ProcessingTask.

    /**
     * Method to add a single Message to this task's message queue.
     * The message is queued if this task can process it or if it does not 
     * permit fast forwarding; otherwise it is passed straight on to the next 
     * task.<br>
     * Interrupts received whilst queueing are remembered and the interrupt 
     * status of the calling thread is restored once the message is queued.
     * 
     * @param message the message to be added to the queue
     */
    public final void put(Message message)
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::put() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        // Add message to MsgQueue.
        if (this.canProcessMessage(message)
        		|| !message.permitsFastForwarding())
        {
            // Ensure that on termination, the interrupt status is regenerated.
            boolean interruptDetected = Thread.interrupted(); //zero the thread's interrupt status

            while (true)
            {
                try
                {
                    this.msgQueue.put(message);
                    logger.debug(methodLogName + " - added message to queue.");

                    break;
                }
                catch (InterruptedException ie)
                {
                    logger.debug(methodLogName
                            + " - interrupt received whilst waiting to queue a message.");
                    interruptDetected = true;
                }

            }
            // End while.

            if (interruptDetected)
            {
                Thread.currentThread().interrupt();
            }
            // End if.

        }
        else
        {
            // Skip the queue - it is not necessary.
            this.putNext(message);
        }
        // End if-else.

    }
    // End of put() method for ProcessingTask.

    /**
     * A method for this task to pass Messages onto the next task.
     * 
     * @param message the message to be propagated
     */
    public final void putNext(Message message)
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::putNext() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        logger.debug(methodLogName + " - forwarding message to next task.");

        // nextTask is null until setNextTask is called, so forwarding before then throws
        // NullPointerException.
        this.nextTask.put(message);

    }
    // End of putNext() method for ProcessingTask.

    /**
     * Returns the name of this task.
     * 
     * @return the name of this task.
     */
    public final String getTaskName()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::getTaskName() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        return this.taskName;

    }
    // End of getTaskName() method for ProcessingTask.

    /**
     * Returns the number of threads allocated to this task.
     * 
     * @return the number of threads allocated to this task.
     */

    public final int getNumTaskThreads()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::getNumTaskThreads() [for task "
                + this.taskName
                + "]";

        logger.trace(methodLogName + ".");

        return this.numTaskThreads;

    }
    // End of getNumTaskThreads() method for ProcessingTask.

    /**
     * Returns the max poll time for this ProcessingTask.
     * 
     * @return the max poll time for this task.
     */

    public final long getMaxBlockPeriod()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::getMaxBlockPeriod() [for task "
                + this.taskName
                + "]";

        logger.trace(methodLogName + ".");

        return this.maxBlockPeriod;

    }
    // End of getMaxBlockPeriod() method for ProcessingTask.

    /**
     * Fetches the next task in this task's pipeline, or null if it is not set.
     * 
     * @return the next task in this task's pipeline, or null if it is not set
     */
    public final Task getNextTask()
    {

        // Do this first of all to log timing information.
        final String methodLogName =
                "ProcessingTask::getNextTask() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        return this.nextTask;

    }
    // End of getNextTask() method for ProcessingTask.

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
                "ProcessingTask::setNextTask() [for task " + taskName + "]";

        logger.trace(methodLogName + ".");

        // Assertion check: task must be closed when calling here!
        if (ProcessingTask.this.isOpen())
        {
            String logMessage =
                    methodLogName
                    + " - task must not be open when calling this method.";

            logger.fatal(logMessage);
            throw new AssertionError(logMessage);
        }
        // End if.

        // Temp for current task.
        Task oldTask = this.nextTask;

        // Set next task.
        this.nextTask = nextTask;

        logger.debug(methodLogName
                + " - next task set [previously: "
                + (oldTask == null
                        ? "null][now: "
                        : oldTask.getTaskName() + "][now: ")
                + (this.nextTask == null ? "null]." : this.nextTask.getTaskName()
                        + "]."));

        // Return the old task.
        return oldTask;

    }
    // End of setNextTask() method for ProcessingTask.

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
                "ProcessingTask::getContainingModule() [for task "
                + taskName
                + "]";

        logger.trace(methodLogName + ".");

        // Return a handle to the Module containing this object.
        return this.containingModule;

    }
    // End of getContainingModule() method for ProcessingTask.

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
                "ProcessingTask::setContainingModule() [for task "
                + taskName
                + "]";

        logger.trace(methodLogName + ".");

        // Assertion check: task must be closed when calling here!
        if (ProcessingTask.this.isOpen())
        {
            String logMessage =
                    methodLogName
                    + " - task must not be open when calling this method.";

            logger.fatal(logMessage);
            throw new AssertionError(logMessage);
        }
        // End if.

        // Temp for current module.
        Module oldModule = this.containingModule;

        // Set containing module.
        this.containingModule = containingModule;

        logger.debug(methodLogName + " - containing module set.");

        // Return the old module.
        return oldModule;

    }
    // End of setContainingModule() method for ProcessingTask.

    // -------------------------------------------------------------------------
    // Private and protected methods
    // -------------------------------------------------------------------------

    /**
     * Determines whether this task can process the given message.
     * 
     * Derived classes need to supply this method directly.
     * 
     * @param message the message to be tested
     * 
     * @return true if this Message can be processed by this Task
     */
    protected abstract boolean canProcessMessage(Message message);

    /**
     * Applies the task-specific processing to a list of messages.
     * Messages may be removed from the list to drop them.<br>
     * All messages remaining in the list after this method exits will be 
     * passed to the next task.<br>
     * 
     * Derived classes need to supply this method directly.
     * 
     * @param messageList a list of Messages to process.
     */
    protected abstract void process(
            List<Message> messageList);

}
// End of ProcessingTask class.
