package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.CommandExecutionException;
import org.renvivel.ohs.utilities.MailManagement;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.RunCommand;

/**
 * This class creates the action that sends the Proposal information of a
 * <code>DbbView</code> object depending on the checkbox selection made.
 * Implemented only for the Observation Programme.
 *
 * @dependency <{java.awt.event.ActionEvent}>
 */
public class SendProposalAction extends ActionSuperclass  {

  private final static String latexPipeline_ = "runlatex.sh";

  /**
   * Revision number. Required for RCS.
   */
  private final static String rcsid = "$Id: SendProposalAction.java,v 1.29 2003/11/17 17:09:07 devuser Exp $";

  /**
   * Standard logging category. Corresponds by default to the class name.
   */
  private static Category stdlog_=Category.getInstance(SendProposalAction.class);

  /**
   * Reference to the parent from which the request is originated. Used for dialogs.
   */
  private JFrame parentFrame_;

  /**
   * Reference to the view that contains the rows selected
   */
  private DbbView view_;

  /**
   * The path and file name of the LaTex File that has to be displayed , for the selected row.
   */
  File propTexName_;

  /**
   * The path and file name of the Ps File that has to be displayed , for the selected row.
   */
  File propPsName_;


  /**
   * The path and file name of the Pdf File that has to be displayed , for the selected row.
   */
  File propPdfName_;

  /**
   *  Proposal will be put in sub directories based on the cycle of the proposal
   */
  String outputDirectory_;
  String endLatexPath_;
  String cmdDirectory_;

  /**
   * The radio button for the files sent as Postscript
   */
  JRadioButton jpsName_;

  /**
   * the radio button  for the latex file
   */
  JRadioButton jlatexName_;


  /**
   * The radio button  for the files sent on one email
   */
  JRadioButton jtarFile_;

  /**
   * The radio button for the files sent one per email, not zipped
   */
  JRadioButton jseveralFile_;

  /**
   * The radio button for the files sent one per email, zipped
   */
  JRadioButton jzipFile_;


  /**
   * The field containing the new email
   */
  JTextField newEmail_;

  /**
   * The field containing the new subject of the mail
   */
  JTextField newSubj_;

  /**
   * Persistent object manager. Used to get the ObsProgramme
   */
  PhrsObjectManager objMgr_;

  /**
   * List of the selected emails
   */
  Vector emailList_;

  /**
   * List of the temporary files that need to be removed after sending
   */
  Vector tempFiles_;
  private JRadioButton jpdfName_;


  /**
   * Constructor with the parent Frame reference and  the View in the table.
   * @param parentFrame the parent frame reference
   * @param view The View in the table.
   * @param tooltip The tool tip to be displayed for the button
   */
  public SendProposalAction(JFrame parentFrame,DbbView view, String tooltip) {
    super(parentFrame, tooltip);

    // Every field is reset first. The radio buttons stay null until getMailInfoViaDialog has built
    // the dialog.
    clearFields();

    parentFrame_=parentFrame;
    view_=view;

    // getting from configuration file values
    OHSConfig cfg = OHSConfig.getInstance();
      // Every configured path gets a trailing separator so the pieces can be joined by plain
      // concatenation. For example, setPropFileName builds beginPath/cycle/endPath/sqlID.tex.
      outputDirectory_ =  cfg.getValue("phrs.latex.beginPath") + File.separator;
      endLatexPath_ = cfg.getValue("phrs.latex.endPath")+
        java.io.File.separator;

      cmdDirectory_=cfg.getValue("phrs.cmd.directory")+File.separator;

    objMgr_ = PhrsObjectManager.getObjectManager();
    emailList_=  new Vector();
    newEmail_ = new JTextField();
    newSubj_ = new JTextField();
  }



  /**
   * Send the proposals of the selected rows by email.
   */
  public void actionPerformedImpl(ActionEvent event){


    // Take the selected rows from the table view
    int selectedRows[] = view_.getSelectedRows();


    // A row index past getRows() is treated like no selection. Only the first selected index is
    // checked.
    if(selectedRows == null || selectedRows.length == 0 ||
      selectedRows[0] > view_.getRows()){

      JOptionPane.showMessageDialog(parentFrame_,"No rows selected");
      return;
    }


    Cursor save_curs = parentFrame_.getCursor();
    parentFrame_.setCursor(
      Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    // A fresh list is created for each action, so removeTempFiles only deletes the files from this
    // run.
    tempFiles_ = new Vector();
    
    stdlog_.debug("start action. Command");

    try{
      //clean the the list with selected emails
      emailList_.removeAllElements();

      //get mailing info
      boolean isReady = getMailInfoViaDialog(parentFrame_,
                                             selectedRows[0],selectedRows.length);

      if(isReady){
        // Depending whether the "send only one file"  is selected or not
        if (jtarFile_.isSelected()){
          //put all the prop in a strings and send it
          sendInOneShot(selectedRows);

        }
        // open a file for every single proposal and send it
        // according to the parameter it can be zipped or not
        else {
          if(jzipFile_.isSelected()){
            sendZippedTo(selectedRows);
          }
          else
            sendTo(selectedRows);
        }

        //Standard message feedback: sending has been executed
        removeTempFiles();
        // The count is the number of selected rows, shown even if sendFile displayed a per-file
        // error.
        JOptionPane.showMessageDialog(parentFrame_,
                "Sent succesfully " +selectedRows.length + " proposals ");
      }
    }
    catch(Exception e){
      removeTempFiles();
      stdlog_.error("No mails",e);
      JOptionPane.showMessageDialog(parentFrame_,
              "Error while sending proposals:\n "+e.getMessage());

    }
    finally{
      parentFrame_.setCursor(save_curs);
    }
  }


    /**
   * Sent the requested proposals in one email.
   *   @param selectedRows The selected rows of the view holding the Obs Programmes.
   */
  private final void sendInOneShot(int[] selectedRows) throws Exception
  {
    ObsProgramme prop=null;
    Vector fileToSend = new Vector(); // temporary files
    long id;

    for(int i=0;i<selectedRows.length;i++){
      // The "DB ID" column holds an Integer, which is widened to long for the lookup.
      id=((Integer)view_.getValueAt(selectedRows[i],"DB ID")).intValue();
      stdlog_.debug(" id "+ id);

      prop=(ObsProgramme)objMgr_.getBusObjNoRecursive(id,ObsProgramme.class);

      // The tex, ps or pdf file and its figures are already in tempFiles_ from putPropBodyToFile.
      // The tar archive gets only the returned files, so figures are not included.
      fileToSend.addElement(putPropBodyToFile(prop,prop.getCycleLabel()));
    }

    // This check never triggers after the loop, because every iteration either adds a file or
    // throws.
    if (fileToSend.size() ==0){
      stdlog_.error("No file entries");
      JOptionPane.showMessageDialog(parentFrame_,
      "No program entries found");
      return ;
    }

    // tar the propNameBody and all the remaining file
    File file =new File(tarFile(fileToSend));
    tempFiles_.addElement(file);
    // Send the email
    sendFile(file);

  } // end of  sendInOneShot


  /**
   * Open the window that contains the log information when the proposal
   * cannot be processed by latex, then remove the log file
   */
  protected void showLog(String fileName){
    StringBuffer totalLine = new StringBuffer();
    try {
      BufferedReader is = new BufferedReader(new FileReader(fileName));
      String line;
      while ((line = is.readLine()) != null) {
        totalLine.append(line);
        totalLine.append("\n");
      }

      is.close();
    }
    catch (IOException e){
      stdlog_.error("File \"" + fileName + "\" not read",e);
      JOptionPane.showMessageDialog(parentFrame_,
        "Cannot display log: "+e.getMessage());
      return;
    }

    // Create a frame to display the log information
    TextDisplayWidget frame = new TextDisplayWidget("Display error log", true, false, true);
    frame.setCurrentPathAsLast();
    frame.setTextArea(totalLine.toString());
    frame.setSize(new Dimension(600, 400));
    frame.setVisible(true);

    // remove log file
   File f = new java.io.File(fileName);
   f.delete();

  } // end of showLog

  /**
   * Go the file system, creates if from the BLOB extracted from persistence
   * and passes the reference to it
   *
   * @param prop the Obs. Programme to be saved
   * @param cycle the cycle label, used as sub directory
   * @return The reference to the file to be sent (tex, ps or pdf)
   * @exception ObjectNotFoundException if the Obs. Programme object with the identification primary key does not exists.
   * @exception CommandExecutionException in the case of failure or error during an external command execution
   * @exception IOException
   */
  private final File putPropBodyToFile(ObsProgramme prop,String cycle)
      throws ObjectIOException, ObjectNotFoundException, IOException,
          CommandExecutionException {
    File file=null;

      // creating the file in the FS as LaTex file
  	  long sqlID = Config.getCfg().uniqueToTableId(prop.getId());
      // This sets propTexName_, propPsName_ and propPdfName_ for this proposal. It must run before
      // saveProgrammeTextToFile, which writes to propTexName_. The fields are overwritten for
      // every proposal, so resFile below must be read before the next call.
      setPropFileName(sqlID,cycle);
      file = saveProgrammeTextToFile(sqlID);
      tempFiles_.addElement(file);

      //running latex with the appropriate parameter if PS or PDF is selected
      if(jpsName_.isSelected() || jpdfName_.isSelected()){

        File resFile = null;
        String exeLatex=null;
        if (jpsName_.isSelected()){
          resFile = propPsName_;
          exeLatex= latexPipeline_ + " -ps -log ";

        }
        else{
          resFile = propPdfName_;
          exeLatex= latexPipeline_ +" -pdf -log ";
      	}

        // create the figures as file from DB
        DBdataHelper dataHelper = DBdataHelper.getInstance();

       // Figures are written only when latex is run. A plain tex send carries no figures.
       String[] assocArray = dataHelper.readStringArray(
         Phase1SelectStmt.selReceivedFigures(sqlID));
       saveProgrammeFigsToFile(sqlID,assocArray,cycle);

        // The log goes next to the tex file with a "log_" prefix, so it lands in the same cycle
        // directory. For example, ".../123.tex" logs to ".../log_123.tex".
        String fileLog = file.getParent()+File.separator+"log_"+file.getName();

        String stringCmd = cmdDirectory_+ exeLatex + fileLog +" "+file.getPath();
        RunCommand command = new RunCommand(stringCmd);

        try{
    		command.executeCmd();
        }
        catch(Exception e){
          stdlog_.error(e);
          JOptionPane.showMessageDialog(parentFrame_,
          "Error with proposal " +prop.getProposalID() + '\n'+
          e.getMessage());
          // showLog displays the log and then deletes it. The exception is still rethrown so the
          // whole action aborts and the temporary files are removed by the caller.
          showLog(fileLog);
          throw new CommandExecutionException(e.getMessage());
        }

        // From here on the returned file is the ps or pdf output rather than the tex source. Both
        // are kept in tempFiles_ for later removal.
        file= resFile;
        // putting the temporary ps /pdf file into Vector in order
        // to be deleted after sending
        tempFiles_.addElement(file);

      }
      return file;
    }




  /**
   * Tar all the files in the list (first element the tex, then the figure)
   * @param fileList the files to be put in the archive
   * @return the name of the gzipped tar file
   */
  private final String tarFile(Vector fileList)
      throws IOException {

    StringBuffer strBuWFiles = new StringBuffer();
    // The archive is named after the first file in the list. For "123.tex" the result is
    // "123.tex.tar.gz". The list must not be empty, and the caller checks this.
    String fileFrom = ((File)fileList.elementAt(0)).getName();
    String fileTar=fileFrom + ".tar";
    String fileGzip=fileTar + ".gz";
    for(int i=0;i<fileList.size();i++)
        strBuWFiles.append(((File)fileList.elementAt(i)).getAbsolutePath()+' ');

      String stringCmd = cmdDirectory_+
        "tar.sh "+fileTar+" "+strBuWFiles.toString();

        RunCommand command=new RunCommand(stringCmd);

      try{
        // create the tar file and gzipped it
        command.executeCmd();
      }
      catch(CommandExecutionException e){
        stdlog_.error("cannot produce tar the file: "+fileList.elementAt(0),e);
        JOptionPane.showMessageDialog(parentFrame_,
        "Cannot produce the tar file "+"\""+
        fileList.elementAt(0)+"\" \n Error: " +e.getMessage());
        throw new IOException(e.getMessage());
      }
    // Only the bare name is returned, with no directory. The caller's File therefore resolves
    // against the process working directory, where tar.sh is expected to leave the gzip.
    return fileGzip;
  }


 /**
   * Build the comma separated list of recipients from the typed address
   * and the selected referees.
   * @return the list of recipients
   */
  private final  String getRecipients(){

     //put to zero the recipient content
    StringBuffer  rcpt = new  StringBuffer();

    rcpt.append(newEmail_.getText().trim());
    // A separator is needed before the first referee only when a typed address precedes it. For
    // example, an empty field with referees "a" and "b" gives "a, b", while a typed "x" gives "x,
    // a, b".
    for(int i=0;i<emailList_.size();i++){
      if(i!=0 || newEmail_.getText().trim().length() > 0)
        rcpt.append(", ");
      rcpt.append((String)emailList_.elementAt(i));
    }
    return rcpt.toString();
  }


  /**
   * Method to send a proposal file
   * @param file referenece to the file to be sent
   */
  private final void sendFile(File file)
  {
    //Read the subject and check if it is empty
    String sub=newSubj_.getText().trim();

    if(sub.length() == 0)
      sub = "No subject";

    org.renvivel.ohs.utilities.MailManagement mailManagementObj=null;

    try {
      // If the mail configuration fails to load, mailManagementObj stays null and the sendFile
      // call below throws a NullPointerException, which the caller catches.
      mailManagementObj = new MailManagement(
        OHSConfig.getInstance().getSubConfig("phrs.mailConfig")
        );
    } catch (Exception ex) {
      stdlog_.error(ex);
    }

    String recipients = getRecipients();

    // An empty recipient list only shows a message; no exception is raised, so the caller still
    // reports success.
    if (recipients.length() > 0) {
      try {
        mailManagementObj.sendFile(recipients,
                                       sub+" Attachment: " + file.getName(),
                                       "",
                                       file);
      } catch (MessagingException e) {
        stdlog_.error(e);
        JOptionPane.showMessageDialog(parentFrame_,
                                      "Cannot send the file " + '\"' +
                                      file.getAbsolutePath() + '\"' +
                                      ". \n Error Message: " + e.getMessage());
      }
    }
    else{
      String errMsg = "Cannot send the file " + '\"' +
          file.getAbsolutePath() + '\"' + ". no recipient specified";
      stdlog_.error(errMsg);
      JOptionPane.showMessageDialog(parentFrame_,
                                    errMsg);

    }
  }




  /**
   * Sent the requested proposals.
   * @param selectedRows The selected rows of the view holding the Obs Programmes.
   * @exception Exception arisen as part of RecSel/DbbView mechanism
   */
  private final void sendTo(int[] selectedRows) throws Exception
  {
    ObsProgramme prop=null;
    long id = -1;

    for(int i=0;i<selectedRows.length;i++)
    {
      id=((Integer)view_.getValueAt(selectedRows[i],"DB ID")).intValue();

      stdlog_.debug(" id "+ id);
      prop=(ObsProgramme)objMgr_.getBusObjNoRecursive(id,ObsProgramme.class);
      File file = putPropBodyToFile(prop,prop.getCycleLabel());

      // send the file to the recipients
      sendFile(file);

    } // end of for cycle on selectedRows

  } // end of sendTo


  /**
   * Sent the requested proposals zipped.
   * @param selectedRows The selected rows of the view holding the Obs Programmes.
   * @exception Exception arisen as part of RecSel/DbbView mechanism
   */
  private final void sendZippedTo(int[] selectedRows) throws Exception {

    ObsProgramme prop = null;
    long id = -1;

    for (int i = 0; i < selectedRows.length; i++) {

      id = ( (Integer) view_.getValueAt(selectedRows[i], "DB ID")).intValue();
      stdlog_.debug(" id " + id);

      prop = (ObsProgramme) objMgr_.getBusObjNoRecursive(id,
          ObsProgramme.class);

      File file = putPropBodyToFile(prop, prop.getCycleLabel());
      // The .gz name is likewise relative to the working directory and not to the directory of the
      // source file. This zipped file is not added to tempFiles_.
      String fileZip = file.getName() + ".gz";
      String stringCmd = cmdDirectory_ +
          "gzip.sh "+file.getAbsolutePath();
      RunCommand command = new RunCommand(stringCmd);

      try {
        // Zip the file
        command.executeCmd();
      }
      catch (CommandExecutionException e) {
        stdlog_.error("cannot  gzip the file: " + file, e);
        JOptionPane.showMessageDialog(parentFrame_,
                                      "Cannot produce the gzipped file " + '\"' +
                                      file + "\" \n Error: " + e.getMessage());
        // Rethrown as IOException so actionPerformedImpl reports the error and removes the
        // temporary files. Proposals already sent earlier in the loop stay sent.
        throw new IOException(e.getMessage());
      }

      // open the zipped file to be sent
      file=new File(fileZip);

      sendFile(file);

    } // end of for cycle on selectedRows
  } // end of sendZippedTo


  /**
   * Save the document model (Programme Latex text) given by input parameter
   * as a LaTex File.
   * @param sqlID  identification of the row in the table
   *
   * @return The reference to the file that contains the Tex Definitions
   * @exception ObjectNotFoundException if the Obs. Programme object with the identification primary key does not exists.
   * @exception CommandExecutionException in the case of failure or error during an external command execution
   */
  protected File saveProgrammeTextToFile(long sqlID)
      throws ObjectNotFoundException, ObjectIOException,
          CommandExecutionException, IOException {

    DBdataHelper dataHelper = DBdataHelper.getInstance();
      return dataHelper.getBinaryFile(propTexName_,
                                        Phase1SelectStmt.selProgrLatexSource(sqlID));
  }


  /**
   * Save the image  Files given by input parameter
   * as temporary Files that will be used but latex engine. They are removed
   * after sending the file.
   * @param sqlID id identification of the Obs. Programme
   * @param array the list of the images to be saved as a files.
   * @param cycle the cycle label, used as sub directory
   *
   * @exception ObjectNotFoundException if the Obs. Programme object with the identification primary key does not exists.
   * @exception CommandExecutionException in the case of failure or error during an external command execution
   */
    protected void saveProgrammeFigsToFile(long sqlID, String[] array,String cycle)
      throws ObjectNotFoundException, ObjectIOException,
          CommandExecutionException, IOException{


        // prepare the Figure file names where they have to be saved.
        for(int i=0;i<array.length;i++){
          // create the file name with its extension included
          // in the Figure Label name
          File file = new File( outputDirectory_ +cycle+
                                java.io.File.separator+
                                endLatexPath_+
                                array[i])  ;

          DBdataHelper dataHelper = DBdataHelper.getInstance();

          file = dataHelper.getBinaryFile(file,
                                          Phase1SelectStmt.selProgrPicture(sqlID,
            array[i]));

          // putting the temporary figure file into Vector in order
          // to be deleted after sending
          tempFiles_.addElement(file);
        }
    }


  /**
   * Group the referee's given in input parameter by similar panel name.
   *
   * @param referees  the list of the referees to be grouped by panel number(in a panel)
   *
   * @return array of grouped referee's by panel
   */
  protected RefereesByPanel[] groupReferees(OpcReferee[] referees)
  {
     String keyRef;  // key used in the Map
     RefereesByPanel refGroupPanel;

     TreeMap panelList = new TreeMap();
     String panelName;
     int subPanel;

     for(int j=0;j <referees.length;j++)
     {
       panelName=referees[j].getPanel();
       subPanel= referees[j].getOpcSubpanel();
       // The key is the panel name joined to the subpanel number with no separator. Name "10" with
       // subpanel 1 and name "1" with subpanel 01 would therefore share a group. The TreeMap
       // orders the groups by this string key.
       keyRef = new   String(panelName+subPanel);
       refGroupPanel=null;

       // if on the map there is already the panel with given referee
       // then extract it else create a new group
       if(panelList.containsKey(keyRef))
         refGroupPanel = (RefereesByPanel)panelList.get(keyRef);
       else{
         refGroupPanel= new RefereesByPanel(keyRef);
         // put the group in the map with the panel name as key
         panelList.put(keyRef,refGroupPanel);
       }

       refGroupPanel.addReferee(referees[j]);
     } // end of  for j

     // create the array of referee by panel
     Collection collection = panelList.values();
     RefereesByPanel[]  abstPanels = new RefereesByPanel[collection.size()];
    stdlog_.debug("numReferees: "+ collection.size());

     Iterator iter = collection.iterator();
     // The array is filled in the TreeMap's key order, which is the order the panel checkboxes
     // appear in the dialog.
     for(int l=0;iter.hasNext();l++)
       abstPanels[l] = (RefereesByPanel)(iter.next());

     return abstPanels;
  }

  /**
  * Set the names of the tex, ps and pdf files of a proposal, deducted from the
  * cycle and its ID.
  * @param sqlID identification of the Obs. Programme
  * @param cycle the cycle label, used as sub directory
  */
  protected void setPropFileName(long sqlID,String cycle)
  {
    // The base name is the table id with no extension. The three File objects differ only in their
    // ".tex", ".ps" and ".pdf" suffix.
    StringBuffer abstractStr = new StringBuffer(outputDirectory_ +
                                      cycle+
                                      java.io.File.separator+ endLatexPath_+sqlID);

    // set the names of the three files for the proposal
    String texExt=".tex";
    String psExt=".ps";
    String pdfExt=".pdf";
    propTexName_ = new java.io.File(abstractStr.toString()+texExt);
    propPsName_ = new java.io.File(abstractStr.toString()+psExt);
    propPdfName_ = new java.io.File(abstractStr.toString()+pdfExt);

  } // End of setPropFileName



/**
   * Create  a dialog  ( in a panel) to choose the recipients among the referees
   * of the cycle of the proposal or as a new email address, the subject,
   * the format and the way the proposals are sent; then ask for confirmation.
   * @param parentFrame the parent frame reference
   * @param id the row of the first selected proposal
   * @param numProposals the number of selected proposals
   * @return true if the user confirmed the sending
   * @exception ObjectNotFoundException if the row or the Obs. Programme is not found
   */
  public boolean getMailInfoViaDialog(JFrame parentFrame, int id,
                                      int numProposals
      ) throws ObjectIOException, ObjectNotFoundException {

    SimpleInputDialog dial;

    PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager();
    Integer whichRow;
    // The dialog's widget fields are recreated on every call. The later isSelected checks
    // therefore refer to this dialog's choices.
    try {
      // the PM_KEY of the row id ( not the view number created).
      whichRow = (Integer) view_.getValueAt(id, "DB ID");
    }
    catch (ArrayIndexOutOfBoundsException e) {
      stdlog_.error(
          "Index table wrong. Row: " + id + " Col:" + "DB ID", e);
      throw new ObjectNotFoundException(e.getMessage());
    }

    // extract the db identity,the primary key in the database
    long sqlID = whichRow.longValue();

    ObsProgramme prop;
  	prop =
            (ObsProgramme)objectManager.getBusObjNoRecursive(sqlID,
                ObsProgramme.class);

    // get the referees who are affected at the specific cycle
    OpcDbaseMgr  dbfact=OpcDbaseMgr.getInstance();

    StorableObject[] refList;
    String whereClause = Phase1SelectStmt.wcRefereesByCycle(prop.getCycle());
    // Referees are fetched for the cycle of the first proposal and grouped into panels for the
    // checkboxes.
    refList = objectManager.register(dbfact.getObj(null,whereClause,OpcReferee.class));

    OpcReferee[] referees = new OpcReferee[refList.length];
    for (int i=0;i<refList.length;i++) {
      referees[i] = (OpcReferee)refList[i];
      stdlog_.debug(referees[i].getEmail());
    }

    RefereesByPanel[] abstPanels = groupReferees(referees);

    JCheckBox[] buttonPanel; // the  panel list of  checkbox

    int j=0;

    JPanel lPanel = new JPanel();
    // The right Panel
    JPanel rightPanel =  new JPanel();
    // The upper panel with left and right panels
    JPanel upPane = new JPanel();

    // loop on the panel chosen
    buttonPanel = new JCheckBox[abstPanels.length];

    for(j=0;j<abstPanels.length;j++){

      // Create a panel for each panel number( ex: 100)
      // not from referee panel definitions
      OpcReferee[] refPanel = abstPanels[j].getReferees();


      JCheckBox[] checkRefBox = new  JCheckBox[refPanel.length];
      for(int k=0;k<refPanel.length;k++){

        // each referee has a checkbox
        checkRefBox[k] = new JCheckBox(refPanel[k].getRefereeAcronym());
        // to the checkbox created set a relative ItemListener.
        checkRefBox[k].addItemListener(new RefereeSelectListener(refPanel[k].getEmail()));

      } // end of k cycle


      // Put a panel check box that is used to select all the ref
      // of the relative subpanel
      buttonPanel[j] = new JCheckBox(abstPanels[j].getName());
      // to the checkbox associated  the listener that
      // activate/disactivate  all the relative referee
      buttonPanel[j].addItemListener(new PanelSelectListener(checkRefBox));
      buttonPanel[j].setBorder(new EtchedBorder());

      lPanel.setBorder(new EtchedBorder());

      // put in the JPanel the panelcheckbox  with a label.
      JPanel lbPanel = new JPanel();
      JLabel tag = new JLabel(" Panel ");
      lbPanel.add(tag);
      lbPanel.add(buttonPanel[j]);
      lPanel.add(lbPanel);

      // put a box to define the panel
      // containing single checkboxes
      JPanel boxPanel = new JPanel();
      boxPanel.setBorder(new EtchedBorder());
      boxPanel.setBorder(new EtchedBorder());

      for(int k = 0;k<checkRefBox.length;k++){
        checkRefBox[k].setAlignmentX(Component.LEFT_ALIGNMENT);
        // put referee checkbox object
        boxPanel.add(checkRefBox[k]);
      }
      rightPanel.add(boxPanel);
    } // end of j cycle

    // column with the referees, the email and the subject
  	JPanel column = new JPanel();

    // whole content of the dialog
    JPanel lowPane = new JPanel();
  	lowPane.setLayout(new BoxLayout(lowPane,BoxLayout.Y_AXIS));
  	column.setLayout(new BoxLayout(column,BoxLayout.Y_AXIS));

  	JPanel emailRow = new JPanel();
    emailRow.setLayout(new BoxLayout(emailRow,BoxLayout.X_AXIS));
    emailRow.add(new JLabel("Enter email  "));
    emailRow.add(newEmail_);

  	JPanel subjectRow = new JPanel();
    subjectRow.setLayout(new BoxLayout(subjectRow,BoxLayout.X_AXIS));
    subjectRow.add(new JLabel("Enter Subject"));
    subjectRow.add(newSubj_);

    upPane.setLayout(new BoxLayout(upPane,BoxLayout.X_AXIS));
    upPane.add(lPanel,"WEST");
    upPane.add(rightPanel);

    rightPanel.setLayout(new BoxLayout(rightPanel,BoxLayout.Y_AXIS));

    column.add(upPane);
  	column.add(emailRow);
    column.add(subjectRow);
  	lPanel.setLayout(new BoxLayout(lPanel,BoxLayout.Y_AXIS));



    stdlog_.debug("SimpleInputDialog " );

    JPanel formatPan = new JPanel(),emailPan = new JPanel();


    formatPan.setBorder(BorderFactory.createTitledBorder("Format"));
    emailPan.setBorder(BorderFactory.createTitledBorder("Email"));


    JPanel formatAndEmailPane = new JPanel();

    formatAndEmailPane.setLayout(new BoxLayout(formatAndEmailPane,BoxLayout.X_AXIS));

    formatPan.setLayout(new GridLayout(3,2));
    emailPan.setLayout(new GridLayout(3,2));

    formatAndEmailPane.add(formatPan);
    formatAndEmailPane.add(emailPan);
    ButtonGroup formatGroup = new ButtonGroup(), emailGroup = new ButtonGroup();

    // PS format and one tar email are preselected. The ButtonGroups keep exactly one choice in
    // each group.
    jpsName_ = new JRadioButton();
    jpsName_.setSelected(true);
    formatPan.add(new JLabel ("PS file: "));
    formatPan.add(jpsName_);

    jlatexName_ = new JRadioButton();
    jlatexName_.setSelected(false);
    formatPan.add(new JLabel ("Latex file: "));
    formatPan.add(jlatexName_);

    jpdfName_ = new JRadioButton();
    jpdfName_.setSelected (false);
    formatPan.add(new JLabel ("Pdf file: "));
    formatPan.add(jpdfName_);


    formatGroup.add (jpsName_);
    formatGroup.add (jlatexName_);
    formatGroup.add (jpdfName_);

    jtarFile_ = new JRadioButton();
    jtarFile_.setSelected (true);
    emailPan.add ( new JLabel("send only one email: (all in tar zipped file) "));
    emailPan.add(jtarFile_);


    jzipFile_= new JRadioButton();
    jzipFile_.setSelected(false);
    emailPan.add ( new JLabel("send one email per program: (zipped) "));
    emailPan.add(jzipFile_);

    jseveralFile_= new JRadioButton();
    jseveralFile_.setSelected(false);
    emailPan.add ( new JLabel("send one email per program: (NOT zipped) "));
    emailPan.add(jseveralFile_);
    lowPane.add(column);
    lowPane.add(formatAndEmailPane);

    emailGroup.add (jtarFile_);
    emailGroup.add (jseveralFile_);
    emailGroup.add (jzipFile_);



    //Put the entire dialog Panel to the frame
    //display the dialog when the dialog is closed, and get the user's choice
    dial= new SimpleInputDialog(parentFrame_,"Enter email",
                                "Enter data : ", null,
                                new Component[]{ lowPane });

    dial.show();
    stdlog_.debug("SimpleInputDialog show" );
    //if the user has not click on OK I have to return and not
    // capture input information
    if(dial.getUserChoice() != 0){

      return false;
    }

    // set the mail input entered or the selected names
    StringBuffer messageStr = new StringBuffer();

    // First line of the message
    messageStr.append("Confirm you want to send the proposals with this options:");
    messageStr.append("\nSend to: \""+getRecipients()+"\"");
    messageStr.append("\nSubject: \""+newSubj_.getText().trim()+"\"");
    messageStr.append("\nNum programs: " +numProposals);
    if(jpsName_.isSelected())
      messageStr.append("\nType to send: PostScript files");
    else if (jlatexName_.isSelected())
      messageStr.append("\nType to send: Latex files");
    else
      messageStr.append("\nType to send: Pdf files");
    if(jtarFile_.isSelected())
      messageStr.append("\nAll selected programs attached in one email");
    else if (jzipFile_.isSelected())
      messageStr.append("\nEach selected program sent in a separated email ZIPPED");
    else
      messageStr.append("\nEach selected program sent in a separated email");

    // Answering No returns false, so actionPerformedImpl sends nothing and shows no message.
    if (JOptionPane.showConfirmDialog(null, messageStr,
        "Confirmation",
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      return true;
    else
      return false;

  } // end of getMailInfoViaDialog

  /**
   * Method that delete all the file contained in the temporary Files
   * vector. It is called after sending or after an error.
   */
  public void removeTempFiles()
  {
    // Delete all the referenced stored in the vector
    File tmpFile= null;
    for(int i=0;i<tempFiles_.size();i++){
      try{
        tmpFile= ( File)tempFiles_.elementAt(i);
        // File.delete reports failure by returning false rather than throwing, so an undeleted
        // file is silently ignored. The catch here only handles exceptions.
        tmpFile.delete();
      }
      catch(Exception e){
        stdlog_.error("Cannot delete the temporary file: " +
                      '"'+tmpFile+'"' ,e);
        JOptionPane.showMessageDialog(parentFrame_,
                                      "Cannot delete the temporary file" + '\"'+
                                      tmpFile +
                                      "\". \n Error Message: "+ e.getMessage());
      }
    }
  }


  /*
   * Representation of referees associated to the same panel
   */
  public class RefereesByPanel {

    String panelName;
    Vector referees; // The list of referees of the same panel

    public RefereesByPanel(String name){

      clearFields();
      panelName = name;
      referees  = new Vector();
    }

    /**
     * Clear all instance fields
     */
    private  final void clearFields(){
      panelName=null;
      referees=null;
    }


    /**
     * Add a single referee to the referees
     * associated to the same panel
     */
    public void addReferee(OpcReferee referee){
      referees.addElement(referee);
    }


    /**
     * Return the name of the panel
     */
    public String getName(){
      return panelName;
    }


    /**
     * Return the list of the referees of the same panel.
     */
    public OpcReferee[] getReferees(){

      // A new array is returned, so callers cannot change the group's internal Vector through it.
      OpcReferee[] list = new OpcReferee[referees.size()];
      referees.copyInto(list);
      return  list;
    }


  } // end of RefereesByPanel Class






  /**
   *  Listener to be associated to the referee checkbox. If selected the referee
   * email has to be sent.
   */
  public class RefereeSelectListener
      implements
      ItemListener {

    String refereeEmail_ ;

    private  final void clearFields(){
      refereeEmail_ =null;
    }


    public RefereeSelectListener(String email){
      clearFields();
      refereeEmail_= email;
    }

    public void itemStateChanged (ItemEvent event)
    {
      // if selected then add the email to the vector
      if (event.getStateChange() == ItemEvent.SELECTED){

        // Appends even if the address is already in the list; getRecipients then repeats it. The
        // list is shared with the dialog and is emptied at the start of each action.
        emailList_.addElement(refereeEmail_);
      }
      else if (event.getStateChange() == ItemEvent.DESELECTED){
        // if disselect the e-mail has to be removed  from the total list
        for(int i=0;i<emailList_.size();i++)
          if ((((String)emailList_.elementAt(i)).equals(refereeEmail_)))
            emailList_.removeElementAt(i);
      }
    } // end of itemStateChanged

  } // end of RefereeSelectListener Class



    /**
     * Listener to be associated to the panel checkbox. It selects or
     * deselects all the referee checkboxes of the panel.
     */
  public class PanelSelectListener
      implements
      ItemListener {

    JCheckBox[] refereeButtonList_;

    private  final void clearFields(){
      refereeButtonList_=null;
    }


    public PanelSelectListener(JCheckBox[] refereeButtonList ){
      clearFields();
      refereeButtonList_ = refereeButtonList;
    }

    public void itemStateChanged (ItemEvent event)
    {
      // if selected then select all the referee checkboxes
      int k;
      // Selecting each referee box fires that box's own RefereeSelectListener, so the panel box
      // fills emailList_ indirectly. A box that is already selected fires no event and so is not
      // added twice.
      if (event.getStateChange() == ItemEvent.SELECTED){

        for(k =0;k<refereeButtonList_.length;k++)
          refereeButtonList_[k].setSelected(true);
        }
      else if (event.getStateChange() == ItemEvent.DESELECTED){
        // if deselect then deselect all the referee checkboxes
        for(k =0;k<refereeButtonList_.length;k++)
          refereeButtonList_[k].setSelected(false);
      }
    } // end of itemStateChanged

  } // end of PanelSelectListener Class



  /**
   * Clear all instance fields
   */
  private final void clearFields(){

    propTexName_=null;
    propPsName_=null;
    propPdfName_=null;

    outputDirectory_ =null;
    endLatexPath_=null;
    cmdDirectory_=null;

    jpsName_=null;
    jlatexName_=null;

    jtarFile_=null;
    jseveralFile_=null;
    jzipFile_=null;

    newEmail_=null;
    newSubj_=null;

    objMgr_=null;
    emailList_=null;
    tempFiles_=null;

  }


} // end class
