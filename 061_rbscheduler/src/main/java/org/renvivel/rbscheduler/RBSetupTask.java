package org.renvivel.rbscheduler;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.RecipeInputFile;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * The RB setup task.
 *
 */
public class RBSetupTask extends ProcessingTask {

  static final Logger logger = Logger.getLogger (RBSetupTask.class);

  private static final String classLogName = "RBSetupTask";

  private static final String EOL = System.getProperty ("line.separator");




  /**
   * Constructs a {@code RBSetupTask}.
   *
   */
  RBSetupTask() {
    super (classLogName, 1, 0L);

    logger.trace (classLogName + "::RBSetupTask()");
  }




  /**
   * Method {@code canProcessMessage} determines if this {@code RBSetupTask} can
   * process a message of the type supplied as the argument.
   *
   * @param message an instance of {@code Message} that this
   *        {@code RBSetupTask} should decide whether or not it can
   *        process.
   *
   * @return true if this {@code RBSetupTask} can process the message
   *         supplied as the argument; otherwise false.
   */
  protected boolean canProcessMessage (Message message) {
    logger.trace (classLogName + "::canProcessMessage()");

    // Accepts only type-6 RBSMessages whose state is 1. process() relies on this when it casts to
    // RBSMessage without checking.
    if (message instanceof RBSMessage &&
        message.getMessageType () == 6) {
      RBSMessage rbsMessage = (RBSMessage) message;

      boolean ok = (rbsMessage.getRBState () == 1);
      logger.debug (classLogName + "::canProcessMessage()" +
                    (ok ? " - can" : " - cannot") + " process message [" +
                    rbsMessage.getMessageIDString () + "].");

      return ok;
    }

    logger.debug (classLogName + "::canProcessMessage() - cannot process message [" +
                  message.getMessageTypeString () + "].");
    return false;
  }




  /**
   * Method {@code process} prepares the reduction block of each message
   * for execution.
   *
   * @param messages a {@code List<Message>} containing the messages
   *        to process.
   */
  protected void process (List<Message> messages) {
    logger.trace (classLogName + "::process()");

    RBSMessage rbsMessage = null;
    ReductionBlock rb = null;
    int state;


    Iterator<Message> iter = messages.iterator ();
    while (iter.hasNext ()) {
      rbsMessage = (RBSMessage) iter.next ();
      rb = rbsMessage.getReductionBlock ();

      // The checks below form an else-if chain, so the first one that fails sets state 3 and skips
      // the rest. The SOF file is written only after the stale-directory and required-directory
      // checks pass.
      state = rb.getRBState ();

      /*
       *  Check that no old working directory is present where a clean
       *  one is required.
       */
      if (rb.requiresCleanWorkingDirectory () &&
          FileSystemOperations.exists (rb.getWorkingDirectory ())) {
        logger.error (classLogName + "::process() - an old version of" +
                      " the temporary working directory [" +
                      rb.getWorkingDirectory () + "] required by " +
                      rbsMessage.getMessageIDString () + " is present." +
                      " This reduction block cannot be executed until" +
                      " that directory is removed.");
        state = 3;
      }


      /*
       *  Ensure that the required directories are present.
       */
      else if (!FileSystemOperations.checkForDirectories (rb.getRequiredDirectories())) {
        logger.error (classLogName + "::process() - unable to ensure the" +
                      " presence of required directories whilst preparing" +
                      " to execute " + rbsMessage.getMessageIDString () + ".");
        state = 3;
      }


      /*
       *  Create the SOF file.
       */
      else if (!createSOFFile (rb)) {
        state = 3;
      }


      // The state is written back only on failure. A block prepared successfully keeps its
      // existing state.
      if (state == 1) {
        logger.debug (classLogName + "::process() - " +
                      rbsMessage.getMessageIDString () +
                      " prepared for execution.");
      }
      else {
        logger.error (classLogName + "::process() - unable to" +
                      " prepare " + rbsMessage.getMessageIDString () +
                      " for execution.");
        rb.setRBState (state);
      }
    }
  } /* process */




  /**
   * Writes one line per input as "<path> <type>", raw files first and then calibration files. For
   * example, two raw files and one calibration file give three lines. rawFrameCounter counts both
   * kinds. With both lists empty, the SOF file is still written, with no content.
   */
  private boolean createSOFFile (ReductionBlock rb) {
    logger.trace (classLogName + "::createSOFFile()");

    StringBuffer buf = new StringBuffer ();
    boolean retval = false;
    int rawFrameCounter = 0;

    Iterator<RecipeInputFile> iter = rb.getRawFileList ().iterator ();
    while (iter.hasNext ()) {
      rawFrameCounter++;

      RecipeInputFile fileSpec = iter.next ();

      // A File is appended as its path exactly as it was given, so relative paths stay relative in
      // the SOF file.
      buf.append (fileSpec.getFilePath ());
      buf.append (' ');

      buf.append (fileSpec.getFileType ());
      buf.append (EOL);
    }


    iter = rb.getCalibFileList ().iterator ();
    while (iter.hasNext ()) {
      rawFrameCounter++;

      RecipeInputFile fileSpec = iter.next ();

      buf.append (fileSpec.getFilePath ());
      buf.append (' ');

      buf.append (fileSpec.getFileType ());
      buf.append (EOL);
    }


    boolean success = FileSystemOperations.writeStringToFile (buf.toString (),
                                                              false,
                                                              rb.getSOFFile ());
    if (success) {
      logger.debug (classLogName + "::createSOFFile() - [" +
                    rawFrameCounter + "] entries written to SOF file [" +
                    rb.getSOFFile () + "].");
      retval = true;
    }
    else {
      logger.error (classLogName + "::createSOFFile() - unable to" +
                    " write SOF file [" + rb.getSOFFile () + "].");
    }

    return retval;
  } /* createSOFFile */


} /* class RBSetupTask */
