package org.renvivel.ohs.phrs.cycleTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Update log
 */
public class CycleToolLog 
{	
	private static Logger stdlog_ = Logger.getLogger(CycleToolLog.class);
	
	private static File logFile_ = null;
	
	/**
	 * Counts only addToLog calls; the session header written by createNewLogFile is not counted,
	 * so a session with no messages leaves numMessages at zero.
	 */
	private static int numMessages = 0;
	
	private static final String lsep = System.getProperty("line.separator");
	
	private static final String LINE = "------------------------------------------------------------------------------";

	/**
	 *  Private constructor to prevent clients from instantiating me.
	 */
	private CycleToolLog()
	{
	}
	
	/**
	 * Call at the start of a CycleTool session to create a new log file and write
	 * the first message.
	 * @param file  The path prefix of the log file (each
	 * program run gets a unique file)
     * @exception CycleToolException
	 */
	public static void createNewLogFile(File file)
		throws CycleToolException
	{
		createLogFile(file);
		StringBuffer sb = new StringBuffer();		
		sb.append(getTimestamp());
		sb.append(lsep).append(lsep);
		sb.append("Start of new session");
		sb.append(lsep).append(lsep);
		write(sb.toString());
	}
	
	/**
	 * deletes the log file if it is empty
	 */
	public static void deleteLogFileIfEmpty()
	{
		// A file holding only the session header counts as empty here. With no log file created
		// yet, nothing is deleted.
		if( (numMessages == 0) && (logFile_ != null) )
		{
			logFile_.delete();
		}
	}

	
	/**
	 * Add a message to the log. 
	 * @param message A single-line message String
     * @exception CycleToolException
	 */
	public static void addToLog(String message)
		throws CycleToolException
	{

		// Incremented before any write, so a message whose write then fails still keeps the file
		// from being deleted as empty.
		numMessages++;
		
		StringBuffer sb = new StringBuffer();
		sb.append(LINE).append(lsep).append(lsep);
		write(sb.toString());
		
		sb = new StringBuffer();		
		sb.append(getTimestamp());
		sb.append(lsep).append(lsep);
		write(sb.toString());

		sb = new StringBuffer();
		sb.append(message).append(lsep);
		write(sb.toString());

	}

	private static String getTimestamp()
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		return cal.getTime().toString();
	}


	/**
	 * Write a String to the log file. 
	 */
	private static void write(String s)
	   throws CycleToolException
	{
		StringReader sr = null;
		FileOutputStream fo = null;
		BufferedOutputStream bo = null;
		int c;

        try
        {
			sr = new StringReader(s);
			// Opens in append mode for every write, so each call adds to the file without keeping
			// a stream open between calls.
			fo = new FileOutputStream(logFile_, true); // append mode
			bo = new BufferedOutputStream(fo);
			while ((c = sr.read()) != -1)
			{
				bo.write(c);		
			}
			sr.close();
			bo.flush();
			bo.close();
			fo.flush();
			fo.close();
 		}
 		catch(IOException e)
 		{
			// Reached also when no log file has been created yet, since logFile_ is still null
			// then.
			String message = "Error writing to log file: " + logFile_.getName();
			stdlog_.error(message);
			stdlog_.error("", e);

   		    throw new CycleToolException(message);
 		}
	}

	/**
     * Create a new log file which doesn't already exist.
     * name format: the given path followed by a four digit counter, e.g. 0001.log
     */
	private static void createLogFile(File file)
		throws CycleToolException
	{
		int i = 1;
		do
		{
			// Zero-padding then keeping the last eight characters gives a four digit counter, e.g.
			// i=12 gives "000012.log" and then "0012.log". From 10000 upward the leading digits
			// are cut off, e.g. 12345 gives "2345.log".
			String aName = "0000" + i++ + ".log";
            int len = aName.length();

            String shortName = aName.substring(len-8, len);
            
			// The suffix is appended to the path text itself, so a prefix "/tmp/run" gives
			// "/tmp/run0001.log" and not a file inside a directory.
			logFile_ = new File(file.getAbsolutePath() + shortName);
			
		} while(logFile_.exists());
		// Only the name is picked here; the file itself comes into being on the first write.
		stdlog_.info("created logFile_=" + logFile_.getName());
		
	}
}
