/*
 * Builds a file-copy command line from a template by replacing placeholders such as $HOST, $PORT,
 * $DIR, $FILENAME, $FILEID, $FILEVERSION and $USER. The values come from the destination URL and
 * the arguments. The finished line and the timeout go to the SystemCommand superclass, whose
 * execute and output getters main uses. The three constructors differ only in which placeholders
 * they fill; placeholders a constructor does not handle stay in the text unchanged.
 */
package org.renvivel.util.datatransfer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

public class FileCopyCommand extends SystemCommand {
    static final Logger logger = Logger.getLogger(FileCopyCommand.class);

    /**
     * These are regular expressions: the escaped '$' matches a literal dollar sign in the template
     * instead of acting as an end-of-input anchor.
     */
    private final String HOST_KEYWORD = "\\$HOST";

    private final String PORT_KEYWORD = "\\$PORT";

    private final String USER_KEYWORD = "\\$USER";

    private final String DIR_KEYWORD = "\\$DIR";

    private final String FILENAME_KEYWORD = "\\$FILENAME";

    private final String FILEID_KEYWORD = "\\$FILEID";

    private final String FILEVERSION_KEYWORD = "\\$FILEVERSION";

    private static final String thisClass = "FileCopyCommand";

    public FileCopyCommand(String copyCommand, String filename, URL destUrl,
            long timeout) {
        String thisMethod = thisClass + "::FileCopyCommand()";
        if (copyCommand == null || filename == null || destUrl == null) {
            String message = thisMethod + " - Some arguments are missing";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        logger.trace(thisMethod);
        String command = copyCommand;
        if (destUrl.getHost() != null)
            command = command.replaceAll(HOST_KEYWORD, Matcher.quoteReplacement(destUrl.getHost()));
        // URL.getPort returns -1 when the URL names no port, so $PORT becomes "-1" in that case.
        command = command.replaceAll(PORT_KEYWORD, String
                .valueOf(destUrl.getPort()));
        if (destUrl.getPath() != null)
            command = command.replaceAll(DIR_KEYWORD, Matcher.quoteReplacement(destUrl.getPath()));
        command = command.replaceAll(FILENAME_KEYWORD, Matcher.quoteReplacement(filename));
        setCommandLine(command);
        setTimeout(timeout);
    }

    public FileCopyCommand(String copyCommand, String filename, String fileid,
            String fileversion, URL destUrl, long timeout) {
        String thisMethod = thisClass + "::FileCopyCommand()";
        logger.trace(thisMethod);
        if (copyCommand == null || filename == null || fileid == null
                || fileversion == null || destUrl == null) {
            String message = thisMethod + " - Some arguments are missing";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        String command = copyCommand;
        if (destUrl.getHost() != null)
            command = command.replaceAll(HOST_KEYWORD, Matcher.quoteReplacement(destUrl.getHost()));
        command = command.replaceAll(PORT_KEYWORD, String.valueOf(destUrl
                .getPort()));
        if (destUrl.getPath() != null)
            command = command.replaceAll(DIR_KEYWORD, Matcher.quoteReplacement(destUrl.getPath()));
        command = command.replaceAll(FILENAME_KEYWORD, Matcher.quoteReplacement(filename));
        command = command.replaceAll(FILEID_KEYWORD, Matcher.quoteReplacement(fileid));
        command = command.replaceAll(FILEVERSION_KEYWORD, Matcher.quoteReplacement(fileversion));
        setCommandLine(command);
        setTimeout(timeout);
    }

    public FileCopyCommand(String copyCommand, String filename, String fileid,
            String fileversion, String copyUser, URL destUrl, long timeout) {
        // The raw template goes to the superclass constructor first. setCommandLine below replaces
        // it with the substituted line.
        super(copyCommand);
        String thisMethod = thisClass + "::FileCopyCommand()";
        logger.trace(thisMethod);
        if (copyCommand == null || filename == null || fileid == null
                || fileversion == null || copyUser == null || destUrl == null) {
            String message = thisMethod + " - Some arguments are missing";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        String command = copyCommand;
        if (destUrl.getHost() != null)
            command = command.replaceAll(HOST_KEYWORD, Matcher.quoteReplacement(destUrl.getHost()));
        command = command.replaceAll(PORT_KEYWORD, String.valueOf(destUrl
                .getPort()));
        if (destUrl.getPath() != null)
            command = command.replaceAll(DIR_KEYWORD, Matcher.quoteReplacement(destUrl.getPath()));
        command = command.replaceAll(FILENAME_KEYWORD, Matcher.quoteReplacement(filename));
        command = command.replaceAll(FILEID_KEYWORD, Matcher.quoteReplacement(fileid));
        command = command.replaceAll(FILEVERSION_KEYWORD, Matcher.quoteReplacement(fileversion));
        // $USER is filled only by this constructor.
        command = command.replaceAll(USER_KEYWORD, Matcher.quoteReplacement(copyUser));
        setCommandLine(command);
        setTimeout(timeout);
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();
        System.getProperty("file.separator");
        String copyCmd = "rcp $FILENAME $HOST:$DIR";
        String filename = "/tmp/toto.txt";
        URL destUrl = null;
        try {
            destUrl = new URL("http://files.example/tmp");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        FileCopyCommand cmd = new FileCopyCommand(copyCmd, filename, destUrl,
                1800);
        logger.debug(cmd.getCommandLine());
        try {
            cmd.execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            logger.debug("Exit status = " + cmd.getExitStatus());
            // Runs in finally, so the exit status and output are reported even when execute threw.
            if (cmd.getExitStatus() != 0) {
                if (cmd.getStandardErrorString() != null)
                    logger.error(cmd.getStandardErrorString());
            } else {
                if (cmd.getStandardOutputString() != null)
                    logger.info(cmd.getStandardOutputString());
            }
        }
    }
}
