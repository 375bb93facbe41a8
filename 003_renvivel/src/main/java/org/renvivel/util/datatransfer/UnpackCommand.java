/*
 * Builds a command line that unpacks a package file into a directory by putting both paths into a
 * command format, and sets the time limit the command may run. Running the command is left to
 * SystemCommand.
 */
package org.renvivel.util.datatransfer;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

/**
 * A system command unpacking a package file into a directory.
 * <p>
 * In the command format, <code>$DIR</code> stands for the directory and
 * <code>$FILENAME</code> for the path of the package file.
 */
public class UnpackCommand extends SystemCommand {

    static final Logger logger = Logger.getLogger(UnpackCommand.class);

    private final String DIR_KEYWORD = "\\$DIR";

    private final String FILENAME_KEYWORD = "\\$FILENAME";

    private static final String thisClass = "UnpackCommand";

    /**
     * @param unpackCommand the command format
     * @param unpackDir the directory to unpack into
     * @param filename the path of the package file
     * @param timeout the longest time the command may take
     */
    public UnpackCommand(String unpackCommand, String unpackDir, String filename, long timeout) {
        String thisMethod = thisClass + "::UnpackCommand()";
        logger.trace(thisMethod);
        // All three strings take part in the substitutions, so a null fails here with a logged
        // message instead of failing later inside replaceAll.
        if (unpackCommand == null || unpackDir == null || filename == null) {
            String message = thisMethod + " - Some arguments are missing";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        // $DIR is replaced first and $FILENAME second, so a directory path that itself contains
        // the text $FILENAME would also receive the file path. For example, "tar xf $FILENAME -C
        // $DIR" with "/u" and "/p/x.tar" becomes "tar xf /p/x.tar -C /u".
        String command = unpackCommand.replaceAll(DIR_KEYWORD,
                java.util.regex.Matcher.quoteReplacement(unpackDir));
        command = command.replaceAll(FILENAME_KEYWORD,
                java.util.regex.Matcher.quoteReplacement(filename));
        setCommandLine(command);
        setTimeout(timeout);
    }
}
