package org.renvivel.cpl.jni;

/**
 * Receives the messages a running recipe gives.
 */
public interface MessageListener
{
    /**
     * @param text an error message
     */
    void errMessage( String text );

    /**
     * @param text an output message
     */
    void outMessage( String text );

    /**
     * @param text a log message
     * @param filename the source file it comes from
     * @param line the line in that file
     */
    void logMessage( String text, String filename, int line );
}
