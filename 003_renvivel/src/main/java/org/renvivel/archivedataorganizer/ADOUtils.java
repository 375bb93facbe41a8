/*
 * Static helpers shared by the tasks: a configured pause after errors, a null-tolerant lookup of a
 * message's file name, the local host name, and the standard warning text used when a rejected
 * file's link cannot be moved. The configuration is held in a static field, and init must set it
 * before sleep is called.
 */
package org.renvivel.archivedataorganizer;

import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * A collection of utility static methods used by all other core classes.
 **/
public class ADOUtils
{
    private static final Logger logger = Logger.getLogger(ADOUtils.class);

    /**
     * Null until init runs. Only sleep reads it, so calling sleep first throws
     * NullPointerException.
     */
    private static ADOConfiguration config = null;                   // The ADO configuration

    /**
     * Class constructor.
     **/
    private ADOUtils ()

    {
    }

    /**
     * Init method. Must be called by all client classes.
     * @param config The ADO configuration.
     **/
    public static void init (ADOConfiguration config)
    {
        ADOUtils.config = config;
    }

    /**
     * Sleep for the number of seconds specified by the timeout after error parameter in the ADO configuration file.
     **/
    public static void sleep ()
    {
        try {
            // The configured value is in seconds and Thread.sleep takes milliseconds, so 5 becomes
            // 5000. An interrupt ends the pause early and is only logged.
            Thread.sleep(config.getTimeoutAfterError() * 1000);
        }
        catch (InterruptedException ie) {
            logger.warn("ADOUtils::sleep() - sleep() failed. Reason: " + ie.getMessage());
        }
    }

    /**
     * Get the OCA File filename.
     * @param adoMsg An ADO message containing an OCA File. May be null
     * @note never throws exceptions
     * @return The filename associated with the OCA File in the ADO message or an empty string, if unable to get.
     **/
    public static String getFilename (ADOMessage adoMsg)
    {
        String filename = "";

        // ADO messages may not have an associated OCA File
        try {
            // Any failure along this chain, such as a null message or a message without an OCA
            // file, leaves the empty string, so callers never receive null.
            filename = adoMsg.getOCAFile().getFilename();
        }
        catch (Exception e) {
            // Nothing to do
        }
        return filename;
    }

    /**
     * Get the hostname. Convenience method.
     * @return The hostname or an empty string if it was not possible to get it.
     **/
    public static String getHostName ()
    {
        String logHead = "ADOUtils::getHostName() - ";
        String hostName = "";
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e) {
            // A failure is logged, and the empty string is returned instead of an exception.
            logger.error(logHead + "Unable to get the hostname: " + e.getMessage());
        }
        return hostName;
    }

    /**
     * Utility method.
     * @param adoMsg An ADO message containing an OCAFile.
     * @param reason Explains the reason of failure.
     * @return A warning message explaining the consequences of failing to reject.
     **/
    public static String getCannotRejectLog (ADOMessage adoMsg, String reason)
    {
        // Example: for file a.fits and reason "denied", the text begins "File [a.fits] cannot be
        // rejected. Reason: denied". When the file name cannot be read, it shows as "File []".
        return "File [" +
               getFilename(adoMsg) +
               "] cannot be rejected." +
               " Reason: " + reason +
               " The file will be polled again the next time ADO is restarted." +
               " It is advisable to remove the link from the processing directory before the" +
               " next restart.";
    }
}
