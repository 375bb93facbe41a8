/*
 * Prints recipe messages one per line: errors to one stream, output and log messages to the other,
 * with log lines prefixed by their source position.
 */
package org.renvivel.cpl.jni;

import java.io.PrintStream;

/**
 * A message listener writing output and log messages to one stream, errors to another.
 */
public class StreamMessageListener implements MessageListener
{
    private final PrintStream out_;
    private final PrintStream err_;

    /** Writes to standard output and standard error. */
    public StreamMessageListener()
    {
        this( System.out, System.err );
    }

    public StreamMessageListener( PrintStream out, PrintStream err )
    {
        out_ = out;
        err_ = err;
    }

    /**
     * @param text a log message
     * @param filename the source file it comes from (null: none)
     * @param line the line in that file
     * @return the message, led by FILE:LINE when there is a file
     */
    public static String formatMessage( String text, String filename, int line )
    {
        // For "run.c", 42 and "done" this gives "run.c:42: done"; a null filename gives the text
        // alone and drops the line number.
        return filename == null ? text : filename + ":" + line + ": " + text;
    }

    public void errMessage( String text )
    {
        err_.println( text );
    }

    public void outMessage( String text )
    {
        out_.println( text );
    }

    public void logMessage( String text, String filename, int line )
    {
        out_.println( formatMessage( text, filename, line ) );
    }
}
