/*
 * Runs one command line as an operating-system process and collects its exit status, standard
 * output and standard error. exec drains both output streams on separate consumer threads and
 * waits for the process, then stores the results for the getters. The command is fixed at
 * construction or through setCommand, and the getters return null output until exec has run.
 */
package org.renvivel.util.datatransfer;

import java.io.IOException;
import java.util.Calendar;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * A class representing a shell command.
 *
 */
public class ShellCommand {
    /** Logger instance */
    static Logger logger = Logger.getLogger(ShellCommand.class);
    /** Command string */
    String command = null;
    /** Command standard output string */
    String output = null;
    /** Command standard error string */
    String error = null;
    /** Command exit status */
    int exitStatus = 0;
    /** Class name */
    final static String thisClass = "ShellCommand";

    /**
     * Lets subclasses start without a command and supply it later through setCommand.
     */
    protected ShellCommand() {
    }

    /**
     * Create a new ShellCommand.
     *
     * @param command  the command line representing the command
     *
     * @exception IllegalArgumentException if command is null
     */
    public ShellCommand(String command) {
        String thisMethod = thisClass + "::Command()";
        logger.trace(thisMethod);
        if (command == null) {
            String message = thisMethod + " - command must not be null.";
            throw new IllegalArgumentException(message);
        }
        this.command = command;
    }


    /**
     * Execute the command and return the exit status.
     *
     * @return the exit status of the command
     *
     * @exception IOException if an I/O error occurs during the command execution
     * @exception InterruptedException if the command execution was interrupted
     */
    public int exec() throws InterruptedException, IOException {
        String thisMethod = thisClass + "::exec()";
        logger.trace(thisMethod);
        Runtime rt = Runtime.getRuntime();
        Process proc;
        try {
            logger.debug(command);
            // Runtime.exec(String) splits the line on whitespace and starts no shell, so quoting
            // and pipes in the text are not interpreted.
            proc = rt.exec(command);
        } catch (IOException e) {
            // Stores -1 before rethrowing, so getExitStatus does not still show the default 0
            // after a failed launch.
            exitStatus = -1;
            logger.error(e.getMessage());
            throw e;
        }
        // Both streams are read concurrently so the child cannot stall on a full pipe buffer
        // before waitFor returns.
        StreamConsumer errorConsumer  = new StreamConsumer(proc.getErrorStream());
        StreamConsumer outputConsumer = new StreamConsumer(proc.getInputStream());
        errorConsumer.start();
        outputConsumer.start();
        try {
            exitStatus = proc.waitFor();
        } catch (InterruptedException e) {
            exitStatus = -1;
            logger.error(e.getMessage());
            throw e;
        }
        output = outputConsumer.toString();
        error = errorConsumer.toString();
        // Called after the process has exited, to release the handles still held by the Process
        // object.
        proc.destroy();
        return exitStatus;
    }

    /**
     * Get the command line.
     *
     * @return the command line
     */
    public synchronized String getCommand() {
        return command;
    }

    /**
     * Set the command line.
     *
     * @param cmd the new command line
     */
    protected synchronized void setCommand(String cmd) {
        command = cmd;
    }

    /**
     * Get the standard error resulting from the command execution.
     *
     * @return the standard error string
     */
    public synchronized String getError() {
        return error;
    }

    /**
     * Get the exit status of the command.
     *
     * @return the exit status
     */
    public synchronized int getExitStatus() {
        return exitStatus;
    }

    /**
     * Get the standard output resulting from the command execution.
     *
     * @return the standard output string
     */
    public synchronized String getOutput() {
        return output;
    }

    /** Simple test */
    public static void main(String[] args) {
        BasicConfigurator.configure();
        long objectCount = 10000000;
        long startTime = Calendar.getInstance().getTimeInMillis();
        // Measures only object construction, 10,000,000 times. Nothing is executed in this loop.
        for (int i=0;i<objectCount;i++) {
            new ShellCommand("dummy");
        }
        long elapsedTime = Calendar.getInstance().getTimeInMillis() - startTime;
        double timeToCreateOneObject = ((double)elapsedTime)/objectCount;
        logger.debug("Created " + objectCount + " objects in " + elapsedTime + " ms");
        logger.debug("timeToCreateOneObject: " + timeToCreateOneObject + " ms");

        // Runs a listing that should succeed and a misspelled one that should fail, to show both
        // the output path and the error path.
        String goodOne = "cmd.exe /C dir";
        String badOne = "cmd.exe /C dira";
        ShellCommand goodCmd = new ShellCommand(goodOne);
        ShellCommand badCmd = new ShellCommand(badOne);
        try {
            if (goodCmd.exec() == 0) {
                logger.debug("Command '" + goodOne + "' succeeded.");
                logger.debug(goodCmd.getOutput());
            } else {
                logger.debug("Command '" + goodOne + "' failed.");
                logger.debug(goodCmd.getError());
            }
            if (badCmd.exec() == 0) {
                logger.debug("Command '" + badOne + "' succeeded.");
                logger.debug(badCmd.getOutput());
            } else {
                logger.debug("Command '" + badOne + "' failed.");
                logger.debug(badCmd.getError());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
