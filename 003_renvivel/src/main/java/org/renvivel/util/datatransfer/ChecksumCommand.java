/*
 * Builds a command line that computes a file's checksum by putting the file path into a command
 * format, and sets how long the command may run. Running the command and reading its output are
 * left to SystemCommand.
 */
package org.renvivel.util.datatransfer;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

/**
 * A system command computing the checksum of a file; the checksum is what
 * the command writes on its standard output.
 * <p>
 * In the command format, <code>$FILENAME</code> stands for the path of the file.
 */
public class ChecksumCommand extends SystemCommand {

    static final Logger logger = Logger.getLogger(ChecksumCommand.class);

    private final String FILENAME_KEYWORD = "\\$FILENAME";

    private static final String thisClass = "ChecksumCommand";

    /**
     * @param checksumCommand the command format
     * @param filename the path of the file
     * @param timeout the longest time the command may take
     */
    public ChecksumCommand(String checksumCommand, String filename, long timeout) {
        String thisMethod = thisClass + "::ChecksumCommand()";
        logger.trace(thisMethod);
        // Both strings are needed for the substitution below, so a null fails here with a logged
        // message. A timeout of any value is passed on unchecked.
        if (checksumCommand == null || filename == null) {
            String message = thisMethod + " - Some arguments are missing";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        // The pattern escapes the dollar sign, so it matches the literal text $FILENAME wherever
        // it appears. quoteReplacement keeps any $ or \ in the path from being read as group
        // references. For example, "md5sum $FILENAME" with "/data/a.fits" becomes "md5sum
        // /data/a.fits".
        setCommandLine(checksumCommand.replaceAll(FILENAME_KEYWORD,
                java.util.regex.Matcher.quoteReplacement(filename)));
        setTimeout(timeout);
    }
}
