package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;

import javax.swing.JOptionPane;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * Deploy the cycle configuration files to the FTP server.
 *
 */
public class DeployCycleAction extends ActionSuperclass {

  /** The CycleToolDbWin */
  private CycleToolDbWin cycleMainWin_ = null;

  /** The DbbView */
  private DbbView view_ = null;

  /** The name of the application */
  private String appName_ = null;

  /** The title of the action. */
  private String title_ = null;

  /**
   * Constructor.
   *
   * @param cycleMainWin The CycleToolDbWin.
   * @param view         The DbbView.
   * @param appName      The name of the application.
   * @param title        The title of the action.
   */
  public DeployCycleAction(CycleToolDbWin cycleMainWin, DbbView view,
                           String appName,
                           String title) {

    // Set the parent object and title (ActionSuperClass constructor)
    //----------------------------------------------------------------
    super(cycleMainWin, title);

    // Assigns the data
    //-----------------
    cycleMainWin_ = cycleMainWin;
    view_ = view;
    appName_ = appName;
    title_ = title;
  }


  /**
   * Action when menu is selected:
   * - generates the baselines, lambdacouples and cycle rc files
   *   and stores them on the FTP server.
   *
   * @param evt The action event.
   */
  public void actionPerformedImpl(ActionEvent evt) {

    // Changes cursor
    //---------------
    Cursor previousCursor = cycleMainWin_.getCursor();
    cycleMainWin_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      OHSConfig cfg = OHSConfig.getInstance();

      // Retrieve the cycle
      //-------------------
      Cycle cycle = retrieveCycleObj(cycleMainWin_.getSelectedCycleId());

      CycleManager cycman = CycleManager.getInstance();
      cycman.setCurrentCycle(cycle);

      String serverFTP =
          cfg.getValue("phrs.cycle.ftp.server");
      String userFTP = cfg.getValue("phrs.cycle.ftp.user");
      // The stored password is decrypted before use, so the configured value must be in the form
      // Encrypt produces.
      String passFTP =
          Encrypt.deCrypt(cfg.getValue("phrs.cycle.ftp.password"));
      String dirFTP = cfg.getValue("phrs.cycle.ftp.destination");

      // Files go to a subdirectory named after the cycle label under the configured destination.
      dirFTP += "/" + cycle.getLabel();

      // BASELINE_RC
      //------------
      // For each interferometric instrument generate the baseline_rc file
      //------------------------------------------------------------------
      String[] instruments = cycle.getInterferometricInstruments();
      for (int i = 0; i < instruments.length; i++) {
        String currInstr = instruments[i];
        StringBuffer currBaselineRc = buildBaselineRc(cycman, currInstr);

        // Store the file to FTP
        //----------------------
        File baselRc = new File("baselines_" + currInstr + ".rc");
        try {
          FileIOUtils.stringToFile(currBaselineRc.toString(), baselRc);
          storeDataFile(serverFTP, userFTP, passFTP, baselRc, dirFTP);
        }
        catch (IOException ex1) {
          stdlog_.error("error in storing file", ex1);
        }
      }

      // LAMBDACOUPLES.RC
      //-----------------
      // Generate the string
      //--------------------
      StringBuffer lambdacouples = buildLambdas(cycman);

      // Store the file to FTP
      //----------------------
      File lambdacouplesRc = new File("lambdacouples.rc");
      try {
        FileIOUtils.stringToFile(lambdacouples.toString(), lambdacouplesRc);
        storeDataFile(serverFTP, userFTP, passFTP, lambdacouplesRc, dirFTP);
      }
      catch (IOException ex1) {
        stdlog_.error("error in storing file", ex1);
      }

      // CYCLE.RC
      //-----------------
      // Generate the string
      //--------------------
      StringBuffer cycleRc = buildCycleRc(cycman);

      // write the file to FTP
      //----------------------
       File cycleRcFile = new File("cycle.rc");
      try {
        FileIOUtils.stringToFile(cycleRc.toString(), cycleRcFile);
        storeDataFile(serverFTP, userFTP, passFTP, cycleRcFile, dirFTP);
      }
      catch (IOException ex1) {
        stdlog_.error("error in storing file", ex1);
      }

    }
    catch (Exception ex) {
      stdlog_.error("Error saving cycle", ex);
      JOptionPane.showMessageDialog(cycleMainWin_, ex.getMessage());
    }
    // Reset cursor
    //--------------
    cycleMainWin_.setCursor(previousCursor);
  }

  private StringBuffer buildLambdas(CycleManager cycman) {

    StringBuffer out = new StringBuffer();

    String nl = "\n";
    String[] lambList = cycman.getCurrentCycle().getAllLambdacouples();
    for (int j = 0; j < lambList.length; j++) {
      out.append(lambList[j]).append(nl);
    }
    return out;
  }

  private StringBuffer buildBaselineRc(CycleManager cycman, String currInstr) {

    StringBuffer out = new StringBuffer();

    String nl = "\n";
    String[] baseList = cycman.getCurrentCycle().getBaselines(currInstr);
    for (int j = 0; j < baseList.length; j++) {
      out.append(baseList[j]).append(nl);
    }
    return out;
  }

  /**
   * Build the StringBuffer with the cycle.rc information.
   *
   * @param cycman The CycleManager
   *
   * @return The StringBuffer with the cycle.rc information.
   */
  private StringBuffer buildCycleRc(CycleManager cycman) {

    Cycle currCycle = cycman.getCurrentCycle();

    StringBuffer out = new StringBuffer();

    String nl = "\n";
    // Writes lines in the form KEY = value. STEP and CYCLE_COUNTER are fixed values.
    out.append("PERIOD = " + currCycle.getPeriod() + nl);

    out.append("STEP = PROPOSAL_SUBMISSION" + nl);
    out.append("CYCLE_COUNTER = 0000" + nl);

    // The full instrument list is the normal instruments followed by the interferometric ones, and
    // a month line is written for each of them below.
    String[] instruments =
    TextUtils.concatenateStringArrays(cycman.getCurrentCycle().getAllInstruments(),
                                      cycman.getCurrentCycle().getInterferometricInstruments());

    String inst = TextUtils.arrayToString(instruments, " ", true);
    out.append("INSTRUMENTS    = " + inst + nl);

    String interf =
        TextUtils.arrayToString(cycman.getCurrentCycle().getInterferometricInstruments(), " ", true);

    out.append("INTERF_INSTRUMENTS    = " + interf + nl);

    // Months
    //------------
    String[] months = cycman.getCurrentCycle().getValidMonths();
    StringBuffer monthsBuffer = new StringBuffer();
    for (int ii = 0; ii < months.length; ii++) {
      // Each month is padded with a space on both sides, so months m1 and m2 give " m1  m2 ".
      monthsBuffer.append(" " + months[ii] + " ");
    }

    // VISITOR instruments have the months key
    //----------------------------------------
    String[] visInst = cycman.getCycleDefaults().getVisitorInstruments();
    for (int i = 0; i < visInst.length; i++) {
      // Visitor instruments get month lines as well. If one is also in the instrument list, its
      // key appears twice.
      out.append(visInst[i]+ " = " + monthsBuffer + nl);
    }

    for (int ii = 0; ii < instruments.length; ii++) {
      out.append(instruments[ii] + " = " + monthsBuffer + nl);
    }

    return out;
  }

  public void storeDataFile(String serverFTP, String userFTP, String passFTP,
                            File dataset, String dirFTP) {

    FTPClient client = new FTPClient();
    FileInputStream fis = null;
    try {

      client.connect(serverFTP);
      // The return value of login is ignored. The check below reads the reply code of the last
      // command, which is the login reply.
      client.login( userFTP, passFTP);
      stdlog_.debug("Connected to " + serverFTP + ".");
      stdlog_.debug(client.getReplyString());

      // After connection attempt, you should check the reply code to verify success.
      int reply = client.getReplyCode();

      if (!FTPReply.isPositiveCompletion(reply)) {
        client.disconnect();
        stdlog_.error("FTP server refused connection.");
        return;
      }
      // To get the file on FTP to check if dataset is already there
      //------------------------------------------------------------
      // Change current directory
      //-------------------------
      client.changeWorkingDirectory(dirFTP);

      // Get list of filenames
      //----------------------
      FTPFile[] files = client.listFiles();

      System.out.println(" dir: "+dirFTP);
      DateFormat.getDateInstance(DateFormat.SHORT);

      // Check if DataSet is already in FTP
      //-----------------------------------
      boolean found = false;
      for (int i = 0 ; i < files.length && !found; i++) {
        String currName = files[i].getName();
        // Compare the names
        //-----------------------------------------
        if (currName.equals(dataset.getName())) {
          found = true;
          stdlog_.debug("File " + currName + " found: transfer file");
        }
      }

      // Transfer file
      //--------------
      if (found) {
        fis = new FileInputStream(dataset);
        boolean trAccomplished = client.storeFile(dataset.getName(), fis);

        if (!trAccomplished) {
          stdlog_.warn("File " + dataset.getName() + "  not transferred");
        }
        // Closed only on the success path. An exception from storeFile leaves the stream open.
        fis.close();
      } else {
        stdlog_.warn("File " + dataset.getName() +
                     " not found: file not transferred");
      }

      client.logout();
      client.disconnect();
    }
    catch (Exception ex) {
      stdlog_.error("Error tranfering file", ex);
    }
    finally {
      // Covers the exception paths, making sure the connection is dropped when logout or
      // disconnect was not reached.
      if (client.isConnected()) {
        try {
          client.disconnect();
        }
        catch (Exception ex1) {
          stdlog_.error("Error closing connection", ex1);
        }
      }
    }
  }

  private Cycle retrieveCycleObj(final Integer id) throws ObjectNotFoundException, ObjectIOException {

    return (Cycle) OpcDbaseMgr.getInstance().getObj(
            Config.getCfg().tableToUniqueId(id.longValue(), Cycle.class),
            Cycle.class);

  }
}
