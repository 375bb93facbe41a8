package org.renvivel.ohs.core.utilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes timestamped messages to standard output and, when a writer is set, also to that writer.
 */
public class Logger {

    private Writer        writer_ = null;
    private int           userId_ = -1;
    private SimpleDateFormat isoTimeFormat_;

    /**  Constructor. */
    
    public Logger(BufferedWriter writer) {
        writer_ = writer;

        // The timestamps are in the ECT zone; the JVM's default zone is left as it is.
        isoTimeFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        isoTimeFormat_.setTimeZone(TimeZone.getTimeZone("ECT"));
    }


    /**
     *  Constructor; appends to the given file.
     *
     *@param  file         path of the log file
     *@exception  IOException  if the file cannot be opened
     */
    
    public Logger(String file) throws IOException {
        // Appends to an existing file instead of truncating it.
        this(new FileWriter(file, true));
    }


    /**
     *  Constructor.
     *
     *@param  writer              the writer to log to
     */
    
    public Logger(Writer writer) throws IOException {
        this(new BufferedWriter(writer));
    }


    /**  Constructor; logs to standard output only. */

    public Logger() {
        // A null writer means messages go to standard output only.
        this((BufferedWriter) null);
    }


    /**
     *  Sets the userId attribute of the Logger object
     *
     *@param  id  The new userId value
     */

    public void setUserId(int id) {
        userId_ = id;
    }


    /**  Closes the Logger, and underlying Writer. */
    
    public void close() {
        if (writer_ != null) {
            try {
                writer_.close();
            }
            catch (IOException e) {
                // ignore
            }
        }
        writer_ = null;
    }

    /**
     *  Sets the writer attribute of the Logger object
     *
     *@param  writer  The new writer value
     */
    
    public void setWriter(Writer writer) {
        // Closes the previous writer first, so a writer handed over earlier must not be shared
        // elsewhere.
        close();
        writer_ = writer;
    }


    public void logStart(String name) {
        logStart(name, "", "");
    }


    public void logStart(String name, Object arg1) {
        logStart(name, arg1, "");
    }


    public void logStart(String name, Object arg1, Object arg2) {
        log(name + " started " + arg1 + " " + arg2);
    }


    public void logComplete(String name) {
        log(name + " completed");
    }


    /**
     * Userid_ stays -1 until set, and negative ids are never printed.
     */
    public void logSuccess(String name) {
        log(name + " succeeded");
    }


    public void logFailure(String name) {
        log(name + " failed");
    }


    public void logException(String context, Exception exception) {
        log(context + " Exception: " + exception.getClass().getName() + ": " +
                exception.getMessage());
        exception.printStackTrace();
    }


    public void log(String message) {
        log(message, true);
    }


    /**
     *  Writes a time-stamped message to standard output and to the writer, if any.
     *
     *@param  message              the message
     *@param  includeUserId  whether to prefix the user id, if one is set
     */
    
    public void log(String message, boolean includeUserId) {
        String time = isoTimeFormat_.format(new Date());
        StringBuffer msg = new StringBuffer();
        msg.append('[');
        msg.append(time);
        msg.append(']');
        msg.append(' ');
        // Negative ids, including the initial -1, are omitted from the prefix.
        if (includeUserId && userId_ >= 0) {
            msg.append(userId_);
            msg.append(' ');
        }
        msg.append(message);
        try {
            System.out.println(msg.toString());
            // The newline is added only after printing to standard output, because println already
            // ends that line.
            msg.append('\n');
            if (writer_ != null) {
                writer_.write(msg.toString());
                // Flushed on every message so the log is complete even if close() is never called.
                writer_.flush();
            }
        }

        catch (IOException e) {
            System.out.println("Writing to log file failed");
        }

    }

}
