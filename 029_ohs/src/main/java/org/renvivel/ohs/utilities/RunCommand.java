package org.renvivel.ohs.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.log4j.Category;

/**
 * Execute system commands (like instances of Process). The class  is able
 * store standard output and standard error messages. 
 *
 */
public class RunCommand {

	private static Category stdlog_ = Category.getInstance(RunCommand.class);
	private String[] command_;


	private String simpleCommand_;

	private StringBuffer outString;
	private StringBuffer errString;
	/**
	 * Get standard output.
	 * @return Standard output.
	 */
	public String getOutput() {
	   return outString.toString();
	}

	/**
	 * Get command string as typed in the command line.
	 * @return Command line.
	 */
	public String getCommand() {
	   // When built from a single string, that string is returned unchanged; otherwise each
	   // argument is wrapped in single quotes and followed by a space, so {"ls","-l"} gives "'ls'
	   // '-l' ".
	   if (simpleCommand_!=null) return simpleCommand_;
	   
	   StringBuffer sb = new StringBuffer();
	   for (int i=0; i < command_.length; i++) {
		   sb.append('\'').append(command_[i]).append('\'').append(' ');	
	   }
	   return  sb.toString();
	}

	/**
	 * Get standard error message.
	 * @return Standard error message.
	 */
	public String getError() {
		return  errString.toString();
	}

	/**
	 * Reads standard error into errString on a thread of its own, so a child writing much to it
	 * is not blocked while standard output is read.
	 */
	private Thread drainError(final BufferedReader stdError) {
		Thread t = new Thread() {
			public void run() {
				try {
					String s;
					while ((s = stdError.readLine()) != null) {
						errString.append(s);
						errString.append(('\n'));
					}
				} catch (IOException iox) {
					stdlog_.error(iox);
				}
			}
		};
		t.start();
		return t;
	}

	/**
	 * Same as <CODE>executeCmd</CODE> except that standard output message is
	 * copied to the output stream. 
	 * 
	 * @see #executeCmd()
	 * @param out Output stream for 'standard output'
	 * @throws CommandExecutionException
	 * @throws IOException
	 */
	public void executeCmd(OutputStream out) throws CommandExecutionException,IOException {
		
		// Like the no-argument variant, this one resets errString, so only error text from this
		// run counts as a failure here.
		errString = new StringBuffer();
		stdlog_.debug("Executing: '"+getCommand()+"\'");
		Process child=null;

		BufferedInputStream stdIn=null;
		BufferedReader stdError=null;
		try {
			// The single-string form is split into words by Runtime.exec; the array form passes
			// each element as one argument.
			if (simpleCommand_!=null) 	    
				child = Runtime.getRuntime().exec(simpleCommand_);
				else
				child = Runtime.getRuntime().exec(command_);
		
			stdIn = new BufferedInputStream(child.getInputStream());			
			stdError = new BufferedReader(new InputStreamReader(child.getErrorStream()));
			// Standard error is read on its own thread while standard output is copied.
			Thread errThread = drainError(stdError);
			byte[] bytes=new byte[2048];
			int count;
                        // Standard output is copied in chunks of up to 2048 bytes as raw bytes,
                        // with no charset decoding; count is the number of bytes actually read.
                        while (-1!=(count=stdIn.read(bytes,0,bytes.length))) {
                         out.write(bytes,0,count);
                        }
	
		    errThread.join();
		    stdError.close();
		    child.waitFor(); //Wait until the process finished.
		    int retcode = child.exitValue();
		    // A non-zero exit code takes precedence over the standard error check below; the
		    // exception message holds only the error text, not the code.
		    if (retcode!=0) {
			    String message = "Exit value: '"+retcode+"'; should be 0: "+errString.toString();
			    stdlog_.error(message);
			    throw new CommandExecutionException(errString.toString());
		    }
		
		    // A command that exits with 0 but writes anything to standard error is still treated
		    // as failed.
		    if (errString.length()!=0) {
			    String message = "Standard error message not empty:'"+errString+"'. Throw exception";
			    stdlog_.error(message);
			    throw new CommandExecutionException(errString.toString());
		    }
		} catch (IllegalThreadStateException ex) {
			stdlog_.error(ex);
			throw new CommandExecutionException(ex.getMessage());
		}
		catch (InterruptedException iex) {
			stdlog_.error(iex);	
			throw new CommandExecutionException(iex.getMessage());
		} catch (IOException iox) {
			stdlog_.error(iox);	
			throw iox;
		} finally {
			// The caller's stream is always flushed and closed here, on success or failure, so it
			// cannot be reused after this call.
			if (out!=null) {
				out.flush();
				out.close();
			}
			if (stdIn!=null)
				stdIn.close();
			if (stdError!=null)		
				stdError.close();	
		}
	}

	/**
	 * Exceute command.
	 * The standard output and standard error output
	 * will be stored and can be fetched with <code>getOutput</code> and
	 * <code>getError</code> respectively.
	 * 
	 * @exception CommandExecutionException throws if exit code 
	 * is not equal 0 or standard error output is not empty.
	 */
	public void executeCmd() throws CommandExecutionException,IOException {
		
		stdlog_.debug("Executing: '"+getCommand()+"\'");
		Process child=null;

		String s;

		// Both buffers are recreated, so getOutput and getError reflect only the latest run.
		outString = new StringBuffer();
		errString = new StringBuffer();

		try {
			if (simpleCommand_!=null) 	    
				child = Runtime.getRuntime().exec(simpleCommand_);
				else
				child = Runtime.getRuntime().exec(command_);
			
				
			BufferedReader stdIn = new BufferedReader(new InputStreamReader(child.getInputStream()));
			BufferedReader stdError = new BufferedReader(new InputStreamReader(child.getErrorStream()));
			// Standard error is read on its own thread while standard output is read.
			Thread errThread = drainError(stdError);
			// Lines are read with the platform charset and each is given a trailing '\n', so CRLF
			// endings come back as plain '\n'.
			while ((s = stdIn.readLine()) != null) {
				outString.append(s);
				outString.append(('\n'));
		    }
  		   
		   if (outString.length()!=0) {
			stdlog_.debug("Standard output:");
			stdlog_.debug(outString);	
		   }

		    
		    errThread.join();
		    // waitFor comes before exitValue because exitValue throws IllegalThreadStateException
		    // while the process is still running.
		    child.waitFor(); //Wait until the process finished.
		    int retcode = child.exitValue();
		    if (retcode!=0) {
			    String message = "Exit value: '"+retcode+"'; should be 0";
			    stdlog_.error(message);
			    throw new CommandExecutionException(errString.toString());
		    }
		
		    if (errString.length()!=0) {
			    String message = "Standard error message not empty:'"+errString+"'. Throw exception";
			    stdlog_.error(message);
			    throw new CommandExecutionException(errString.toString());
		    }
		} catch (IllegalThreadStateException ex) {
			stdlog_.error(ex);
			throw new CommandExecutionException(ex.getMessage());
		}
		catch (InterruptedException iex) {
			stdlog_.error(iex);	
			throw new CommandExecutionException(iex.getMessage());
		} catch (IOException iox) {
			stdlog_.error(iox);	
			throw iox;
		}
	}
	
	private final void initialize() {
		command_=null;
		simpleCommand_=null;	
	}
		
	/**
	 * Exactly one of command_ and simpleCommand_ is non-null after construction; a null argument
	 * is rejected.
	 */
	public RunCommand(String[] command) throws IllegalArgumentException {
		initialize();

		if (command == null)
			throw new IllegalArgumentException("null argument");

		command_ = command;
		outString = new StringBuffer();
	        errString = new StringBuffer();
	}

	public RunCommand(String command) throws IllegalArgumentException {
		initialize();

		if (command == null)
			throw new IllegalArgumentException("null argument");
	
		 
		   simpleCommand_ = command;
		outString = new StringBuffer();
	        errString = new StringBuffer();
	}
	
	
}
