package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.instruments.ZipUtilsException;
import org.renvivel.ohs.phase2.apps.ipacman.CheckObsRuns;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;
import org.renvivel.ohs.phase2.apps.ipacman.IPacManException;

/**
*   Action which allows user to add an Instrument Packages to the database
*/
public class InsertIPAction extends InsertEditIP
{
    /***************************  MEMBER VARIABLES  *****************************/
    public static final String cvsID_ = "$Id: InsertIPAction.java,v 1.23 2004/02/17 14:31:57 jdoe Exp $";

    /**
    *   IP file object as loaded by the user
    */
    private File file_;

    /**
    *   IP file date (from the filename)
    */
    private Date dateIP_;

    /**
    *   button to fire up file-chooser
    */
    private JButton loadButton_;

    /**
    *   textbox to show filename chosen
    */
    private JTextField ipFileName_;


    /************************ CONSTRUCTORS ***************************************/

    /**
     * Constructor
     *
     * @param db -- reference to main window
     * @param dbbView -- reference to db-browser
     */
    public InsertIPAction(DbWin db, DbbView dbbView)
    {
       // The title passed here also names the action; okButtonText_ is replaced before
       // createComponents() is called.
       super(db, dbbView, "Insert IP");
       stdlog_.debug("InsertIPAction ctor");

       //Changes from the usual dialog box
       okButtonText_ = "Verify and Insert";

       // initialise all swing components
       createComponents();

    } //end constructor



    /****************************** METHODS ************************************/

    /**
     * Insert an IP into the database
     */
    public void actionPerformedImpl(ActionEvent e)
   {
        // Resetting on every open clears the previous load and disables OK until a valid file is
        // chosen again.
        stdlog_.debug("InsertIPAction.actionPerformedImpl()");
       // Clear all non-persistent fields on the dialog box
       setDefaults();

       // Show dialog box
       dlg_.setVisible(true);

       // give focus to the button that loads the IP
       loadButton_.requestFocusInWindow();
    }


   /**
    * Create the filechooser panel.... INSERT IP only
    */
   protected JPanel createFileChooserPanel()
   {
       // button for loading IP
       loadButton_ = new JButton();
       loadButton_.setText("Load IP");
       // Only loadIP() can fill the filename field, set file_ and enable OK.
       loadButton_.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
              loadIP();
            }
           });

       // Display the loaded filename
       ipFileName_ = new JTextField();
       // Read-only and unfocusable: the path shown here is later opened by ZipUtils, so it must
       // always be one accepted by checkIPfileName.
       ipFileName_.setEditable(false);
       ipFileName_.setFocusable(false);
       ipFileName_.setBackground(Color.lightGray);


       // Create a panel layout
       GridBagLayout gbag = new GridBagLayout();
       JPanel pnlLoadFile = new JPanel(gbag);
       pnlLoadFile.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
           "Instrument Package File"));

       // Put components in grid
       GridBagConstraints gbc = new GridBagConstraints();
       // RELATIVE puts the button next-to-last in the row and REMAINDER ends the row with the text
       // field, which alone gets the extra width (weightx 1.0, horizontal fill). The same
       // constraints object is reused, so weighty 0.0 carries over.
       gbc.gridwidth =  GridBagConstraints.RELATIVE;
       gbc.weighty = 0.0;
       gbag.setConstraints(loadButton_, gbc);
       pnlLoadFile.add(loadButton_);

       gbc.weightx = 1.0;
       gbc.gridwidth =  GridBagConstraints.REMAINDER;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbag.setConstraints(ipFileName_, gbc);
       pnlLoadFile.add(ipFileName_);
       return pnlLoadFile;
   }


   /**
    * Read the selected instrument/version, verify and add
    * the instrument package the database.
    */
   protected void okButtonClick()
   {
           /*check if Instrument Package version already exists in database
             if NO  : verify zip file,
                 if problems: display message
                 else : go ahead and insert
             else : display message of error
          */

           String instrument = instrument_.getText();
           // These values were filled from the filename by checkIPfileName, e.g. "3.14" gives
           // 3.14f. OK is only enabled after that succeeds, so dateIP_ is set here.
           float version = Float.parseFloat(iPVersion_.getText());
           // Local midnight of the file date in seconds. The division also drops the milliseconds
           // Calendar kept from the current time, since set() does not clear them.
           int addDate = (int) (dateIP_.getTime()/1000);   // secs since epoch
           String addedBy = addedBy_.getText().trim();
           // Longer input is cut without telling the user: 30 characters here, 230 for comments.
           if (addedBy.length() > 30)
               addedBy = addedBy.substring(0, 30);  // truncate input

           stdlog_.debug("version="+version+", addDate="+addDate);

           // get comments
           String comments = userComments_.getText().trim();
           if (comments.length() > 230)
               comments = comments.substring(0, 230);  // truncate input

           // get list of selected periods
           int[] periods = null;
           try {
               // On failure this is only logged and the dialog stays open.
               periods = getSelectedPeriods();
           }
           catch (IPacManException localException)
           {
               stdlog_.error("error verfying: "+localException.getMessage());
               return;
           }

            // Check that IP is allowed to be added (not a duplicate), and
            //  verify the zip (warn user of verification problems)
            if (! checkIPok(instrument, version))
            {
                return;
            }

           // insert the ip into the database
           String ipContribMsg = "";
           try
           {
                 // The row is written from file_, the File chosen in loadIP, while verification
                 // read the canonical path in ipFileName_.
                 InstrumentPackageDBIO.insertIP(instrument, version, addedBy,
                     addDate, comments, file_, periods);
           }
           catch (SQLException e)
           {
                   errorMsg("Insert Failed", "A Database Error has occured.\n"
                      + "Please inform your system administrator.");
              return;
           }
           catch (FileNotFoundException e)
           {
                   errorMsg("Insert Failed",
                   "Error accessing Zip file");
               return;
           }

           String txt = "Instrument Package inserted into database successfully. \n"
                        + ipContribMsg;
           // The observing-run check is offered, and run below, only when at least one period is
           // selected.
           if ((periods != null)&&(periods.length > 0))
               txt += "Click <OK> to check for affected Observing Runs";


           JOptionPane.showMessageDialog(dlg_, txt, "Insert Successful",
               JOptionPane.INFORMATION_MESSAGE);

           // The dialog closes before the table reset and the run check, so any further windows
           // open over the main view.
           closeInsertEditIPDialog();

           // reset db table, don't keep current page
           dbWin_.resetDbbView(true);

           // now check for observing runs that may need a new IP
           try {
               if (periods != null && periods.length > 0)
                   new CheckObsRuns(instrument, -1.0f, periods,
                                    view_ /*parent window*/);
           }
           catch (SQLException localException)
           {
               // The insert has already succeeded; a failure here only affects the run check.
               errorMsg("Database Error",
                        "A Database Error has occured.\n"
                        + "Please inform your system administrator.");
           }

   }



     /**
      * Check if this Instrument Package is ok to insert into database.
      *
      * @return true if Instrument Package can be inserted into db,
      *         false otherwise (and user alerted's as to why)
     */
     private boolean checkIPok(String instrument, float ipVersion)
     {
         // The duplicate check comes first, so no zip is verified for a version already in the
         // database. Only the two "OK" choices return true.
         try
         {


             // check if IP version for this instrument already exists in db
             if (InstrumentPackageDBIO.checkDuplicateIP(instrument, ipVersion) )
             {
                 // version already exists in db
                 errorMsg("Insert Failed",
                         "This Instrument Package version\n"
                          + "already exists in the database");
                 return false;
             }

             // now check binaries etc
             // call verify Zip file
             ZipUtils zipUtils = new ZipUtils(ipFileName_.getText());

             // verify and record warnings
             int numWarnings = zipUtils.verifyIP(false);
             //if not zero warnings, display summary and ask whether to quit

             String msg = "Click 'OK' to Insert IP into the database";
             if (numWarnings == 0)
             {
                 msg = "No errors or warnings found\n" + msg;
                 if( JOptionPane.showConfirmDialog(dlg_,
                         msg,"Zip File Verfied", JOptionPane.OK_CANCEL_OPTION)
                     !=  JOptionPane.OK_OPTION )
                 {
                     return false;
                 }
                 else
                 {
                     return true;   // can continue insert
                 }
             }
             else
             {
                 msg = "Warnings found in " + numWarnings + " TSF files\n"
                         + "Click 'View Report' for more details\n" + msg;

                 // showOptionDialog returns the index of the chosen button, so "OK", "View Report"
                 // and "Cancel" map to YES_OPTION (0), NO_OPTION (1) and CANCEL_OPTION (2).
                 // Closing the window gives CLOSED_OPTION and falls to default.
                 Object [] options = { "OK", "View Report", "Cancel" };

                 int result = JOptionPane.showOptionDialog(dlg_,
                                                msg,
                                                "Zip File Verfied",
                                                JOptionPane.YES_NO_CANCEL_OPTION,
                                                JOptionPane.WARNING_MESSAGE,
                                                null,
                                                options,
                                                options[0]);

                 switch(result)
               {
                 // ok
                 case JOptionPane.YES_OPTION:
                     return true;   // can continue insert

                 // no (view report)
                 case JOptionPane.NO_OPTION:
                     // After viewing the report the insert is not done; the user has to press OK
                     // again, which re-runs the checks.
                     VerifyIPAction.showReport(zipUtils.getReport());
                     break;

                 // cancel
                 case JOptionPane.CANCEL_OPTION:
                 default:
                     break;
               }  // switch on option result
               return false;   // warnings, allow user to cancel
           }
         }    // try
         catch (SQLException e)
         {
             stdlog_.error("error checking duplicate IP ", e);
             errorMsg("Insert Failed",
                   "A Database Error has occured.\n"
                      + "Please inform your system administrator.");
             return false;
         }
         catch (ZipUtilsException e)
         {
             String msg =  "Errors found in Instrument Package\n" +
                           "Click 'View Report' for more details";

             // Index 0, "View Report", comes back as YES_OPTION. Every path through this handler
             // ends in false.
             Object [] options = { "View Report", "Cancel" };

             int result = JOptionPane.showOptionDialog(dlg_,
                                            msg,
                                            "Errors in IP",
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.ERROR_MESSAGE,
                                            null,
                                            options,
                                            options[0]);
             if (result == JOptionPane.YES_OPTION)
                 VerifyIPAction.generateReport(ipFileName_.getText());
         }
         return false;
  }


  /**
  * load the filename chosen by the user into the IP text field
  */
  private void loadIP()
  {

      // Initialise the file chooser
      SwingFileChooser chooser = new SwingFileChooser();
      chooser.setDialogTitle("Select Instrument Package:");
      ExtensionFileFilter filter = new ExtensionFileFilter("zip","Zip Files");
      chooser.setFileFilter(filter);
      // DbWin.dir_ is static and shared, so the last directory is remembered between dialogs.
      chooser.setCurrentDirectory(DbWin.dir_); // persists across dialog closings

      // Show the dialog
      int returnVal = chooser.showOpenDialog(dlg_);
      File file = chooser.getSelectedFile();
      // Stored even when the chooser is cancelled.
      DbWin.dir_ = chooser.getCurrentDirectory();

      if ( returnVal == JFileChooser.APPROVE_OPTION && file != null)
      {
          String fName = FileIOUtils.getCanonicalPath(file);
          stdlog_.debug("got file: " + fName);

          // check if filename is ok before loading
          if (checkIPfileName(file.getName()) == true)
          {
             ipFileName_.setText(fName);
             okButton_.setEnabled(true);
             file_ = file;
          }
          else
          {
              errorMsg("Illegal Filename",
                      "Acceptable filename format is:\n" +
                      "[Instrument]-[Version.Revision]-[Date].zip\n" +
                      "e.g. SINFONI-3.14-20031231.zip\n" +
                      "Version must be between 0 and 9999\n" +
                      "Revision must be 2 digits\n" +
                      "Date must be 8 digits: YYYYMMDD"
                      );
          }
      }
  }


  /**
  * empty text input fields,
  */
  protected void setDefaults()
  {
      ipFileName_.setText("");
      instrument_.setText("");
      iPVersion_.setText("");
      date_.setText("");
      userComments_.setText("");
      // by default use the system user name
      String userName = System.getProperty("user.name");
      stdlog_.debug("userName="+userName);
      addedBy_.setText(userName);
      // The default is the period after the current one, e.g. 72 gives 73. It is wrapped in an
      // Integer because Vector holds objects.
      Vector nextPeriod = new Vector();
      nextPeriod.addElement(new Integer(Period.getPeriod()+1));
      setSelectedPeriods(nextPeriod);  // default is next period
      okButton_.setEnabled(false);
  }


  /**
  * check if ip filename to be loaded conforms to correct naming structure:
  *   e.g. SINFONI-1.1-20031231.zip
  *        UVES-5.43-19960101.zip
  *   - ie. [INSTRUMENT]-[VERSION(4.2)]-[DATE(8)].zip;
  *
  * If ip is ok, set input fields to be populated with values from filename
  */
  private boolean checkIPfileName(String fn)
  {
      // check if ip filename is ok at a high level (eg. .zip extension)
      if (! DbWin.checkIPfileName(fn))
          return false;

      // divide fn up into segments between "-" and check that
      // each is legal
      String filename = fn.substring(0,fn.length()-4); // trim .zip
      // StringTokenizer skips empty tokens, so "A--3.14-20031231" still gives three segments,
      // while a '-' inside the instrument name gives four and is rejected.
      StringTokenizer st = new StringTokenizer(filename,"-");

      // there should be three segments delimtied by '-'
      if (! (st.countTokens() == 3))
      {
          return false;
      }

      // The instrument is upper-cased; the version text is kept as written.
      String instrument = st.nextToken().toUpperCase();
      String verRev = st.nextToken();
      String date = st.nextToken();

      stdlog_.debug("instr="+instrument+", ver="+verRev+", date="+date);

      // check that version is between 0 and 9999
      float ver = Float.parseFloat(verRev);
      // Accepted range is 0 <= ver < 10000.
      if ( (ver < 0) || (ver >= 10000) )
          return false;

      // check date is legal
      int yr = Integer.parseInt(date.substring(0,4));
      int mo = Integer.parseInt(date.substring(4,6));
      int da = Integer.parseInt(date.substring(6,8));

      stdlog_.debug("year="+yr+", month="+mo+", day="+da);

      // construct a date from day/month/year
      Calendar gc = Calendar.getInstance();
      // With leniency off, a date such as 20030231 is rejected instead of rolling over. The
      // exception is thrown by getTime(), not set(), so getTime() must stay inside the try.
      gc.setLenient(false);
      try {
          // Set to 12am (zero hour)
          gc.set(yr, mo-1, da, 0, 0, 0);
          dateIP_ = gc.getTime();
      }
      catch (IllegalArgumentException e)
      {
          stdlog_.error("Date error in filename: " + e.getMessage());
          return false;
      }

      stdlog_.debug("date="+dateIP_.toString());

      // populate datafields if everything is ok
      instrument_.setText(instrument);
      iPVersion_.setText(verRev);
      // Shown as YYYY-MM-DD, e.g. "2003-12-31".
      date_.setText(yr+"-"+date.substring(4,6)+"-"+date.substring(6,8));

      // if version 0, default to all periods
      if (ver == 0)
      {
        setSelectedPeriods(new Vector());
      }

      return true;

  } // end .. check ipfilename


} // end class
