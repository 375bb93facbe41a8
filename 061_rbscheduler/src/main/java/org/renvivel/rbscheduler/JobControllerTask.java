package org.renvivel.rbscheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

 /**
 * Pipeline task for controlling job execution for received reduction blocks.
 *
 * @see JobExecutorTask
 *
 */
public class JobControllerTask extends ProcessingTask {
    /**
     * Logger for this class.
     */
    static final Logger logger = Logger.getLogger(JobControllerTask.class);

    /**
     * Log name for this class.
     */
    private static final String classLogName = "JobControllerTask";

    /**
     * Configuration for reduction block scheduler.
     */
    private final RBSConfiguration configuration;

    /**
     * Job executor.
     */
    private final JobExecutorTask jobExecutor;

    /**
     * Instrument names.
     */
    private final List<String> instrumentNames;

    /**
     * Default instrument name.
     */
    private final String defaultInstrumentName;

    /**
     * Number of reduction blocks that are in progress.
     */
    private int numRBsInProgress = 0;

    /**
     * Lists of input reduction blocks that are waiting to be processed. This is
     * an instrument to pending Reduction Block list mapping.
     *
     * @invar pendingRBListMap != null;
     *        ForAll key: String;
     *                   this.pendingRBListMap.keySet().contains(key) <=>
     *                   this.instrumentNames.contains(key).
     *
     */
    private final Map<String, List<RBSMessage>> pendingRBListMap;

    /**
     * Reduction blocks currently being processed. This is an instrument to
     * Active RB Queue mapping.
     *
     * @invar activeRBQueueMap != null;
     *        ForAll key: String;
     *                   this.activeRBQueueMap.keySet().contains(key) <=>
     *                   this.instrumentNames.contains(key).
     */
    private final Map<String, Queue<RBSMessage>> activeRBQueueMap;

    /**
     * Current jobs that are executing. This is an instrument to active job
     * hash code queue mapping.
     *
     * @invar activeJobQueueMap != null;
     *        ForAll key: String;
     *                   this.activeJobQueueMap.keySet().contains(key) <=>
     *                   this.instrumentNames.contains(key).
     */
    private final Map<String, Queue<Integer>> activeJobQueueMap;

    /**
     * Active Parent Reduction Block Map for each job. This is a job hash code
     * to Reduction Block mapping.
     */
    private final Map<Integer, RBSMessage> jobParentRBMap = new HashMap<Integer, RBSMessage>();

    /**
     * Active Job Queue Map for each active Reduction Block. This is a Reduction
     * Block to active job hash code queue mapping.
     */
    private final Map<RBSMessage, Queue<Integer>> rbActiveJobQueueMap = new HashMap<RBSMessage, Queue<Integer>>();

    /**
     * Message to instruct this task to finish.
     *
     */
    private Message finishMessage = null;

    /**
     * Constructs a job controller task according to the supplied configuration.
     *
     * @param configuration
     *            configuration for reduction block scheduler.
     *
     * @throws NullPointerException
     *             if configuration is null.
     *
     * @ensures this.jobExecutor != null and
     *          this.configuration == configuration and
     *          this.jobParentRBMap != null and
     *          this.rbActiveJobQueueMap != null
     */
    JobControllerTask(final RBSConfiguration configuration) throws NullPointerException {
        super("JobControllerTask", 1, 0);

        logger.trace(classLogName + "::JobControllerTask()");

        // Ensure that the configuration is not null.
        if (configuration == null) {
            logger.fatal(classLogName + "::JobControllerTask() - configuration must not be null.");
            throw new NullPointerException(classLogName + "::JobControllerTask() - configuration must not be null.");
        }

        // Retrieve the configuration.
        this.configuration = configuration;
        this.instrumentNames = configuration.getInstrumentNames();
        // Reduction blocks whose instrument has no entry in the maps are handled under this name.
        // It must therefore be one of the instrument names, or the fallback lookups in
        // placeMessages, resolveJobs and resolveRB return null.
        this.defaultInstrumentName = configuration.getString("rbs.default.instrument.name");

        // Create and open the job executor task.
        this.jobExecutor = new JobExecutorTask(configuration);
        // Finished jobs are handed back to this task. That is why canProcessMessage accepts
        // JobMessage objects in states 1 to 3, and why process() closes the executor together with
        // this task.
        this.jobExecutor.setNextTask(this);
        this.jobExecutor.open();

        // Construct the various maps.
        // The temporary maps required for construction.
        final Map<String, List<RBSMessage>> pendingRBListMap = new HashMap<String, List<RBSMessage>>();
        final Map<String, Queue<RBSMessage>> activeRBQueueMap = new HashMap<String, Queue<RBSMessage>>();
        final Map<String, Queue<Integer>> activeJobQueueMap = new HashMap<String, Queue<Integer>>();

        // Single-slot queue shared by all instruments when parallel reduction
        // blocks are not allowed.
        final Queue<RBSMessage> singularQueue = new ArrayBlockingQueue<RBSMessage>(1);

        // Set up the maps.
        for (int i = 0; i < this.instrumentNames.size(); i++) {
            // Get the configuration for the current instrument.
            final RBSInstrumentConfiguration instrumentConfiguration = configuration.getInstrumentConfiguration(this.instrumentNames
                    .get(i));

            // A LinkedList keeps arrival order, and queueRBs always takes the head, so the blocks
            // of one instrument become active first in, first out. Every instrument gets an entry,
            // as the map invariants require. The active job queue created below needs an effective
            // maximum of at least 1, since ArrayBlockingQueue rejects a capacity of zero or less.
            pendingRBListMap.put(this.instrumentNames.get(i), new LinkedList<RBSMessage>());

            // activeRBQueue is an instrument to active Reduction Blocks queue
            // mapping. We must create different types of queue depending on
            // these constraints:
            if (!configuration.getBoolean("rbs.allow.parallel.rbs")) {
                // Only one Reduction Block can be active across all
                // instruments, so the same single-slot queue is added to the
                // map for each instrument.
                activeRBQueueMap.put(this.instrumentNames.get(i), singularQueue);

            } else if (!instrumentConfiguration.getBoolean("rbs.instrument.allow.parallel.rbs")) {
                // Only one Reduction Block can be actively processed for this
                // instrument at a time, but multiple instruments can be active.
                activeRBQueueMap.put(this.instrumentNames.get(i), new ArrayBlockingQueue<RBSMessage>(1));

            } else {
                // Multiple Reduction Blocks can be actively processed for this
                // instrument at a time.
                activeRBQueueMap.put(this.instrumentNames.get(i), new LinkedList<RBSMessage>());
            }

            // The active job queue is bounded by the instrument's effective
            // maximum number of parallel jobs.
            activeJobQueueMap.put(this.instrumentNames.get(i), new ArrayBlockingQueue<Integer>(instrumentConfiguration
                    .getInteger("rbs.instrument.effective.maximum.parallel.jobs").intValue()));
        }

        // Make the maps unmodifiable.
        this.pendingRBListMap = Collections.unmodifiableMap(pendingRBListMap);
        // Only the key sets are frozen. The lists and queues stored as values are still changed in
        // place by the other methods.
        this.activeRBQueueMap = Collections.unmodifiableMap(activeRBQueueMap);
        this.activeJobQueueMap = Collections.unmodifiableMap(activeJobQueueMap);
    }

    /**
     * Returns true if the supplied Message can be processed by this task.
     * Only JobMessage objects (type 7) in the cancelled, successful or failed
     * state, RBSMessage objects (type 6) in state 1 and FINISH Messages
     * (type 1) can be processed.
     *
     * @param message
     *            Message object under consideration.
     *
     * @return true if the Message in its current state can be processed;
     *         false otherwise.
     */
    protected boolean canProcessMessage(final Message message) {
        logger.trace(classLogName + "::canProcessMessage()");

        // Check whether the specified message can be processed.
        if ((message instanceof RBSMessage) && (message.getMessageType() == RBSMessage.REDUCTION_BLOCK)) {
            // Incoming reduction blocks must be in state 1.
            final RBSMessage rbMessage = (RBSMessage) message;
            // Any other state is rejected. resolveRB later promotes state 1 to 4, so a block is
            // expected to arrive in state 1.
            final boolean canProcess = rbMessage.getRBState() == 1;

            logger.debug(classLogName + "::canProcessMessage()" + (canProcess ? " - can" : " - cannot") + " process message [" + rbMessage.getMessageIDString() + "].");
            return canProcess;

        }

        // States 1 to 3 are the ones the executor sets after running a job. A job still in state 0
        // is left for the executor, which accepts only that state.
        if ((message instanceof JobMessage) && (message.getMessageType() == JobMessage.REDUCTION_BLOCK_JOB)) {
            final JobMessage jobMessage = (JobMessage) message;
            // We can process any JobMessage objects that are in the
            // cancelled, successful or failed state.
            final boolean canProcess = jobMessage.getJobState() == 1 || jobMessage.getJobState() == 2
                    || jobMessage.getJobState() == 3;

            logger.debug(classLogName + "::canProcessMessage()" + (canProcess ? " - can" : " - cannot") + " process message [" + jobMessage.getMessageIDString() + "].");
            return canProcess;

        }

        // FINISH is accepted whatever its class. placeMessages records it, and finishing waits
        // until no reduction block is in progress.
        if (message.getMessageType() == Message.MSG_FINISH) {
            logger.debug(classLogName + "::canProcessMessage() - can process message [" + message.getMessageTypeString() + "].");
            return true;
        }

        logger.debug(classLogName + "::canProcessMessage() - cannot process message [" + message.getMessageTypeString() + "].");

        // All other Message objects cannot be processed.
        return false;

    }

    /**
     * Processes the supplied list of input messages.
     *
     * <p>
     * The following steps are taken:
     *
     * <ol>
     * <li> Received reduction blocks are added to the pending lists of their
     *      instruments, received job messages are collected and a FINISH
     *      message is recorded.
     *
     * <li> Finished jobs are resolved. Reduction Blocks whose jobs have all
     *      finished are resolved and added to the message list for output.
     *
     * <li> Pending Reduction Blocks are moved into the active queues.
     *
     * <li> Jobs of the active Reduction Blocks are queued for execution until
     *      the job quotas are reached.
     *
     * <li> If instructed to finish and no Reduction Blocks are in progress,
     *      the FINISH message is output and this task and its job executor
     *      are closed.
     * </ol>
     *
     * @param messages
     *            the input messages to process; receives the output messages.
     *
     * @throws AssertionError
     *             if an unexpected message or job state is encountered.
     */
    protected void process(final List<Message> messages) {
        logger.trace(classLogName + "::process()");

        // Assign all incoming messages to the list of pending reduction blocks
        // and the job list.
        final LinkedList<JobMessage> jobList = placeMessages(messages);

        // All received messages must have been taken from the list.
        if (!messages.isEmpty()) {
            // The same list collects this call's output below, so anything left over here would be
            // passed on again as output.
            final String errorString = classLogName + "::process() - message list not empty [" + messages.size() + " elements] after message reception stage.";
            logger.fatal(errorString);
            throw new AssertionError(errorString);
        }

        // Resolve Job objects received.
        resolveJobs(jobList, messages);

        // Queue the Reduction Blocks and Job objects for execution.
        queueRBs();
        // Order matters. resolveJobs runs first so that slots freed by finished jobs and blocks
        // are refilled in the same call. queueRBs runs before this because queueJobs reads the job
        // queue that queueRBs creates in rbActiveJobQueueMap for each newly active block.
        queueJobs();

        // Finish up if no jobs are left to process and instructed to finish up.
        if ((numRBsInProgress == 0) && (finishMessage != null)) {
            // Resolved blocks are already in messages, so FINISH is appended after them. A FINISH
            // received while blocks are still running stays recorded and is acted on in a later
            // call, once the last block is resolved.
            logger.info(classLogName + "::process() - no reduction blocks are left to process.");

            //Instructed to terminate, so add to messages to be output.
            messages.add(finishMessage);

            // A task can only finish once on reception of a FINISH task.
            finishMessage = null;

            // Terminate the job executor.
            jobExecutor.close();

            // Cancel self.
            close();
            logger.debug(classLogName + "::process() - task closure initiated.");

        } else {
            logger.info(classLogName + "::process() - " + numRBsInProgress + " reduction block" + (numRBsInProgress == 1 ? " is" : "s are") + " currently in progress.");
        }

    }


    /**
     * Empties the supplied list of messages, adding received reduction blocks
     * to the pending list of their instrument, recording a FINISH message and
     * returning the received job messages.
     *
     * @param messages
     *            the message list to process.
     *
     * @return the list of received JobMessage objects.
     *
     * @throws AssertionError
     *             if a reduction block is received whilst this task is
     *             finishing up or if a message of an unexpected type is
     *             received.
     */
    private LinkedList<JobMessage> placeMessages(final List<Message> messages) {
        logger.trace(classLogName + "::placeMessages()");

        Iterator<Message> messographer = messages.iterator();
        Message message = null;
        RBSMessage rbMessage = null;
        JobMessage jobMessage = null;
        final LinkedList<JobMessage> jobList = new LinkedList<JobMessage>();
        String instrument = null;

        // Sort the received messages.
        while (messographer.hasNext()) {
            message = messographer.next();

            // Reset to null for next iteration.
            rbMessage = null;
            jobMessage = null;

            // Each message is removed before it is handled, including one that ends in an
            // AssertionError, so the list is empty on normal return, as process() requires.
            // Removing through the iterator avoids ConcurrentModificationException.
            messographer.remove();

            // Assign the received jobs and Reduction Blocks.
            switch (message.getMessageType()) {
                // The cast relies on type 6 being carried only by RBSMessage objects;
                // canProcessMessage admits type 6 only for that class.
                case 6:
                    rbMessage = (RBSMessage) message;
                    instrument = rbMessage.getReductionBlock().getInstrument();
                    // Assign all received Reduction Blocks to the pending
                    // Reduction Block list of their instrument as long as the
                    // finish up flag is not set. Unknown instruments use the
                    // default instrument's list.
                    if (finishMessage == null) {
                        // Unknown instruments share the default instrument's list, and so also
                        // share its active queues and job limit.
                        List<RBSMessage> pendingRBList =
                                this.pendingRBListMap.get(instrument);
                        if (pendingRBList == null) {
                            pendingRBList =
                                    this.pendingRBListMap.get(this.defaultInstrumentName);
                        }
                        pendingRBList.add(rbMessage);
                        // Counted on arrival, not on activation, so blocks that are still pending
                        // also hold back FINISH. The count drops only when resolveJobs resolves
                        // the block.
                        this.numRBsInProgress++;

                        logger.debug(classLogName +
                                "::placeMessages() - message received containing " + rbMessage.getMessageIDString() +
                                " for instrument [" + instrument + "].");

                    }
                    // No Reduction Block may arrive once finishing up.
                    else {
                        final String errorString = classLogName +
                               "::placeMessages() - message received containing " +
                                rbMessage.getMessageIDString() + ", but this task is finishing up.";
                        logger.fatal(errorString);
                        // Order within one batch matters: blocks placed before the FINISH message
                        // are accepted, while a block after it ends here.
                        throw new AssertionError(errorString);
                    }
                    break;

                case 7:
                    // Collect the job for resolution.
                    jobMessage = (JobMessage) message;
                    jobList.add(jobMessage);
                    logger.debug(classLogName +
                            "::placeMessages() - message received containing " +
                            jobMessage.getMessageIDString() + ".");
                    break;

                case 1:
                    // A second FINISH replaces the first; only one is ever output.
                    finishMessage = message;
                    logger.debug(classLogName + "::placeMessages() - this task has been instructed to finish up.");
                    break;

                default:
                    final String errorString = classLogName +
                            "::placeMessages() - cannot process message [" +
                            message.getMessageTypeString() + "].";
                    logger.fatal(errorString);
                    throw new AssertionError(errorString);
            }
        }

        return jobList;
    }

    /**
     * Moves pending Reduction Blocks of each instrument into the instrument's
     * active Reduction Block queue while it has room, and creates an active
     * job queue for each newly active Reduction Block.
     */
    private void queueRBs() {
        logger.trace(classLogName + "::queueRBs()");

        RBSInstrumentConfiguration instrumentConfiguration = null;
        List<RBSMessage> pendingRBList = null;
        Queue<RBSMessage> activeRBQueue = null;

        // Instruments are visited in configuration order. With the shared single-slot queue, the
        // first instrument with a pending block takes the slot.
        for (int j = 0; j < this.instrumentNames.size(); j++) {
            // Get the configuration for the current instrument.
            instrumentConfiguration = this.configuration.getInstrumentConfiguration(this.instrumentNames.get(j));
            pendingRBList = this.pendingRBListMap.get(this.instrumentNames.get(j));
            activeRBQueue = this.activeRBQueueMap.get(this.instrumentNames.get(j));

            // The head is offered before it is removed. A block that does not fit (offer returns
            // false on a full ArrayBlockingQueue) therefore stays at the head of the pending list.
            // An unbounded LinkedList always accepts, so its whole list is drained.
            while ((!pendingRBList.isEmpty()) &&
                    (activeRBQueue.offer(pendingRBList.get(0)))) {
                logger.info(classLogName + "::queueRBs() - " + pendingRBList.get(0).getMessageIDString() + " queued for execution.");

                // Prepare a queue for the jobs of this Reduction Block. Several
                // of its jobs can only be active at once if both the general
                // and the instrument setting allow parallel main jobs.
                if (this.configuration.getBoolean("rbs.allow.parallel.main.jobs") &&
                    instrumentConfiguration.getBoolean("rbs.instrument.allow.parallel.main.jobs")) {
                    // An unbounded queue lets queueJobs start every job of a stage, subject to the
                    // instrument's limit. The capacity-1 queue below allows one active job per
                    // block, so a stage with three jobs runs them one after another.
                    this.rbActiveJobQueueMap.put(pendingRBList.get(0),
                                                 new LinkedList<Integer>());
                } else {
                    // Only one job of this reduction block can be active.
                    this.rbActiveJobQueueMap
                            .put(pendingRBList.get(0), new ArrayBlockingQueue<Integer>(1));
                }

                // Removed only after its job queue is recorded. Every block in an active queue
                // thus has an entry in rbActiveJobQueueMap, which queueJobs and resolveJobs use
                // without a null check.
                pendingRBList.remove(0);
            }
        }
    }

    /**
     * Resolves the supplied finished jobs, removing them from the active job
     * queues. A failed job marks its Reduction Block as failed and cancels
     * the Reduction Block's remaining jobs. Reduction Blocks that have no
     * active or pending jobs left are resolved and added to the supplied list.
     *
     * @param jobList the list of JobMessage objects to process.
     *
     * @param resolvedRBList the list that receives the resolved
     *                       Reduction Blocks.
     *
     * @throws AssertionError if a job is in an unexpected state.
     */
    private void resolveJobs(final LinkedList<JobMessage> jobList, final List<Message> resolvedRBList) {
        logger.trace(classLogName + "::resolveJobs()");

        JobMessage jobMessage = null;
        Integer jobKey = null;
        RBSMessage rbMessage = null;
        Queue<Integer> rbActiveJobQueue = null;
        Queue<Integer> instrumentActiveJobQueue = null;

        while (!jobList.isEmpty()) {
            jobMessage = jobList.remove(0);
            // Jobs are tracked by hash code, the same key queueJobs used to queue the job and
            // cancelRBJobs uses to cancel it. A returned message must yield the same hash code.
            jobKey = jobMessage.hashCode();
            // Every received job must have been queued by this task. A job without an entry gives
            // a null parent, and getReductionBlock() below then throws.
            rbMessage = this.jobParentRBMap.get(jobKey);

            // The list of current active jobs.
            rbActiveJobQueue = this.rbActiveJobQueueMap.get(rbMessage);
            // Same fallback as in placeMessages, so the job is removed from the queue it was
            // counted in.
            instrumentActiveJobQueue = activeJobQueueMap.get(rbMessage.getReductionBlock().getInstrument());
            if (instrumentActiveJobQueue == null) {
                instrumentActiveJobQueue = activeJobQueueMap.get(this.defaultInstrumentName);
            }

            // Remove this from the active job queues.
            rbActiveJobQueue.remove(jobKey);
            // Removing the key from both queues frees one slot in the block's quota and one in the
            // instrument's, which queueJobs can refill later in this call.
            instrumentActiveJobQueue.remove(jobKey);
            this.jobParentRBMap.remove(jobKey);

            // Resolve the jobs.
            switch (jobMessage.getJobState()) {
                // Cancellation does not change the reduction block's state.
                case 1:
                    logger.info(classLogName + "::resolveJobs() - " + jobMessage.getMessageIDString() + ": cancellation complete.");
                    break;
                case 2:
                    logger.info(classLogName + "::resolveJobs() - " + jobMessage.getMessageIDString() + " has been successfully executed.");
                    break;
                case 3:
                    logger.error(classLogName + "::resolveJobs() - " + jobMessage.getMessageIDString() + " has failed.");
                    // Mark the Reduction Block as failed.
                    rbMessage.getReductionBlock().setRBState(3);

                    logger.error(classLogName + "::resolveJobs() - " + rbMessage.getMessageIDString() + " has failed.");
                    // Cancel all remaining jobs for this Reduction Block.
                    logger.error(classLogName + "::resolveJobs() - cancelling jobs for " + rbMessage.getMessageIDString() + ".");
                    // Jobs still active are cancelled and return later in state 1, while pending
                    // jobs are dropped. The block therefore resolves once the last cancelled job
                    // returns.
                    cancelRBJobs(rbMessage);
                    break;
                default:
                    // This is a coding error, so throw up.
                    final String errorString = classLogName +
                            "::resolveJobs() - cannot process " +
                            jobMessage.getMessageIDString() + ".";
                    logger.fatal(errorString);
                    throw new AssertionError(errorString);
            }

            // The reduction block is only resolved if there are no active
            // jobs that belong to it remaining.
            if ((rbActiveJobQueue.isEmpty()) &&
                     resolveRB(rbMessage)) {
                // Pass the resolved Reduction Block on.
                resolvedRBList.add(rbMessage);
                // Balances the increment in placeMessages; process() emits FINISH only when this
                // reaches zero. While later stages still have pending jobs, resolveRB returns
                // false and queueJobs starts the next stage instead.
                --this.numRBsInProgress;
            }

        }

    }


    /**
     * Cancels the active jobs of the supplied Reduction Block and discards
     * its pending jobs.
     *
     * @param rbMessage the Reduction Block Message whose jobs to cancel.
     */
    private void cancelRBJobs(final RBSMessage rbMessage) {
        logger.trace(classLogName + "::cancelRBJobs()");

        // Cancel all executing jobs of the same parent failed Reduction Block.
        final Queue<Integer> rbActiveJobsQueue = this.rbActiveJobQueueMap.get(rbMessage);

        // Keys stay in the block's active queue until their cancelled JobMessage returns through
        // resolveJobs; this loop only asks the executor to cancel them.
        Iterator<Integer> jobKeyIterator = rbActiveJobsQueue.iterator();
        while (jobKeyIterator.hasNext()) {
            this.jobExecutor.cancelJob(jobKeyIterator.next());
        }

        // Clear the jobs that were waiting for execution.
        for (int i = 0; i < 5; i++) {
            rbMessage.getJobMessages(i).clear();
        }
        logger.debug(classLogName + "::cancelRBJobs() - jobs for " + rbMessage.getMessageIDString() + " cancelled.");
    }

    /**
     * Resolves the supplied Reduction Block if it has no pending jobs left,
     * returning true if it was resolved and had its management data removed or
     * otherwise returning false.
     *
     * @param message the current Reduction Block Message to resolve.
     *
     * @return true if the Reduction Block had finished, otherwise false.
     */
    private boolean resolveRB(final RBSMessage message) {
        logger.trace(classLogName + "::resolveRB()");

        // Any job still pending for a stage keeps the Reduction Block open.
        for (int i = 0; i < 5; i++) {
            // A block with pending jobs in any stage stays active even when nothing is running.
            if (!message.getJobMessages(i).isEmpty()) {
                logger.debug(classLogName + "::resolveRB() - " + message.getMessageIDString() + " still has jobs pending for stage [" + JobMessage.getJobStageString(i) + "].");
                return false;
            }
        }

        // A Reduction Block that has not failed is marked as completed.
        if (message.getRBState() == 1) {
            message.getReductionBlock().setRBState(4);
            logger.info(classLogName + "::resolveRB() - all jobs have been successfully executed for " + message.getMessageIDString() + ".");
        }

        // Remove all management data for this Reduction Block.
        Queue<RBSMessage> rbQueue = this.activeRBQueueMap.get(message.getReductionBlock().getInstrument());
        if (rbQueue == null) {
            rbQueue = this.activeRBQueueMap.get(this.defaultInstrumentName);
        }
        // Freeing the active slot lets queueRBs, which runs after resolveJobs in process(),
        // activate the next pending block in the same call.
        rbQueue.remove(message);
        this.rbActiveJobQueueMap.remove(message);

        return true;
    }

    /**
     * Queues jobs of the active Reduction Blocks of every instrument for
     * execution. For an instrument, queuing stops as soon as its active job
     * queue is full.
     *
     * @throws AssertionError
     *             if an active Reduction Block has no jobs to queue for any
     *             job stage.
     */
    private void queueJobs() {
        logger.trace(classLogName + "::queueJobs()");

        Iterator<RBSMessage> rbMonitorIterator = null;
        Queue<RBSMessage> activeRBQueue = null;
        RBSMessage rbMessage = null;

        // Loop over the active Reduction Blocks of each instrument, queuing
        // up their pending jobs. When the instrument cannot queue further
        // jobs, queueJobs returns false and queuing for it is ended.
        for (int i = 0; i < this.instrumentNames.size(); i++) {
            activeRBQueue = this.activeRBQueueMap.get(this.instrumentNames.get(i));
            // Iterating the live queue is sound here because queueJobs(String, RBSMessage) never
            // adds or removes reduction blocks.
            rbMonitorIterator = activeRBQueue.iterator();
            while (rbMonitorIterator.hasNext()) {
                // The current stage is read only when the block has active jobs, so its value
                // before any job is queued is never consulted. A block with active jobs whose
                // current stage is fully queued is passed over, so the next stage starts only
                // after every job of the current stage has finished.
                rbMessage = rbMonitorIterator.next();
                // Jobs are queued if the Reduction Block has no active jobs or
                // its current job stage still has pending jobs.
                if ((rbActiveJobQueueMap.get(rbMessage).isEmpty() ||
                     !rbMessage.getJobMessages(rbMessage.getCurrentJobStage()).isEmpty())
                    && !queueJobs(this.instrumentNames.get(i), rbMessage)) {
                    // The instrument's job queue is full, so don't attempt to
                    // queue jobs for the next Reduction Block.
                    break;
                }
            }
        }
    }

    /**
     * Queues the pending jobs of the first job stage of the supplied
     * Reduction Block that still has pending jobs, until all jobs of that
     * stage are queued or the Reduction Block's or the instrument's active
     * job queue is full.
     *
     * @param instrumentName the instrument whose active blocks are being
     *                       queued, named in the log.
     *
     * @param rbMessage the Reduction Block whose jobs to queue.
     *
     * @return false if the instrument's active job queue is full, otherwise
     *         true.
     *
     * @throws AssertionError
     *             if the supplied Reduction Block has no jobs to execute for
     *             any job stage.
     */
    private boolean queueJobs(String instrumentName, RBSMessage rbMessage) {
        logger.trace(classLogName + "::queueJobs(String, RBSMessage)");


        // Looked up by the block's own instrument, with the same fallback as in resolveJobs, so the
        // job is counted in the queue it is later removed from.
        Queue<Integer> instrumentJobQueue = this.activeJobQueueMap.get(rbMessage.getReductionBlock().getInstrument());
        if (instrumentJobQueue == null) {
            instrumentJobQueue = this.activeJobQueueMap.get(this.defaultInstrumentName);
        }
        Queue<Integer> rbJobQueue = this.rbActiveJobQueueMap.get(rbMessage);
        List<JobMessage> jobParamsList = null;
        JobMessage jobMessage = null;
        Integer jobKey = null;

        // Find the first job stage with pending jobs and queue its jobs.
        for (int i = 0; i <= 4; i++) {
            jobParamsList = rbMessage.getJobMessages(i);
            if (!jobParamsList.isEmpty()) {
                while (!jobParamsList.isEmpty()) {
                    jobMessage = jobParamsList.get(0);
                    jobKey = jobMessage.hashCode();
                    // The block's quota is taken first and given back if the instrument's quota is
                    // full, so neither queue holds the key of a job that was not started. For
                    // example, with an instrument limit of 2 and two blocks of three parallel jobs
                    // each, the first block gets two jobs and the second none in this call.
                    if (rbJobQueue.offer(jobKey)) {
                        if (instrumentJobQueue.offer(jobKey)) {
                            logger.info(classLogName + "::queueJobs(String, RBSMessage) - queued " + jobMessage.getMessageIDString() + ".");

                            // Recorded before the job is handed over, because resolveJobs needs it
                            // to find the block when the job returns.
                            this.jobParentRBMap.put(jobKey, rbMessage);
                            rbMessage.setCurrentJobStage(i);

                            // Remove only those jobs that can be added to the
                            // execution queue.
                            jobParamsList.remove(0);

                            jobExecutor.put(jobMessage);

                        } else {
                            // The job stays at the head of its stage list and is retried on a
                            // later call.
                            logger.debug(classLogName + "::queueJobs(String, RBSMessage) - instrument [" + instrumentName + "]: active job queue full.");

                            // Remove the current job from the Reduction
                            // Block's active job queue.
                            rbJobQueue.remove(jobKey);

                            // Stop queuing for this instrument.
                            return false;
                        }

                    } else {
                        // The Reduction Block's own job queue is full.
                        logger.debug(classLogName + "::queueJobs(String, RBSMessage) - " + rbMessage.getMessageIDString() + ": active job queue full.");

                        // Only this block is full, so true lets the caller try the instrument's
                        // next block.
                        return true;
                    }
                }

                // All jobs for this stage are added.
                logger.debug(classLogName + "::queueJobs(String, RBSMessage) - " + rbMessage.getMessageIDString() + ": all jobs queued for stage [" + JobMessage.getJobStageString(i) + "].");

                // Returns after the first stage with pending jobs; later stages wait until this
                // one has no active jobs.
                return true;
            }
        }

        // No job stages were specified (coding error).
        final String errorString = classLogName +
                "::queueJobs(String, RBSMessage) - " + rbMessage.getMessageIDString() +
                " has no jobs to execute for any job stage.";
        logger.fatal(errorString);
        // Reached only when every stage list is empty, i.e. a block was activated without any job.
        // Each reduction block must carry at least one job.
        throw new AssertionError(errorString);
    }

}
