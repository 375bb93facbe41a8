package org.renvivel.ohs.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Category;

/**
 * A class to run a system command
 */
public class RunCommand {

   private String[] command_;
   private String simpleCommand_;

   private StringBuffer outString;
   private StringBuffer errString;

   private static Category _stdlog =
   Category.getInstance(RunCommand.class);


   /**
    * Creates a new RunCommand; this constructor is used to execute a command
    * with arguments
    *
    * @exception IllegalArgumentException if command is null
    */
   public RunCommand(String command[]) throws IllegalArgumentException {
      // Exactly one of command_ and simpleCommand_ is non-null; simpleCommand_ is checked first
      // everywhere.
      if (command == null)
         throw new IllegalArgumentException("null argument");
      command_ = command;
      outString = new StringBuffer();
      errString = new StringBuffer();
   }


   /**
    * Creates a new RunCommand; this constructor is used to execute a simple command
    * given as a single string
    *
    * @exception IllegalArgumentException if command is null
    */
   public RunCommand(String command) throws IllegalArgumentException {
      if (command == null)
         throw new IllegalArgumentException("null argument");
      simpleCommand_ = command;
      outString = new StringBuffer();
      errString = new StringBuffer();
   }


   /**
    * returns command output string 
    *
    * @return command output string
    */
   public String getOutput() {
      return outString.toString();
   }

   /**
    * returns command string 
    *
    * @return command string
    */
   public String getCommand() {
      // simple command?
      if (simpleCommand_ != null)
         return simpleCommand_;
      // else
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < command_.length; i++ ) {
         // The quotes are only for the log text; exec receives the arguments unquoted.
         out.append('\'');
         out.append(command_[i]);
         out.append('\'');
         out.append(' ');
      }
      return out.toString();
   }


   /**
    * returns command error string 
    *
    * @return command error string
    */
   public String getError() {
      return errString.toString();
   }

   /**
    * Reads standard error into errString on a thread of its own, so a child writing much to it
    * is not blocked while standard output is read.
    */
   private Thread drainError(final BufferedReader err) {
      Thread t = new Thread() {
         public void run() {
            try {
               String s;
               while ( (s = err.readLine()) != null) {
                  errString.append(s);
                  errString.append('\n');
               }
            }
            catch (IOException ioe) {
               _stdlog.error(ioe);
            }
         }
      };
      t.start();
      return t;
   }

   /**
    * Executes the command
    *
    * @exception CommandExecutionException if command execution fails
    * @exception IOException if some I/O exception occurrs
    */
   public void executeCmd()
      throws CommandExecutionException, IOException {

      _stdlog.debug("Executing: '" + getCommand() + "'");

      String s = null;
      // Reset on each run, so getOutput and getError reflect only the last execution.
      outString = new StringBuffer();
      errString = new StringBuffer();

      try {
         Process p = null;
         if (simpleCommand_ != null) {  //simple command
            // exec(String) splits the string at whitespace and runs no shell, so quotes and pipes
            // are passed through literally.
            p = Runtime.getRuntime().exec(simpleCommand_);
         } else {
            p = Runtime.getRuntime().exec(command_);
         }

         BufferedReader in = new BufferedReader
            (new InputStreamReader(p.getInputStream()));
         BufferedReader err= new BufferedReader
            (new InputStreamReader(p.getErrorStream()));

         // Standard error is read on its own thread while standard output is read.
         Thread errThread = drainError(err);
         while ( (s = in.readLine()) != null) {
            outString.append(s);
            outString.append('\n');
         }

         if (outString.length() != 0) {
           _stdlog.debug("Standard output:");
           _stdlog.debug(outString);
         }

         try {
            errThread.join();
            // exitValue throws IllegalThreadStateException until the process has ended.
            p.waitFor();
         }
         catch (InterruptedException ie) {
            throw new CommandExecutionException(ie.getMessage());
         }
         
         // Any text on standard error counts as failure, even with exit status 0.
         if ( errString.length() != 0) {
             _stdlog.error("Standard error:");
             _stdlog.error(errString);
             throw new CommandExecutionException(errString.toString());
         }

         if (p.exitValue() != 0) {
            // Reached only with empty standard error, so the exception message is empty.
            throw new CommandExecutionException(errString.toString());
         }
      }
      catch (IOException ioe) {
          _stdlog.error(ioe);
          // Appended so getError also reports the I/O failure.
          errString.append( ioe.getMessage() );
          throw ioe;
      }
   }
}
