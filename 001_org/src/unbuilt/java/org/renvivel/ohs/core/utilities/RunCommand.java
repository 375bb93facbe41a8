/*
 * Runs external commands and fails with CommandExecutionException when a process exits with a
 * nonzero value or writes anything to standard error. A single string goes whole to Runtime.exec.
 * A token array is split at "&" or ";" tokens into subcommands, which run one after another; each
 * is waited for before the next starts, and the first failure stops the rest. executeCmd() gathers
 * standard output as text for getOutput(), while executeCmd(OutputStream) copies the raw bytes to
 * the caller's stream and closes it at the end. Both paths drain standard error on a separate
 * thread into errString and reset it at the start of a run.
 */
package org.renvivel.ohs.core.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The <code>RunCommand</code> class will execute an external application.
 * Outputs are cached after an invocation rather than spitted out to
 * <code>System.out</code>
 *
 * Logging is done with log4j.
 *
 */

public class RunCommand
{
    /**
     * Only one of these two fields is set, depending on the constructor used. Every method
     * branches on whether simpleCommand_ is null.
     */
    private String[] commandTokenList_=null;
    private String simpleCommand_=null;
	/**
	 * Holds standard output for the whole run, so text from every subcommand ends up here. Only
	 * executeCmd() resets it.
	 */
	private StringBuffer outString;
	/**
	 * Written by the drain thread and read only after that thread has been joined.
	 */
	private StringBuffer errString;
	private static Logger stdlog_ = Logger.getLogger(RunCommand.class);

/**
 * Constructor that uses a String array for the executable command
 *
 * @param a String array of command and its arguments. Quoted strings must be stripped of
 * enclosing single quotes
 */
    public RunCommand(String[] commandTokenList) throws IllegalArgumentException
    {
    	if (commandTokenList == null) throw new IllegalArgumentException("null argument");
    	commandTokenList_ = commandTokenList;
		outString = new StringBuffer();
		errString = new StringBuffer();
	}

	public RunCommand(String simpleCommand) throws IllegalArgumentException
	{
		if (simpleCommand == null) throw new IllegalArgumentException("null argument");
		simpleCommand_ = simpleCommand;
		outString = new StringBuffer();
		errString = new StringBuffer();
	}

	public String getOutput() { return outString.toString(); }

	public String getCommand()
	{
		if (simpleCommand_ != null) return simpleCommand_;

		// Wraps each token in single quotes and adds a space after it, so {"ls","-l"} becomes
		// "'ls' '-l' " with a trailing space. Both executeCmd methods log this string.
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<commandTokenList_.length; ++i)
		{
			buf.append('\'');
			buf.append(commandTokenList_[i]);
			buf.append('\'');
			buf.append(' ');
		}
		return buf.toString();
	}

	public String getError() { return errString.toString(); }

	/**
	 * Reads standard error to its end on its own thread. This keeps the child from blocking on a
	 * full error pipe while standard output is being read. An IOException is only logged, so
	 * errString can be left partial. Callers must join the thread before they read errString.
	 */
	private Thread drainError(final BufferedReader errReader) {
		Thread t = new Thread() {
			public void run() {
				try {
					String l;
					while ((l = errReader.readLine()) != null) {
						errString.append(l);
						errString.append('\n');
					}
				} catch (IOException e) {
					stdlog_.error(e);
				}
			}
		};
		t.start();
		return t;
	}
	
	/**
	 * Streams the raw standard output bytes to os instead of into getOutput(). Standard error
	 * starts empty, so only error text from this run counts as a failure.
	 */
	public void executeCmd(OutputStream os) throws CommandExecutionException, IOException {
		errString = new StringBuffer();
		stdlog_.debug("Executing: '"+getCommand()+"'");	
		Process p=null;
		
		BufferedInputStream inputStream=null;
		BufferedReader errReader=null;
		try {
		
		if (simpleCommand_ == null)
		{
			// Splitting example: {"a","x",";","b"} runs {"a","x"} and then {"b"}. A trailing
			// separator ends the loop without an extra command. "&" is treated the same as ";", so
			// nothing runs in the background.
			int currentIndex_ = 0;
			int startIndex_ = 0;
			int length = 0;
			while (commandTokenList_.length > currentIndex_) // Check for subcommands
			{
				Vector commandLine = new Vector();
				for (int i=startIndex_; i < commandTokenList_.length; ++i) {
					length = i - startIndex_;
					currentIndex_ = i+1;
					// See if this word terminates the current command
					if (commandTokenList_[i].equals("&") || commandTokenList_[i].equals(";")) {
						startIndex_ = i + 1;
						break;
					}
					commandLine.addElement(commandTokenList_[i]);
            
				}
				// toArray returns exactly the collected tokens whether or not length matches the
				// count.
				String[] command = (String[]) commandLine.toArray(new String[length]);
				stdlog_.debug("execute "+ TextUtils.arrayToString(command, " ",false));
				p =	Runtime.getRuntime().exec(command);	            
				
				// The null streams are only placeholders. checkProcessStream opens its own streams
				// from p and assigns them to its parameters, which does not change these locals.
				checkProcessStream(os, p, inputStream, errReader);

			}
		}
		else
		{
			p = Runtime.getRuntime().exec(simpleCommand_);

			checkProcessStream(os, p, inputStream, errReader);
		}
		} finally {
			// The stream is closed only after every subcommand has written to it, and it is also
			// closed when a subcommand fails.
			if (os!=null)
				os.close();
		}
	
    }
	
	private void checkProcessStream(OutputStream os, Process p, BufferedInputStream inputStream, BufferedReader errReader) 
		throws CommandExecutionException, IOException {

		String line;
		 
		try
		{
			inputStream =
				new BufferedInputStream(p.getInputStream());
						
			errReader =
				new BufferedReader(new InputStreamReader(p.getErrorStream()));

			byte[] buf = new byte[2048];
			int loop;
			// Standard error is drained on its own thread while standard output is read.
			Thread errThread = drainError(errReader);
			// Copies in blocks of up to 2048 bytes until the process closes its standard output.
			while ((loop = inputStream.read(buf, 0, buf.length)) != -1)
					os.write(buf, 0, loop);
			
			// The join must come before errString is checked, or error text could still be
			// arriving.
			errThread.join();
			errReader.close();
			
			p.waitFor();
			int exitVal = p.exitValue();
			// The nonzero exit check comes first. An exit value of 0 with any standard error text
			// still fails at the next check.
			if (exitVal != 0)
			{						
				stdlog_.error("Exit value: '"+exitVal+"'; should be 0: " +
						errString.toString());
				throw new CommandExecutionException(errString.toString());
			}
			
			if (errString.length() != 0)
			{
				stdlog_.error("Standard error message not empty:'" +
						errString + "'. Throw exception");
				throw new CommandExecutionException(errString.toString());
			}
		}
		catch(IllegalThreadStateException itse)
		{
			stdlog_.error(itse);
			throw new CommandExecutionException(itse.getMessage());
		}
		catch(InterruptedException ie)
		{
			stdlog_.error(ie);
			throw new CommandExecutionException(ie.getMessage());
		}
		catch(IOException ioe)
		{
			stdlog_.error(ioe);
			throw ioe;
		}
		finally
		{
			// The caller's stream is flushed when the process ends.
			if (os!=null) {
				// Flushes after each subcommand, including on failure. Closing is left to
				// executeCmd.
				os.flush();
			}
					
			if (inputStream!=null)
					inputStream.close();
					
			if (errReader!=null)
					errReader.close();
		}
	}
	
	
/**
 *	Executes a command by way of a Runtime.exec() call, then sits and waits
 *	for it to complete
 */
    public void executeCmd() throws CommandExecutionException, IOException
    {
    	stdlog_.debug("Executing: '"+getCommand()+"'");	
		Process p=null;
		
		// Both buffers are reset here, so getOutput() and getError() describe only this run.
		outString = new StringBuffer();
		errString = new StringBuffer();
			
		if (simpleCommand_ == null)
		{
			int currentIndex_ = 0;
			int startIndex_ = 0;
			int length = 0;
			while (commandTokenList_.length > currentIndex_) // Check for subcommands
			{
				Vector commandLine = new Vector();
				for (int i=startIndex_; i < commandTokenList_.length; ++i) {
					length = i - startIndex_;
					currentIndex_ = i+1;
					// See if this word terminates the current command
					if (commandTokenList_[i].equals("&") || commandTokenList_[i].equals(";")) {
						startIndex_ = i + 1;
						break;
					}
					commandLine.addElement(commandTokenList_[i]);
            
				}
				String[] command = (String[]) commandLine.toArray(new String[length]);
				stdlog_.debug("execute "+ TextUtils.arrayToString(command, " ",false));
				p =	Runtime.getRuntime().exec(command);	            
				
				checkProcessStream(p);

			}
		}
		else
		{
			p = Runtime.getRuntime().exec(simpleCommand_);

			checkProcessStream(p);
		}
		
    }

    private void checkProcessStream(Process p) throws CommandExecutionException, IOException
    {
    	String line;
    	 
		try
		{
			BufferedReader bufReader =
				new BufferedReader(new InputStreamReader(p.getInputStream()));
				
			BufferedReader errReader =
				new BufferedReader(new InputStreamReader(p.getErrorStream()));
			Thread errThread = drainError(errReader);
               
			// Lines are joined with '\n' and no trailing newline. A separator goes in first when
			// earlier subcommands already left text. For example, outputs "a\nb\n" and then "c\n"
			// give "a\nb\nc".
			line = bufReader.readLine();
			if (line != null && outString.length() != 0)
				outString.append('\n');
			while (line != null)
			{
				outString.append(line);
				line = bufReader.readLine();
				if (line != null)
					outString.append('\n');
			}
			if (outString.length() != 0){
				stdlog_.debug("Standard output:");
				stdlog_.debug(outString);
			}
			
			// Standard output has already reached its end at this point. The error thread is
			// joined before waitFor so that errString is complete when it is checked.
			errThread.join();
			p.waitFor();
			int exitVal = p.exitValue();
			if (exitVal != 0)
			{
				stdlog_.error("Exit value: '"+exitVal+"'; should be 0");
				// The exception carries the standard error text, even though this log line does
				// not include it.
				throw new CommandExecutionException(errString.toString());
			}
			if (errString.length() != 0)
			{
				stdlog_.error("Standard error message not empty:'" +
						errString + "'. Throw exception");
				throw new CommandExecutionException(errString.toString());
			}
		}
		catch(IllegalThreadStateException itse)
		{
			stdlog_.error(itse);
			throw new CommandExecutionException(itse.getMessage());
		}
		catch(InterruptedException ie)
		{
			stdlog_.error(ie);
			throw new CommandExecutionException(ie.getMessage());
		}
		catch(IOException ioe)
		{
			stdlog_.error(ioe);
			throw ioe;
		}

    }
	
}
