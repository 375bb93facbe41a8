package org.renvivel.ohs.core.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The RunCommand is a utility Class that can execute shell commands. If the command is given as an
 * array of arguments, each element of the array will be passed to the command interpreter in such
 * a way that the argument will be kept together as one token even in the presence of spaces.<br>
 * If the command is given as a simple String, it will be passed to the command interpreter as is.
 * Standard output and standard error will captured <b>separately</b>.<br>The output of the command
 * can be written to an OutputStream or retrieved with <a href="#getOutput()">getOutput()</a>. The
 * standard error will be returned by <a href="#getError()">getError()</a>.
 */

public class RunCommand {
  private String[] commandTokenList_ = null;

  private String simpleCommand_ = null;

  private StringBuffer outString;

  private StringBuffer errString;

  private static Logger stdlog_ = Logger.getLogger(RunCommand.class);

  public RunCommand(String[] cmd) throws IllegalArgumentException {
    if (cmd == null)
      throw new IllegalArgumentException("null argument");
    // The caller's array is stored as given, so later changes to its elements change what a later
    // executeCmd runs.
    commandTokenList_ = cmd;
    outString = new StringBuffer();
    errString = new StringBuffer();
  }

  public RunCommand(String cmd) throws IllegalArgumentException {
    if (cmd == null)
      throw new IllegalArgumentException("null argument");
    // Runtime.exec(String) splits this on whitespace without any quoting, so an argument
    // containing spaces needs the array constructor.
    simpleCommand_ = cmd;
    outString = new StringBuffer();
    errString = new StringBuffer();
  }

  public String getOutput() {
    return outString.toString();
  }

  public boolean outputContains(String substring) {
    boolean result = false;
    // A null substring yields false, while an empty one yields true, since indexOf("") is 0.
    if ((substring != null) && (outString.indexOf(substring) >= 0))
      result = true;
    return (result);
  }

  public String getCommand() {
    if (simpleCommand_ != null) {
      return simpleCommand_;
    }
    // Builds a display form for logs and messages, e.g. {"ls","-l"} gives "'ls' '-l' " with a
    // trailing space.
    StringBuffer t = new StringBuffer();
    for (int i = 0; i < commandTokenList_.length; i++) {
      t.append('\'');
      t.append(commandTokenList_[i]);
      t.append('\'');
      t.append(' ');
    }
    return t.toString();
  }

  public String getError() {
    return errString.toString();
  }

  /**
   * Reads standard error into errString on a thread of its own, so a child writing much to it is
   * not blocked while standard output is read.
   */
  private Thread drainError(final BufferedReader stdError) {
    Thread t = new Thread() {
      public void run() {
        try {
          String s;
          while ((s = stdError.readLine()) != null) {
            errString.append(s);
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
   * Execute the command and write its standard output to out, buffered.
   * 
   * @param out
   *          An output stream where the command output must be directed.
   * @exception CommandExecutionException
   *              Exception occured during the Process execution.
   * @exception IOException
   *              Problem getting stdin or stdout streams
   */
  public void executeCmd(OutputStream out) throws CommandExecutionException, IOException {

    // Only error text from this run counts as a failure.
    errString = new StringBuffer();
    stdlog_.debug("Executing: '" + getCommand() + "'");
    String s = null;
    Process p = null;

    try {
    // Each token-list command runs to completion before the next starts; "&" does not run anything
    // in the background.
    if (simpleCommand_ == null) {

      int nextGlobalPosition = 0;
      int startNextCmd = 0;
      int currentCmdListLength = 0;

      // tokens "&" and ";" separate the list into commands run one after the other
      while (commandTokenList_.length > nextGlobalPosition) {

        Vector commandVector = new Vector();

        for (int i = startNextCmd; i < commandTokenList_.length; i++) {

          currentCmdListLength = i - startNextCmd;
          nextGlobalPosition = i + 1;

          if (commandTokenList_[i].equals("&") || commandTokenList_[i].equals(";")) {
            startNextCmd = i + 1;
            break;
          } else {
            commandVector.addElement(commandTokenList_[i]);
          }
        }

        // currentCmdListLength is only a size hint: for a last command without a trailing
        // separator it is one short, and toArray then allocates a fresh array.
        String singleCommandList[] = (String[]) commandVector.toArray(new String[currentCmdListLength]);
        stdlog_.debug("execute " + TextUtils.arrayToString(singleCommandList, " ", false));
        p = Runtime.getRuntime().exec(singleCommandList);

        // A failing command throws here, so the commands after it in the list are not run.
        checkProcessStream(out, p);
      }
      return;
    }

    p = Runtime.getRuntime().exec(simpleCommand_);

    checkProcessStream(out, p);
    } finally {
      // The caller's stream is closed once every command has run, or one has failed.
      if (out != null) {
        out.close();
      }
    }
  }

  /*
   * Get the output or error stream of the process p and write its standard output to out, buffered.
   * 
   * @param out An output stream where the command output must be directed. @param p The process to
   * use @exception CommandExecutionException Exception occured during the Process execution.
   * 
   * @exception IOException Problem getting stdin or stdout streams
   */
  private void checkProcessStream(OutputStream out, Process p) throws CommandExecutionException, IOException {
    BufferedInputStream stdOutput = null;
    BufferedReader stdError = null;

    try {
      stdOutput = new BufferedInputStream(p.getInputStream());
      stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      // Standard error is read on its own thread while standard output is read.
      Thread errThread = drainError(stdError);

      // read the output from the command
      byte[] buff = new byte[2048];
      int read;
      while (-1 != (read = stdOutput.read(buff, 0, buff.length))) {
        out.write(buff, 0, read);
      }

      errThread.join();
      stdError.close();

      int retcode;
      retcode = p.waitFor(); // wait for process end
      retcode = p.exitValue();
      // Any stderr text counts as failure even when the exit code is 0.
      if (retcode != 0) {
        stdlog_.error("Exit value: '" + retcode + "'; should be 0" + ": " + errString.toString());
        throw new CommandExecutionException("\nCommand:" + getCommand() + "\n**********\n " + errString.toString());
      } else if (errString.length() != 0) {
        stdlog_.error("Standard error message not empty:'" + errString + "'. Throw exception");
        throw new CommandExecutionException("\nCommand:" + getCommand() + "\n**********\n " + errString.toString());
      }
    } catch (IllegalThreadStateException e) {
      stdlog_.error(e);
      throw new CommandExecutionException(e.getMessage());
    } catch (InterruptedException e) {
      stdlog_.error(e);
      throw new CommandExecutionException(e.getMessage());
    } catch (IOException e) {
      stdlog_.error(e);
      throw e;
    } finally {
      // The caller's stream is always flushed here, even when an exception is thrown.
      if (out != null) {
        out.flush();
      }

      if (stdOutput != null) {
        stdOutput.close();
      }

      if (stdError != null) {
        stdError.close();
      }
    } // Try
  } // checkProcessStream

  /**
   * Read the input stream of the command (either the simple or array one) and stores in the member
   * String
   * 
   * @exception CommandExecutionException
   * @exception IOException
   */
  public void executeCmd() throws CommandExecutionException, IOException {

    stdlog_.debug("Executing: '" + getCommand() + "'");
    String s = null;
    // Both buffers are reset, so getOutput and getError reflect only this call.
    outString = new StringBuffer();
    errString = new StringBuffer();
    Process p;

    if (simpleCommand_ == null) {

      int nextGlobalPosition = 0;
      int startNextCmd = 0;
      int currentCmdListLength = 0;

      // tokens "&" and ";" separate the list into commands run one after the other
      while (commandTokenList_.length > nextGlobalPosition) {

        Vector commandVector = new Vector();

        for (int i = startNextCmd; i < commandTokenList_.length; i++) {

          currentCmdListLength = i - startNextCmd;
          nextGlobalPosition = i + 1;

          if (commandTokenList_[i].equals("&") || commandTokenList_[i].equals(";")) {
            startNextCmd = i + 1;
            break;
          } else {
            commandVector.addElement(commandTokenList_[i]);
          }
        }

        String singleCommandList[] = (String[]) commandVector.toArray(new String[currentCmdListLength]);
        stdlog_.debug("execute " + TextUtils.arrayToString(singleCommandList, " ", false));
        p = Runtime.getRuntime().exec(singleCommandList);

        checkProcessStream(p);
      }
      return;
    }

    p = Runtime.getRuntime().exec(simpleCommand_);

    checkProcessStream(p);
  }

  /**
   * Get the output or error stream of the process p
   * 
   * @param p
   *          The process to use
   * @exception CommandExecutionException
   *              Exception occured during the Process execution.
   * 
   * @exception IOException
   *              Problem getting stdin or stdout streams
   */
  private void checkProcessStream(Process p) throws CommandExecutionException, IOException {

    try {
      BufferedReader stdOutput = new BufferedReader(new InputStreamReader(p.getInputStream()));
      BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      // Standard error is read on its own thread while standard output is read.
      Thread errThread = drainError(stdError);

      // read the output from the command
      String s = stdOutput.readLine();
      // Lines are joined with '\n' but no newline follows the last one, e.g. output "a\nb\n" is
      // stored as "a\nb"; the output of a further command starts on a line of its own.
      if (s != null && outString.length() != 0) {
        outString.append('\n');
      }
      while (s != null) {
        outString.append(s);
        s = stdOutput.readLine();
        if (s != null) {
          outString.append('\n');
        }
      }
      if (outString.length() != 0) {
        stdlog_.debug("Standard output:");
        stdlog_.debug(outString);
      }

      errThread.join();

      int retcode;
      retcode = p.waitFor(); // wait for process end
      retcode = p.exitValue();
      // A non-zero exit code is checked first; stderr text alone also throws.
      if (retcode != 0) {
        stdlog_.error("Exit value: '" + retcode + "'; should be 0");
        throw new CommandExecutionException("\nCommand:" + getCommand() + "\n**********\n " + errString.toString());
      } else if (errString.length() != 0) {
        stdlog_.error("Standard error message not empty:'" + errString + "'. Throw exception");
        throw new CommandExecutionException("\nCommand:" + getCommand() + "\n**********\n " + errString.toString());
      }
    } catch (IllegalThreadStateException e) {
      stdlog_.error(e);
      throw new CommandExecutionException(e.getMessage());
    } catch (InterruptedException e) {
      stdlog_.error(e);
      throw new CommandExecutionException(e.getMessage());
    } catch (IOException e) {
      stdlog_.error(e);
      throw e;
    }
  } // checkProcessStream
}
