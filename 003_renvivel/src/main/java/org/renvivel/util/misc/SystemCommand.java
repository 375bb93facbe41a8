package org.renvivel.util.misc;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 *  <P>
 *  Executes a system command line, optionally in a working directory and with
 *  a timeout, and collects its standard output, standard error and exit status.
 */

public class SystemCommand
{
	/*
	 * Class data.
	 */

	/**
	 * The logger for this class.
	 */
	static final Logger logger = Logger.getLogger(SystemCommand.class);

	/**
	 * The name of this class.
	 */
	private static final String classLogName = "SystemCommand";


	/*
	 * Instance data.
	 */

	/**
	 * True until the first call to execute().
	 */
	private boolean newSystemCommand = true;

	/**
	 * The command line to execute.
	 */
	private volatile String commandLine = null;

	/**
	 * The working directory of the command, or null for the current one.
	 */
	private volatile File workingDirectory = null;

	/**
	 * The timeout in seconds; zero means no timeout.
	 */
	private volatile long timeout = 0;

	/**
	 * True while the watchdog interrupt stands for a timeout rather than an
	 * explicit interrupt.
	 */
	private volatile boolean timeoutCounting = false;

	/**
	 * The watchdog interrupt of the command currently executing.
	 */
	private volatile ThreadWatchdog.Interrupt interrupt = null;

	/**
	 * True while a command is executing.
	 */
	private volatile boolean isExecuting = false;

    /**
     * Binary semaphore guarding the command results; released once a command
     * has finished.
     */
    private final Semaphore commandResultPermit = new Semaphore(0);

    /**
     * Consumer of the command's standard output.
     */
    private final StreamConsumer standardOutputConsumer;

    /**
     * The standard output of the last command.
     */
    private String standardOutputString = "";

    /**
     * Consumer of the command's standard error.
     */
    private final StreamConsumer standardErrorConsumer;

    /**
     * The standard error of the last command.
     */
    private String standardErrorString = "";

    /**
     * The exit status of the last command.
     */
    private int exitStatus = 0;


	/*
	 * Constructor(s) and finalize method.
	 */

    /**
     * Constructor.
     */
    public SystemCommand()
    {
		final String methodLogName = classLogName + "::SystemCommand()";
		logger.trace(methodLogName);

		standardOutputConsumer = new StreamConsumer();
		standardErrorConsumer = new StreamConsumer();
	}

	/**
	 *
	 * @param commandLine
	 *            not null!
	 *
	 * @throws NullPointerException
	 *             If commandLine is null.
	 */
	public SystemCommand(
		final String commandLine)
		throws NullPointerException
	{
		final String methodLogName = classLogName + "::SystemCommand(String)";
		logger.trace(methodLogName);

		standardOutputConsumer = new StreamConsumer();
		standardErrorConsumer = new StreamConsumer();

		setCommandLine(commandLine);
	}

	/**
	 * Constructor.
	 * @param workingDirectory
	 * @param commandLine
	 * @throws NullPointerException If commandLine is null.
	 */
	public SystemCommand(
		final File workingDirectory,
		final String commandLine)
		throws NullPointerException
	{
		final String methodLogName = classLogName + "::SystemCommand(File, String)";
		logger.trace(methodLogName);

		standardOutputConsumer = new StreamConsumer();
		standardErrorConsumer = new StreamConsumer();

		setCommandLine(commandLine);
		setWorkingDirectory(workingDirectory);
	}

	/**
	 * Constructor.
	 * @param workingDirectory
	 * @param commandLine
	 * @param timeout
	 * @throws IllegalArgumentException
	 * @throws NullPointerException If commandLine is null.
	 */
	public SystemCommand(
		final File workingDirectory,
		final String commandLine,
		final long timeout)
		throws IllegalArgumentException, NullPointerException
	{
		final String methodLogName = classLogName + "::SystemCommand(File, String, String)";
		logger.trace(methodLogName);

		standardOutputConsumer = new StreamConsumer();
		standardErrorConsumer = new StreamConsumer();

		setCommandLine(commandLine);
		setWorkingDirectory(workingDirectory);
		setTimeout(timeout);
	}

    /**
     * Constructor.
     * @param workingDirectory
     * @param commandLine
     * @param timeout
     * @param threadNamePrefix prefix of the stream consumer thread names.
     * @throws IllegalArgumentException
     * @throws NullPointerException If commandLine or threadNamePrefix is null.
     */
    public SystemCommand(
        final File workingDirectory,
        final String commandLine,
        final long timeout,
        final String threadNamePrefix)
        throws IllegalArgumentException, NullPointerException
    {
        final String methodLogName = classLogName + "::SystemCommand(File, String, String)";
        logger.trace(methodLogName);

        if(threadNamePrefix == null)
        {
            final String message = classLogName + "::SystemCommand(File, String, String) - " +
                "threadNamePrefix must not be null.";
            logger.fatal(message);
            throw new NullPointerException(message);
        }

        standardOutputConsumer = new StreamConsumer(threadNamePrefix + "[STDOUT]");
        standardErrorConsumer = new StreamConsumer(threadNamePrefix + "[STDERR]");

        setCommandLine(commandLine);
        setWorkingDirectory(workingDirectory);
        setTimeout(timeout);
    }


	/*
	 * Getters and setters.
	 */

	/**
	 * @return The commandLine.
	 */
	public String getCommandLine()
	{
		final String methodLogName = classLogName + "::getCommandLine()";
		logger.trace(methodLogName);

		return commandLine;
	}

	/**
	 * @param commandLine
	 *            The commandLine to set.
	 * @throws NullPointerException If commandLine is null.
	 */
	public synchronized void setCommandLine(
		final String commandLine)
		throws NullPointerException
	{
		final String methodLogName = classLogName + "::setCommandLine()";
		logger.trace(methodLogName);

		if (commandLine == null)
		{
			final String message
							= classLogName + "::setCommandLine() - commandLine must not be null.";
			logger.fatal(message);
			throw new NullPointerException(message);
		}

		this.commandLine = commandLine;
	}

	/**
	 * @return The workingDirectory.
	 */
	public File getWorkingDirectory()
	{
		final String methodLogName = classLogName + "::getWorkingDirectory()";
		logger.trace(methodLogName);

		return workingDirectory;
	}

	/**
	 * @param workingDirectory
	 *            The workingDirectory to set.
	 */
	public synchronized void setWorkingDirectory(
		final File workingDirectory)
	{
		final String methodLogName = classLogName + "::setWorkingDirectory()";
		logger.trace(methodLogName);

		this.workingDirectory = workingDirectory;
	}

	/**
	 * @return The timeout in seconds.
	 */
	public long getTimeout()
	{
		final String methodLogName = classLogName + "::getTimeout()";
		logger.trace(methodLogName);

		return timeout;
	}

	/**
	 * @param timeout
	 *            The timeout in seconds to set; zero means no timeout.
	 * @throws IllegalArgumentException If timeout is negative.
	 */
	public synchronized void setTimeout(
		final long timeout)
		throws IllegalArgumentException
	{
		final String methodLogName = classLogName + "::setTimeout()";
		logger.trace(methodLogName);

		if (timeout < 0)
		{
			final String message = classLogName + "::setTimeout() - timeout [" + timeout
							+ "] must not be negative.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}

		this.timeout = timeout;
	}


	/*
	 * Direct access methods.
	 */

	/**
	 * <P>
	 * Executes the command line in the working directory and waits for it to
	 * finish. The standard output and standard error of the command are then
	 * available through {@link #getStandardOutputString getStandardOutputString()}
	 * and {@link #getStandardErrorString getStandardErrorString()}.
	 *
	 * @return The exit status of the command.
     * @throws IOException If the command could not be started.
     * @throws IllegalStateException If the command line has not been set.
     * @throws InterruptedException If the command was explicitly interrupted.
     * @throws TimeoutException If the command exceeded the timeout.
	 */
	public synchronized int execute()
		throws IllegalStateException, InterruptedException, IOException, TimeoutException
	{
        // Local data.
		final String methodLogName = classLogName + "::execute()";
		logger.trace(methodLogName);

		if(commandLine == null)
		{
            final String message = classLogName + "::execute() - " +
                "command line has not been set yet.";
            logger.fatal(message);
            throw new IllegalStateException(message);
		}

		// The semaphore starts with zero permits, so the first execute() must not acquire or it
		// would block forever; later runs take the permit left by the previous run.
		if(newSystemCommand)
		{
		    logger.debug(classLogName + "::execute() - this is a new SystemCommand.");
		    newSystemCommand = false;
		}
        else commandResultPermit.acquireUninterruptibly();
		// After the first run the permit is taken back before results are reset, so readers
		// blocked in the getters wait until this run finishes; more than zero permits left after
		// that means extra releases have broken the binary protocol.
		if(commandResultPermit.availablePermits() != 0)
		{
			final String message = classLogName + "::execute() - " +
					"[commandResultPermit] binary semaphore violation detected.";
			logger.fatal(message);
			throw new AssertionError(message);
		}

		// Results are reset only while the permit is held, so getters never see a half-updated
		// run; exitStatus stays -1 if the command ends by exception.
		isExecuting = true;
		standardOutputString = "";
		standardErrorString = "";
		exitStatus = -1;

		/*
		 * Step 1. Fire up the command!
		 */

		final Runtime runtime = Runtime.getRuntime();
		Process process = null;

		// Execute the command in the specified working directory.
		logger.debug(classLogName + "::execute() - preparing to execute command [" + commandLine +
                "] in working directory [" + workingDirectory +
                (timeout > 0? "] with a " + timeout + " second timeout." : "]."));
		try { process = runtime.exec(commandLine, null, workingDirectory); }
		catch(final IOException ioe)
		{
		    logger.error(classLogName + "::execute() - I/O error [" + ioe.getMessage() +
                    "] whilst attempting to execute command.");
            // The permit must be handed back on a failed start too, otherwise the next execute()
            // and every getter would block forever.
            commandResultPermit.release();
            throw ioe;
		}

        logger.debug(classLogName + "::execute() - command execution in progress.");

		/*
		 * Step 2. Start two threads to consume the process output.
		 */

		// Start a thread to handle stdout.
		standardOutputConsumer.consumeStream(process.getInputStream());

		// Start a thread to handle stderr.
		standardErrorConsumer.consumeStream(process.getErrorStream());

		/*
		 * Step 3. Consume output and optionally timeout.
		 */

		boolean unexpectedInterrupt = Thread.interrupted();
		if(timeout > 0)
		{
		    // The watchdog interrupts this thread after timeout seconds; with no timeout an
		    // interrupt is still registered so interrupt() has something to execute.
		    interrupt = ThreadWatchdog.register(Thread.currentThread(), timeout, TimeUnit.SECONDS);
	        // timeoutCounting must be set after interrupt is published; interrupt() clears it
	        // before executing, so a false value at the end means an explicit interrupt.
	        timeoutCounting = true;
		}
        else
        {
            interrupt = ThreadWatchdog.register(Thread.currentThread());
            timeoutCounting = false;
        }

        while(true)
		{
            try
            {
                // Wait for the command to terminate.
                exitStatus = process.waitFor();
                // Cancelling after a normal finish keeps a pending timeout from later interrupting
                // this thread while it runs unrelated code.
                interrupt.cancel();
                break;
            }
            catch(final InterruptedException ie)
            {
                /*
                 * Interrupts delivered by the watchdog (timeouts and explicit
                 * interrupts) end the command with an exception. Other interrupts
                 * are remembered and waiting resumes.
                 */
                if(interrupt.executed())
        		{
                    // Only interrupts delivered by the registered Interrupt end the wait;
                    // executed() tells them apart from stray interrupts, which just resume
                    // waiting.
                    process.destroy();
                    if(unexpectedInterrupt) Thread.currentThread().interrupt();

                    // The consumers are read after destroy(), so the results hold whatever output
                    // arrived before the command was stopped.
                    standardOutputString = standardOutputConsumer.getConsumedString();
                    standardErrorString = standardErrorConsumer.getConsumedString();
                    // The permit is released before throwing so that later calls and getters do
                    // not deadlock after a timeout or interrupt.
                    commandResultPermit.release();
                    isExecuting = false;

                    // The timeout expired unless the command was explicitly interrupted.
                    if(timeoutCounting)
                    {
                        final String logMessage = classLogName + "::execute() - " +
                                "command timeout exceeded after " + timeout + (timeout == 1? " second." : " seconds.") +
                                " Command terminated.";
                        logger.error(logMessage);
                        throw new TimeoutException(logMessage);
                    }
                    else
                    {
                        final String logMessage = classLogName + "::execute() - " +
                                "command explicitly interrupted.";
                        logger.debug(classLogName + "::execute() - command explicitly interrupted.");
                        throw new InterruptedException(classLogName + "::execute() - " +
                                "command explicitly interrupted.");
                    }
        		}
                logger.debug(classLogName + "::execute() - " +
                        "unexpected interrupt received whilst waiting for command execution to finish.");
                unexpectedInterrupt = true;
       		}
		}

        /*
         * Step 4. Tidy up.
         */

        // Reset interrupt.
        interrupt = null;
        // A stray interrupt swallowed during waitFor() is re-asserted so callers still see the
        // thread's interrupted status.
        if(unexpectedInterrupt) Thread.currentThread().interrupt();

        // Update return values.
        standardOutputString = standardOutputConsumer.getConsumedString();
        standardErrorString = standardErrorConsumer.getConsumedString();
        // Releasing the permit publishes the new results to threads blocked in the getters or
        // awaitCompletion().
        commandResultPermit.release();
        logger.debug(classLogName + "::execute() - command execution complete.");
        isExecuting = false;
        process.destroy();

        // Return exit status.
		return exitStatus;
	}

    /**
     * @return True while a command is executing.
     */
    public boolean isExecuting()
    {
        final String methodLogName = classLogName + "::isExecuting()";
        logger.trace(methodLogName);

        return isExecuting;
    }

    /**
     * Interrupts the executing command, if any.
     */
    public void interrupt()
    {
        final String methodLogName = classLogName + "::isExecuting()";
        logger.trace(methodLogName);

        // The field is copied once because execute() may set it to null concurrently; this method
        // is not synchronized so it can run while execute() holds the lock.
        final ThreadWatchdog.Interrupt interrupt = this.interrupt;
        if(interrupt != null)
        {
            // Cleared before execute() so the waiting thread reports InterruptedException rather
            // than TimeoutException.
            timeoutCounting = false;
            interrupt.execute();
        }
    }

    /**
     * Blocks until the command has finished.
     */
    public void awaitCompletion()
    {
        final String methodLogName = classLogName + "::awaitCompletion()";
        logger.trace(methodLogName);

        // The permit is taken and immediately returned, so this only blocks while a command is
        // running or before the first execute() has finished.
        commandResultPermit.acquireUninterruptibly();
        if(commandResultPermit.availablePermits() != 0)
        {
            final String message = classLogName + "::awaitCompletion() - " +
                    "[commandResultPermit] binary semaphore violation detected.";
            logger.fatal(message);
            throw new AssertionError(message);
        }
        commandResultPermit.release();
    }

    /**
     * @return The standard output of the command, once it has finished.
     */
    public String getStandardOutputString()
    {
        final String methodLogName = classLogName + "::getStandardOutputString()";
        logger.trace(methodLogName);

        // Holding the permit makes the read see a completed run; the same pattern guards the other
        // result getters.
        commandResultPermit.acquireUninterruptibly();
        if(commandResultPermit.availablePermits() != 0)
        {
            final String message = classLogName + "::getStandardOutputString() - " +
                    "[commandResultPermit] binary semaphore violation detected.";
            logger.fatal(message);
            throw new AssertionError(message);
        }

        final String result = standardOutputString;
        commandResultPermit.release();
        return result;
    }

    /**
     * @return The standard error of the command, once it has finished.
     */
    public String getStandardErrorString()
    {
        final String methodLogName = classLogName + "::getStandardErrorString()";
        logger.trace(methodLogName);

        commandResultPermit.acquireUninterruptibly();
        if(commandResultPermit.availablePermits() != 0)
        {
            final String message = classLogName + "::getStandardErrorString() - " +
                    "[commandResultPermit] binary semaphore violation detected.";
            logger.fatal(message);
            throw new AssertionError(message);
        }

        final String result = standardErrorString;
        commandResultPermit.release();
        return result;
    }

    /**
     * @return The exit status of the command, once it has finished.
     */
    public int getExitStatus()
    {
        final String methodLogName = classLogName + "::getExitStatus()";
        logger.trace(methodLogName);

        commandResultPermit.acquireUninterruptibly();
        if(commandResultPermit.availablePermits() != 0)
        {
            final String message = classLogName + "::getExitStatus() - " +
                    "[commandResultPermit] binary semaphore violation detected.";
            logger.fatal(message);
            throw new AssertionError(message);
        }
        final int result = exitStatus;
        commandResultPermit.release();
        return result;
    }

}
