package org.renvivel.rbscheduler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.misc.SystemCommand;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Pipeline task to execute jobs for reduction blocks in parallel.
 * 
 * @see JobControllerTask
 * 
 */
public class JobExecutorTask extends ProcessingTask {
    /**
     * Logger for this class.
     */
    static final Logger logger = Logger.getLogger(JobExecutorTask.class);
    
    /**
     * Log name for this class.
     */
    private static final String classLogName = "JobExecutorTask";
    
    /**
     * Command cache for all threads in this task, keyed by thread name.
     */
    private final ConcurrentHashMap<String, SystemCommand> commandMap;
    
    /**
     * The load factor for the commandMap.
     */
    private static final float COMMAND_MAP_LOAD_FACTOR = 0.75f;

    /**
     * Filename suffix for standard output files.
     */
    private final String standardOutputFilenameSuffix;
    
    /**
     * Filename suffix for standard error files.
     */
    private final String standardErrorFilenameSuffix;
    
    /**
     * Job cancellation map to asynchronously cancel jobs. This is a job hash
     * code to job command mapping that is populated when jobs are executing.
     * A job hash code mapped to null marks a job cancelled before execution.
     * 
     * @invar jobCancellationMap != null
     */
    private final HashMap<Integer, SystemCommand> jobCancellationMap =
            new HashMap<Integer, SystemCommand>();
    
    /**
     * Constructs a job executor task according to the supplied configuration.
     * 
     * @param configuration configuration for reduction block scheduler.
     * 
     * @throws NullPointerException if configuration is null.
     */
    JobExecutorTask(final RBSConfiguration configuration) throws NullPointerException {
        // The configuration is dereferenced here before any check can run, since the super call
        // must come first. A null configuration therefore fails with a NullPointerException.
        super("JobExecutorTask", configuration.getInteger("rbs.effective.maximum.parallel.jobs"),
              0, JobMessageComparator.getInstance());

        logger.trace(classLogName + "::JobExecutorTask()");

        // Get the parameters from the configuration.
        final int taskAllowance = configuration.getInteger("rbs.effective.maximum.parallel.jobs").intValue();

        // Sized to hold taskAllowance entries without resizing: for 4, the capacity is (int) (4 /
        // 0.75 + 1) = 6. The concurrency level is also taskAllowance, as each thread writes its
        // own entry.
        this.commandMap = new ConcurrentHashMap<String, SystemCommand>((int) (taskAllowance / COMMAND_MAP_LOAD_FACTOR + 1), COMMAND_MAP_LOAD_FACTOR, taskAllowance);
        
        // The suffixes are appended to the job stage name to form the names
        // of the files receiving a command's standard output and standard
        // error.
        this.standardOutputFilenameSuffix = configuration.getString("rbs.job.command.standard.output.filename.suffix");
        this.standardErrorFilenameSuffix = configuration.getString("rbs.job.command.standard.error.filename.suffix");
    }
    
    /**
     * Returns true if the supplied Message can be processed by this task. Only
     * JobMessage objects (type 7) in job state 0 can be processed.
     * 
     * @param message Message object under consideration.
     * 
     * @return true if the Message in its current state can be processed;
     *         false otherwise.
     */
    protected boolean canProcessMessage(final Message message) {
        logger.trace(classLogName + "::canProcessMessage()");

        // Check whether the specified message can be processed.
        if ((message instanceof JobMessage) && (message.getMessageType() == JobMessage.REDUCTION_BLOCK_JOB)) {
            final JobMessage jobMessage = (JobMessage) message;
            // Only jobs still to run are taken. The states 1 to 3 set in process() are the ones
            // JobControllerTask accepts back.
            final boolean canProcess = jobMessage.getJobState() == 0;
            
            logger.debug(classLogName + "::canProcessMessage()" +
                    (canProcess ? " - can" : " - cannot") + " process message [" + jobMessage.getMessageIDString() + "].");
            return canProcess;
            
        } else {
            logger.debug(classLogName + "::canProcessMessage() - cannot process message [" + message.getMessageTypeString() + "].");

            // All other Message objects cannot be processed.
            return false;
        }
    }

    /**
     * Processes the supplied list of input messages. The command of each
     * JobMessage is executed and the job state is set to cancelled, successful
     * or failed.
     * 
     * @param messages the input JobMessage objects to process.
     * 
     * @throws AssertionError if a job has an unknown job stage or an unknown
     *                        job state results.
     */
    protected void process(final List<Message> messages) {
        logger.trace(classLogName + "::process()");

        int commandState = 0;
        
        // Unchecked cast that relies on canProcessMessage having admitted only JobMessage objects.
        for (final JobMessage jobMessage : (List<JobMessage>) (List) messages) {
            
            logger.debug(classLogName + "::process() - executing " + jobMessage.getMessageIDString() + ".");
            
            commandState = 0;
            // Stages 0 to 4 match the stage range used by JobControllerTask.
            switch (jobMessage.getJobStage()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    commandState = executeCommand(jobMessage);
                    // The state is set before it is checked, so the message carries it even if the
                    // assertion below is thrown.
                    jobMessage.setJobState(commandState);
                
                    switch (commandState) {
                        case 1:
                            // The job was cancelled.
                            logger.debug(classLogName + "::process() - " + jobMessage.getMessageIDString() + " cancelled.");
                            break;
                        case 2:
                            // The job was successfully executed.
                            logger.debug(classLogName + "::process() - " + jobMessage.getMessageIDString() + " successfully executed.");
                            break;
                        case 3:
                            // The job failed.
                            logger.error(classLogName + "::process() - " + jobMessage.getMessageIDString() + " failed.");
                            break;
                        default:
                            // This is a coding error, so throw up.
                            final String errorString = classLogName + "::process() - unknown job state [" +
                                    JobMessage.getJobStateString(commandState) +
                                    "] encountered.";
                            logger.fatal(errorString);
                            throw new AssertionError(errorString);
                        }
                    break;

                default:
                    final String errorString = classLogName +
                            "::process() - message received containing " +
                            jobMessage.getMessageIDString() + ", which belongs to an unknown RB job stage.";
                    logger.fatal(errorString);
                    throw new AssertionError(errorString);
            }
        }
    }

    /**
     * Executes the job command associated with the specified job message and
     * saves its standard output and standard error in the working directory,
     * returning the resulting job state.
     * 
     * @param jobMessage the job message whose command is executed.
     * 
     * @return 1 if the job was cancelled, 2 if it was successfully executed
     *         or 3 if it failed.
     */
    private int executeCommand(final JobMessage jobMessage) {
        logger.trace(classLogName + "::executeCommand()");

        // Determine the command line, working directory and timeout period.
        final String commandLine = jobMessage.getCommandLine();
        final File workingDirectory = jobMessage.getWorkingDirectory();
        final long timeout = jobMessage.getTimeout();
        
        // Jobs of stage 2 also carry their job index in the file names.
        final String jobStageBasename = jobMessage.getJobStageString() + 
                ((jobMessage.getJobStage() == 2) ? ("-" + jobMessage.getJobIndexString()) : "");
        // For stage 2 the base name is the stage string, a hyphen and the job index. The outputs
        // of several stage-2 jobs in one working directory therefore get distinct file names.
        final String standardOutputFilename = jobStageBasename + standardOutputFilenameSuffix;
        final String standardErrorFilename = jobStageBasename + standardErrorFilenameSuffix;

        // 0 means that no outcome has been determined yet.
        int result = 0;
        
        // Configure and execute the command. 
        SystemCommand command = commandMap.get(Thread.currentThread().getName());
        // Each thread reuses its own command. A thread runs one job at a time, so the command
        // line, working directory and timeout are set afresh below for every job.
        if (command == null) {
            command = new SystemCommand(null, "", 0, Thread.currentThread().getName());
            commandMap.put(Thread.currentThread().getName(), command);
        }
        logger.debug(classLogName + "::executeCommand() - preparing to execute command [" +
                commandLine + "] in working directory [" + workingDirectory + (timeout > 0 ?
                        ("] with a " + timeout + " second timeout.") : "]."));
        
        command.setCommandLine(commandLine);
        command.setWorkingDirectory(workingDirectory);
        command.setTimeout(timeout);
        // Register and execute the job. If the job could not be registered, then
        // this means the job was cancelled.
        final Integer jobKey = jobMessage.hashCode();
        // The key is the same hash code JobControllerTask passes to cancelJob. Registration runs
        // under this task's lock, so a cancel either comes first and is honoured here, or finds
        // the command and interrupts it.
        if (registerJob(jobKey, command)) {
            try {
                command.execute();
                
            } catch (InterruptedException e) {
                logger.debug(classLogName + "::executeCommand() - job cancelled during command execution.");
                // Interruption is how cancelJob stops a running command, so it counts as
                // cancellation rather than failure.
                result = 1;
                
            } catch (IOException e) {
                logger.error(classLogName + "::executeCommand() - I/O error [" + e.getMessage() + "] whilst attempting to execute command.");
                result = 3;
                
            } catch (TimeoutException e) {
                logger.error(classLogName + "::executeCommand() - command timeout exceeded after " + timeout +
                             ((timeout != 1) ? " seconds." : " second.") + " Command terminated.");
                result = 3;
            }
            // Unregistered after every caught outcome, so the key is no longer mapped once the job
            // ends.
            unregisterJob(jobKey);
            
        } else {
            logger.debug(classLogName + "::executeCommand() - job cancelled prior to command execution.");
            result = 1;
        }
        
        // Judge the exit status only if no outcome has been determined yet.
        if (result == 0) {
            // Reached only when execute returned normally; any non-zero exit status counts as
            // failure.
            if (command.getExitStatus() == 0) {
                logger.debug(classLogName + "::executeCommand() - command successfully executed.");
                result = 2;
                
            } else {
                logger.error(classLogName + "::executeCommand() - command failed with exit status [" + command.getExitStatus() + "].");
                result = 3;
            }
        }
        
        // Save the standard output and standard error output files.
        if (!FileSystemOperations.writeStringToFile(command.getStandardOutputString(), false, new File(workingDirectory, standardOutputFilename))) {
            // Output is saved for every outcome, including cancellation. A failed write turns any
            // result, even success or cancellation, into failure, which makes JobControllerTask
            // fail the whole reduction block.
            logger.error(classLogName + "::executeCommand() - unable to save standard output for command.");
            result = 3;
        }
        if (!FileSystemOperations.writeStringToFile(command.getStandardErrorString(), false, new File(workingDirectory, standardErrorFilename))) {
            logger.error(classLogName + "::executeCommand() - unable to save standard error output for command.");
            result = 3;
        }
        
        if (result == 3) {
            logger.error(classLogName + "::executeCommand() - execution failed for command line [" +
                         commandLine + "] in working directory [" + workingDirectory + "].");
        }

        return result;
    }
    
    /**
     * Cancels a job with the specified hash code. An executing job is
     * interrupted; otherwise the job is registered as cancelled.
     * 
     * @param jobHashCode the hash code of the JobMessage of the job to cancel.
     * 
     * @throws NullPointerException if <i>jobHashCode</i> is null.
     */
    synchronized void cancelJob(final Integer jobHashCode) throws NullPointerException {
        logger.trace(classLogName + "::cancelJob()");

        if (jobHashCode == null) {
            final String errorString = classLogName + 
                    "::cancelJob() - jobHashCode must not be null.";
            logger.fatal(errorString);
            throw new NullPointerException(errorString);
        }
        
        // cancelJob, registerJob and unregisterJob are synchronized on this task, so this lookup
        // and the put below cannot interleave with a registration. A null result covers both an
        // unregistered job and one already marked cancelled; either way the mark is set.
        final SystemCommand command = jobCancellationMap.get(jobHashCode);
        if (command != null) {
            // The job is executing, so interrupt its command.
            command.interrupt();
            logger.debug(classLogName + "::cancelJob() - interrupting job command.");
            
        } else {
            // Map the job to null so that it is not executed when it is
            // registered.
            jobCancellationMap.put(jobHashCode, null);
            logger.debug(classLogName + "::cancelJob() - job registered as cancelled.");
        }
    }
    
    /**
     * Registers the supplied job for execution, putting the supplied command
     * referenced against jobHashCode into the job cancellation map and returning
     * true if the execution can proceed, but otherwise returning false and
     * removing the supplied hash code from the job cancellation map.
     * 
     * @param jobHashCode the hash code of the job to register.
     * 
     * @param command the system command to register for execution.
     * 
     * @return true if job execution can proceed, otherwise false.
     * 
     * @throws IllegalStateException if the supplied job code is mapped to a non-null
     *                               <code>SystemCommand</code> entity in the job cancellation
     *                               map. This indicates that the same job is already
     *                               executing.
     */
    private synchronized boolean registerJob(final Integer jobHashCode, final SystemCommand command) throws IllegalStateException {
        logger.trace(classLogName + "::registerJob()");

        // A non-null command means this key is already executing.
        if (jobCancellationMap.get(jobHashCode) != null) {
            final String errorString = classLogName +
                    "::registerJob() - this job is already executing.";
            logger.fatal(errorString);
            throw new IllegalStateException(errorString);
         }
        
        // A mapping without command means that the job has been cancelled, so
        // remove it and return false.
        if (jobCancellationMap.containsKey(jobHashCode)) {
            // The cancellation mark is consumed, so it prevents only one execution.
            jobCancellationMap.remove(jobHashCode);
            logger.debug(classLogName + "::registerJob() - this job has been cancelled.");
            return false;
            
        // Otherwise, place the mapping and return true.
        }
        jobCancellationMap.put(jobHashCode, command);
        logger.debug(classLogName + "::registerJob() - job registered as executing.");
        return true;
    }
    
    /**
     * Unregisters the supplied job, removing it from the job cancellation map
     * if it is registered there.
     * 
     * @param jobHashCode the hash code of the job to unregister.
     */
    private synchronized void unregisterJob(final Integer jobHashCode) {
        logger.trace(classLogName + "::unregisterJob()");

        if (jobCancellationMap.containsKey(jobHashCode)) {
            jobCancellationMap.remove(jobHashCode);
            logger.debug(classLogName + "::unregisterJob() - job unregistered.");
        }
        else {
            logger.debug(classLogName + "::unregisterJob() - this job is not registered.");
        }
    }
    
}
