/*
 * Wraps one external command: the constructor fills placeholders in a command template with
 * values, execute runs the result through SystemCommand with a timeout, and the getters then
 * expose the exit status, standard output and standard error captured by that run. The tasks build
 * one instance per file, call execute once, and then read getExitStatus and getOutputString. Until
 * execute completes, the output and error fields stay null and the exit status stays 0.
 */
package org.renvivel.archivedataorganizer;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

/**
 * Class representing a System Command.
 **/
public class ADOSystemCommand
{
    private static final Logger logger = Logger.getLogger(ADOSystemCommand.class);

    /**
     * Final command after substitution; execute runs it and every log line quotes it.
     */
    private final String commandString;                 // The system command
    private String outputString;                 // The result of the command
    private String errorString;                  // The errors of the command
    private int exitStatus;                      // The exit status of the command

    /**
     * Class constructor.
     * @param commandString System command, with place holders
     * @param argumentsPairs An array of place holder - value pairs
     **/
    public ADOSystemCommand(String commandString, Pair [] argumentsPairs)
    {
        // Substitute every place holder in command string with the associated value
        for (Pair pair : argumentsPairs) {
            // replaceAll treats the placeholder as a regular expression, which is why callers pass
            // "\\$INPUTFILE" with the dollar escaped. quoteReplacement makes any $ or \ in the
            // value literal. Example: template "verify $INPUTFILE" with pair ("\\$INPUTFILE",
            // "/data/a.fits") becomes "verify /data/a.fits". Pairs apply in array order, so a
            // value that contains a later placeholder is itself replaced.
            commandString = commandString.replaceAll(pair.getPlaceHolder(), Matcher.quoteReplacement(pair.getValue()));
        }
        this.commandString = commandString;
    }

    /**
     * Try to execute the system command (with timeout).
     * @param timeout The maximum time for the command to run completely.
     * @throws NullPointerException If failed to execute command.
     * @throws IllegalStateException If failed to execute command.
     * @throws IOException If failed to execute command.
     * @throws InterruptedException If failed to execute command.
     * @throws TimeoutException If the command timeout out.
     **/
    public void execute(long timeout) throws NullPointerException, IllegalStateException, IOException, InterruptedException, TimeoutException
    {
        String logHead = "ADOSystemCommand::execute() - ";

        logger.debug(logHead + "Executing system command [" + commandString + "]");

        // Each call builds a new SystemCommand, and the fields are overwritten with the results of
        // the latest run. The exit status is taken from the value execute returns.
        SystemCommand systemCommand =  new SystemCommand(null, commandString, timeout);
        exitStatus = systemCommand.execute();

        // Wait for the system command to complete
        systemCommand.awaitCompletion();
        logger.debug(logHead + "Command [" + commandString + "] completed execution normally.");

        // Save the standard output and the standard error
        outputString = systemCommand.getStandardOutputString();
        // Empty output produces no log line; only non-empty streams are logged.
        if (outputString.length() > 0) {
            logger.debug(logHead + "Command [" + commandString + "] standard output is [" + outputString + "].");
        }
        errorString = systemCommand.getStandardErrorString();
        if (errorString.length() > 0) {
            logger.debug(logHead + "Command [" + commandString + "] standard error is [" + errorString + "].");
        }

        // If exit status is non-zero, print error message
        if (exitStatus != 0) {
            logger.error(logHead + "System command [" + commandString + "] failed. Exit status ["  + exitStatus + "].");
        }
        else {
            logger.debug(logHead + "System command [" + commandString + "] successfully executed.");
        }
    }

    /**
     * Get command string.
     * @return The command string.
     **/
    public String getCommandString ()
    {
        return commandString;
    }

    /**
     * Get the exit status.
     * @return The exit status of the system command. A value of 0 means no errors.
     **/
    public int getExitStatus ()
    {
        return exitStatus;
    }

    /**
     * Get the standard output, if any.
     * @return The standard output.
     **/
    public String getOutputString ()
    {
        return outputString;
    }

    /**
     * Get the standard error, if any.
     * @return The standard error.
     **/
    public String getErrorString ()
    {
        return errorString;
    }

    /**
     * Helper class. Represents a place holder-value pair.
     **/
    public static class Pair
    {
        private final String placeHolder;
        private final String value;

        /**
         * Class constructor.
         * @param placeHolder Place holder
         * @param value Place holder's value
         **/
        public Pair(String placeHolder, String value)
        {
            this.placeHolder = placeHolder;
            this.value = value;
        }

        /**
         * Get place holder.
         * @return The place holder.
         **/
        public String getPlaceHolder()
        {
            return placeHolder;
        }

        /**
         * Get place holder's value.
         * @return The place holder's value.
         **/
        public String getValue()
        {
            return value;
        }
    }
}
