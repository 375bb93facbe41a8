package org.renvivel.ohs.core.utilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The Logger class is a simple logging utility class that wraps the methods of
 * java.io.BufferedWriter
 * <p>
 * The text "[yyyy-MM-ddTHH:mm:ss] " (the ISO8601 date/time) is prefixed to all
 * messages.
 * 
 */
public class Logger {

	/** writes the output */
	private Writer writer_ = null;

	/** appended to log lines, to signify which user is using the session */
	private int userId_ = -1;

	/** for creating the output timestamp */
	private SimpleDateFormat isoTimeFormat_;

	/**
	 * Constructs a Logger that writes to the given writer. If it is null,
	 * messages only go to standard output.
	 */
	public Logger(BufferedWriter wtr) {

		writer_ = wtr;
		// A SimpleDateFormat must not be used by several threads at once, so concurrent log calls
		// on one Logger need outside locking.
		isoTimeFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// The timestamps are in the ECT zone; the JVM's default zone is left as it is.
		isoTimeFormat_.setTimeZone(TimeZone.getTimeZone("ECT"));
	}

	/**
	 * Constructs a Logger object that appends to the specified output file.
	 */
	public Logger(String logfile) throws java.io.IOException {

		// Opens in append mode, so existing log content is kept.
		this(new FileWriter(logfile, true));
	}

	/**
	 * Constructs a Logger object with the specified Writer. It is also possible
	 * to pass this constructor a StringWriter, which might be useful when
	 * testing the class.
	 */
	public Logger(Writer w) throws java.io.IOException {
		this(new BufferedWriter(w));
	}

	/**
	 * The default constructor. No output file is specified. This can be done by
	 * calling setWriter(Writer).
	 */
	public Logger() {
		// The cast picks the BufferedWriter constructor, since a bare null would match several
		// overloads.
		this((BufferedWriter) null);
	}

	/**
	 * Appends this userId to all subsequent calls to log(). This allows
	 * clarification of which user was performing what in the log.
	 */
	public void setUserId(int userId) {
		userId_ = userId;
	}

	/**
	 * Closes this Logger's Writer.
	 */
	public void close() {

		if (writer_ != null) {
			try {
				writer_.close();
			}
			catch (java.io.IOException e) {
			}
		}
		// Once the writer is cleared, messages go to standard output only. Errors from close are
		// ignored.
		writer_ = null;
	}

	/**
	 * Sets the Writer that this logger is to append to. This will implicitly
	 * call <code>close()</code> on the current logger, if there is one.
	 */
	public void setWriter(Writer w) {

		// The previous writer is closed first. w is used as given, without buffering.
		close();
		writer_ = w;
	}

	/**
	 * Writes the string "<method_name> started" to this Logger. Typical usage
	 * would be:
	 * 
	 * <pre><code>
	 * logger_.logStart(&quot;myMethod&quot;);
	 * ...do some fancy stuff...
	 * logger_.logComplete(&quot;myMethod&quot;);
	 * </code></pre>
	 * 
	 * which would result in the lines<br>
	 * 
	 * <code>
	 * [timestamp] myMethod started<br>
	 * [timestamp] myMethod completed
	 * </code><br>
	 * 
	 * (assuming there wasn't an exception or other failure
	 */
	public void logStart(String methodName) {
		logStart(methodName, "", "");
	}

	public void logStart(String methodName, Object arg1) {
		logStart(methodName, arg1, "");
	}

	public void logStart(String methodName, Object arg1, Object arg2) {
		// A null argument is written as "null".
		log(methodName + " started " + arg1 + " " + arg2);
	}

	/**
	 * Writes the string "<method_name> completed" to this Logger.
	 */
	public void logComplete(String methodName) {
		log(methodName + " completed");
	}

	/**
	 * Writes the string "<method_name> succeeded" to this Logger.
	 */
	public void logSuccess(String methodName) {
		log(methodName + " succeeded");
	}

	/**
	 * Writes the string "<method_name> failed" to this Logger.
	 */
	public void logFailure(String methodName) {
		log(methodName + " failed");
	}

	/**
	 * Writes "<method_name> Exception: <message>" to this Logger, where
	 * "<message>" is this Exception's message.
	 */
	public void logException(String methodName, Exception e) {

		log(methodName + " Exception: " + e.getClass().getName() + ": "
				+ e.getMessage());
		// The stack trace goes to standard error, not to the writer.
		e.printStackTrace();
	}

	/**
	 * Writes the text <code>msg</code> to this Logger.
	 * <p>
	 * The timestamp (and the user id, if set) is prefixed to <code>msg</code>
	 * before it is written.
	 */
	public void log(String msg) {
		log(msg, true);
	}

	public void log(String msg, boolean withUserId) {

		String timestamp = isoTimeFormat_.format(new Date());

		StringBuffer sb = new StringBuffer();
		sb.append('[');
		sb.append(timestamp);
		sb.append(']');
		sb.append(' ');

		if (withUserId) {
			// A negative id means none has been set; the default is -1.
			if (userId_ >= 0) {
				sb.append(userId_);
				sb.append(' ');
			}
		}
		sb.append(msg);
		try {
			// Every message is printed to standard output, whether or not a writer is set.
			System.out.println(sb.toString());

			// The file copy always ends in '\n', whatever the platform separator is.
			sb.append('\n');
			if (writer_ != null) {
				writer_.write(sb.toString());
				// Flushing after each message puts it in the file before log returns.
				writer_.flush();
			}
		}
		catch (IOException e) {
			System.out.println("Writing to log file failed");
		}
	}
}
