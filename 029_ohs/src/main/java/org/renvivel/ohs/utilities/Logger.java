package org.renvivel.ohs.utilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Logger is a simply class for logging event and errors. 
 * Provides methods to format the messages. <br>
 **/
public class Logger {

  private Writer writer_;
  private int userId_;

  private SimpleDateFormat isoTimeFormat_;

  /**
   * Set an ID for the current user
   **/
  public void setUserId(int userId) { userId_ = userId; }



  /**
   * This function closes the current log
   **/
  public void close() {
    if ( writer_ != null ) {
      // Close errors are ignored, and writer_ is cleared in either case.
      try {writer_.close();} catch(IOException io) {}
    }
    writer_ = null;
  }

  /**
   * Associate a new Writer to the logger, closing the current one. <br>
   * @param writer A writer.
   **/
  public void setWriter(Writer writer) {
    // The previous writer is closed first; passing null leaves the logger writing to the console
    // only.
    close();
    writer_ = writer;
  }

  /**
   * Log the start of an operation. <br>
   * @param opName The name of the operation
   **/
  public void logStart(String opName) {
    logStart(opName, "", "");
  }

  /**
   * Log the start of an operation. <br>
   * @param opName The name of the operation
   * @param arg1 Optional parameter. The value of a parameter used in the operation.
   **/
  public void logStart(String opName, Object arg1) {
    logStart(opName, arg1, "");
  }

  /**
   * Log the start of an operation. <br>
   * @param opName The name of the operation
   * @param arg1 Optional parameter. The value of a parameter used in the operation.
   * @param arg2 Optional parameter. The value of a parameter used in the operation.
   **/
  public void logStart(String opName, Object arg1, Object arg2) {
    log( opName + " started " + arg1 + ' ' + arg2 );
  }

  /**
   * Log the completion of an operation. <br>
   * @param opName The name of the operation
   **/
  public void logComplete(String opName) {
    log( opName + " completed");
  }

  /**
   * Log the success of an operation. <br>
   * @param opName The name of the operation
   **/
  public void logSuccess(String opName) {
    log( opName + " succeeded");
  }

  /**
   * Log the failure of an operation. <br>
   * @param opName The name of the operation
   **/
  public void logFailure(String opName) {
    log( opName + " failed");
  }

  /**
   * Log an exception. <br>
   * @param context The context in which the exception occoured. Descriptive string for the context.
   * @param e The exception.
   **/
  public void logException( String context, Exception e ) {
    log( context + " Exception: " + e.getClass().getName() + ": " + e.getMessage() );
    e.printStackTrace();
  }

  /**
   * Log a message into the log file. <br>
   * @param msg The messagre to be logged.
   **/
  public void log(String msg) {
    log(msg, true);
  }

  /**
   * Write a message to the log. <br>
   * @param msg   The message to be written to the log
   * @param useId Should the user ID be printed out or not
   **/
  public void log(String msg, boolean useId)
  {
    Date date = new Date();
    String timestamp = isoTimeFormat_.format(date);

    StringBuffer statement = new StringBuffer();

    statement.append('[');
    statement.append(timestamp);
    statement.append(']');
    statement.append(' ');

    // A negative id, including the -1 set by init, leaves the id out of the line.
    if ( useId && userId_ >= 0 )
    {
      statement.append( userId_ );
      statement.append(' ');
    }

    statement.append(msg);

    try {
      // The console line is printed before the newline is added, because println supplies its own.
      System.out.println(statement.toString());
      statement.append('\n');
      if ( writer_ != null ) {
        writer_.write(statement.toString());
	// Flushed on every message so entries reach the file even if close is never called.
	writer_.flush();
      }
    } catch (IOException io) {
      // Write failures only go to the console and are never thrown to the caller.
      System.out.println("Writing to log file failed");
    }
  }

  private final void init() {
    writer_ =  null;
    userId_ = -1;
  }

  /**
   * Logger constructor. Assocites a buffered writer to the logger.
   *
   * @param writer The buffered Writer.
   **/
  public Logger(BufferedWriter writer) {
    init();
    writer_ = writer;
    // timestamps use the ECT time zone, set on the format only; the JVM default is left as it is
    TimeZone tz = TimeZone.getTimeZone("ECT");
    
    // Timestamps look like 2003-07-03T08:49:49, with no zone suffix.
    isoTimeFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    isoTimeFormat_.setTimeZone(tz);
  }

  /**
   * Logger constructor. Appends to the named log file.
   *
   * @param logName The name of the log file to be used.
   **/
  public Logger(String logName) throws IOException {
    // Opened in append mode, so existing log content is kept.
    this( new FileWriter(logName, true) );
  }

  public Logger (Writer writer) throws IOException {
    this( new BufferedWriter(writer) );
  }

  /**
   * Logger constructor.
   **/
  public Logger() {
    // The cast selects the BufferedWriter constructor; with no writer, messages go only to
    // System.out.
    this( (BufferedWriter) null );
  }
}
