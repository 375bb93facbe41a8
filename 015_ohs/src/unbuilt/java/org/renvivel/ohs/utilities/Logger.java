package org.renvivel.ohs.utilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.TimeZone;

/**
 * Message Logger class printing messages to standard output and,
 * if a writer is set, also appending them to a logging file.
 */

public class Logger {


    private Writer writer_;
    private int userId_ = -1;
    private java.text.SimpleDateFormat isoTimeFormat_;

    public Logger(BufferedWriter bw) {

        writer_ = bw;

        TimeZone tz = TimeZone.getTimeZone("");

        isoTimeFormat_ = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        isoTimeFormat_.setTimeZone(tz);
    }

    public Logger(String filename) throws IOException {
        this( new FileWriter(filename,true));
    }
    public Logger(Writer w) throws IOException{
        this( new BufferedWriter(w));
    }
    public Logger() {
        this( (BufferedWriter) null);
    }

    public void setUserId( int id) {
        userId_ = id;
    }

    public void close()
    {
        if( writer_ != null) {
            try {
                writer_.close();
            }
            catch( IOException ex) {}
        }
        writer_=null;
    }
    public void setWriter( Writer w) {
        close();
        writer_ = w;
    }

    public void logStart( String action) {
        logStart(action,"","");
    }
    public void logStart( String action, Object par1) {
        logStart(action,par1,"");
    }
    public void logStart( String action, Object par1, Object par2) {
        log( action + " started " + par1 + " " + par2);
    }
    public void logComplete( String action) {
        log( action + " completed");
    }
    public void logSuccess( String action) {
        log( action + " succeeded");
    }
    public void logFailure( String action) {
        log( action + " failed");
    }


    public void logException( String context, Exception ex) {

        log( context + " Exception: " + ex.getClass().getName() + ": " + ex.getMessage());
        ex.printStackTrace();
    }


    /**
      <p>
      The routine provides message logging by
      printing the message to standard-output and, if there is
      an open log file, also writing it to that file.
      The log-message is prepended with an ISO type time stamp
      <p>

       @param msg  text entry to log-file
       @param addUserID true if the user id (when set) is to be added automatically
                        to the message
   */


   public void log( String msg) {
     log( msg, true);
   }

   public void log( String msg, boolean addUserID) {

       StringBuffer logEntry = new StringBuffer();

       Date now = new Date();

       String isoTime = isoTimeFormat_.format( now);

       logEntry.append( '[');
       logEntry.append( isoTime);
       logEntry.append( ']');
       logEntry.append( ' ');

       if(addUserID == true && userId_ >= 0) {
           logEntry.append( userId_);
           logEntry.append( ' ');
       }
       logEntry.append( msg );

       try {
           System.out.println( logEntry.toString());

           logEntry.append( '\n');

           if( writer_ == null) return;

           writer_.write( logEntry.toString());
           writer_.flush();

       }
       catch( IOException ex) {

           System.out.println( "Writing to log file failed" );
       }
    }

}
