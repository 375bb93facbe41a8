/*
 * Emails the LaTeX source or PostScript of the proposals selected in a database view to ticked
 * panel referees and to a typed address. actionPerformedImpl first opens a dialog built from the
 * first selected proposal's cycle. Its referee checkboxes fill emailList_, and the send methods
 * then read its radio buttons and text fields, so the dialog must run before any sending. Each
 * selected proposal's source and figures are written to files and optionally run through a LaTeX
 * script, then tarred and mailed once or mailed one by one through a shell script, and files
 * collected in tempFiles_ are deleted afterwards.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Container;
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
import java.util.Vector;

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
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.CommandExecutionException;
import org.renvivel.ohs.utilities.DBdataHelper;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.RunCommand;

public class SendProposalAction extends ActionSuperclass
{
  /**
   * Name of the LaTeX script, prefixed with cmdDirectory_ when it is run in PostScript mode.
   */
  private final static String latexPipeline_ = "runlatex.sh";
  private JFrame parentFrame_;
  private DbbView view_;
  /**
   * Paths of the current proposal's .tex and .ps files; setPropFileName overwrites them for each
   * proposal before saveProgrammeTextToFile and putPropBodyToFile read them.
   */
  File propTexName_;
  File propPsName_;
  String outputDirectory_;
  String endLatexPath_;
  String cmdDirectory_;
  /**
   * Dialog controls recreated by every getMailInfoViaDialog call; the send methods read them
   * afterwards, so they are null until the first dialog has been built.
   */
  JRadioButton jpsName_;
  JRadioButton jlatexName_;
  JRadioButton jtarFile_;
  JRadioButton jseveralFile_;
  JTextField newEmail_;
  JTextField newSubj_;
  PhrsObjectManager objMgr_;
  /**
   * Addresses of the currently ticked referees, added and removed by RefereeSelectListener and
   * joined into the recipient list by sendFile.
   */
  Vector emailList_;
  /**
   * Files to delete at the end of an action; actionPerformedImpl makes a fresh Vector for each
   * action.
   */
  Vector tempFiles_;

  private static Category stdlog_ = Category.getInstance(SendProposalAction.class);

  public SendProposalAction(JFrame parentFrame,
			    DbbView view,
			    String name)
  {
    super(parentFrame, name);

    parentFrame_ = parentFrame;
    view_ = view;
	OHSConfig cfg = OHSConfig.getInstance();
    // Each configured directory gets a trailing separator here, so later paths are built by plain
    // concatenation, e.g. beginPath "/data" becomes "/data/".
    outputDirectory_ = cfg.getValue("phrs.latex.beginPath") + File.separator;  
    endLatexPath_ = 
      cfg.getValue("phrs.latex.endPath") + File.separator;
    cmdDirectory_ = cfg.getValue("phrs.cmd.directory") + File.separator;  
    objMgr_ = PhrsObjectManager.getObjectManager();
    emailList_ = new Vector();
  }

  public void actionPerformedImpl(ActionEvent ev)
  {
    int[] row =  view_.getSelectedRows();
    
    //check if a row has been selected
    if ( row == null || row.length == 0 || row[0] > view_.getRows()) {
      JOptionPane.showMessageDialog(parentFrame_,"No rows selected");
      return;
    }

    // The wait cursor is restored in the finally block whether sending succeeds, is cancelled or
    // throws.
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    tempFiles_ = new Vector();
    int i = 0;

    stdlog_.debug("start action. Command");
    try {
      // Cleared before the dialog because its referee listeners append to this list; without it,
      // addresses ticked in an earlier run would still receive mail.
      emailList_.removeAllElements();
      // Only the first selected row decides which panels and referees the dialog offers, even when
      // several proposals are sent.
      if (getMailInfoViaDialog(parentFrame_, row[0])) {
        if (jtarFile_.isSelected()) 
          sendInOneShot(row);
        else
          sendTo(row);

        // Cleanup runs only after OK; a cancelled dialog has created no files.
        removeTempFiles();
      }
    }
    catch (Exception e) {
      // On any failure the files made so far are deleted, then the error is logged and shown; a
      // tarFile failure therefore shows its own dialog and then this one.
      removeTempFiles();
      stdlog_.error("No mails",e);
      JOptionPane.showMessageDialog(parentFrame_, "Error while sending proposals:\n "+e.getMessage());
    }
    finally {
      parentFrame_.setCursor(oldCursor);
    }
  }
  
  /**
   * Writes every selected proposal to a file, packs all of them into one archive and mails it
   * once; the "DB ID" column must hold an Integer.
   */
  private void sendInOneShot(int[] row) 
                  throws ObjectIOException, ObjectNotFoundException, IOException, CommandExecutionException
  {
    Vector psNames = new Vector();
    String fileName = null;
    File f = null;

    for(int i = 0; i< row.length; i++){
      long id = ((Integer)view_.getValueAt(row[i], "DB ID")).longValue();
      stdlog_.debug(" id "+id);
      ObsProgramme proposal = 
	(ObsProgramme)objMgr_.getBusObjNoRecursive(id, ObsProgramme .class);
      f = putPropBodyToFile(proposal, proposal.getCycleLabel());
      psNames.addElement(f);
    }
    if (psNames.size() == 0) {
      stdlog_.error("No file entries");
      JOptionPane.showMessageDialog(parentFrame_, "No program entries found");
    }
    else {
      // tarFile returns a bare file name, so this File is relative and resolves against the
      // working directory; it is registered for deletion before sending.
      File tar = new File(tarFile(psNames));
      tempFiles_.addElement(tar);
      sendFile(tar);
    }
  }
  protected void showLog(String fileName)
  {
    // Reads the whole log into a text widget, then deletes the log file; if reading fails, the
    // file is kept and only an error dialog is shown.
    StringBuffer s = new StringBuffer(); 
    try {
      BufferedReader reader = new BufferedReader(new FileReader(fileName));
      
      String l = null;

      while ((l = reader.readLine()) != null) { 
        s.append(l);
        s.append("\n");
      }
      reader.close();
    }
    catch(IOException e){
      stdlog_.error("File \""+fileName+"\" not read", e);
      JOptionPane.showMessageDialog(parentFrame_, "Cannot display log: "+e.getMessage());
      return;
    }
    TextDisplayWidget tdw = new TextDisplayWidget("Display error log", true,false,true);
    tdw.setTextArea(s.toString());
    tdw.setSize(new java.awt.Dimension(600, 400));
    tdw.setVisible(true);
    (new File(fileName)).delete();
  }
  private File putPropBodyToFile(ObsProgramme proposal, String cycleLabel)
                  throws ObjectIOException, ObjectNotFoundException, IOException, CommandExecutionException
  {
    // The proposal id is mapped through uniqueToTableId; this table id names the files and keys
    // the figure and source queries.
    long propID =
      Config.getCfg().uniqueToTableId(proposal.getId());
    
    // Must precede saveProgrammeTextToFile, which writes to the propTexName_ set here.
    setPropFileName(propID,cycleLabel);
     
    String[] figureNames = null;
    
    figureNames = DBdataHelper.readStringArray(Phase1SelectStmt.
					       selAllFigures(propID));
    
    File f = saveProgrammeTextToFile(propID,figureNames,cycleLabel);
    if (jpsName_.isSelected()) {
      // The log sits beside the source with a "log_" prefix, e.g. /data/P80/latex/42.tex gives
      // /data/P80/latex/log_42.tex.
      String s = f.getParent()+File.separator+"log_"+f.getName();
      // Runs the script as: runlatex.sh -ps -log <log path> <tex path>.
      String[] cmd = new String[5];
      cmd[0] = cmdDirectory_+latexPipeline_;
      cmd[1] = "-ps";
      cmd[2] = "-log";
      cmd[3] = s;
      cmd[4] = f.getPath();

      RunCommand c = new RunCommand(cmd);
      // A script failure is reported and its log shown but not rethrown, so the .ps path is still
      // returned and the remaining proposals are still processed.
      try {
        c.executeCmd();
      }
      catch (CommandExecutionException e) {
        stdlog_.error(e);
        JOptionPane.showMessageDialog(parentFrame_, "Error with proposal "+
				    proposal.getProposalID()+"\n"+e.getMessage());
        showLog(s);
      }
      // In PostScript mode both .tex and .ps are scheduled for deletion and the .ps replaces the
      // .tex as the result; in LaTeX mode the .tex is returned and is not added to tempFiles_.
      tempFiles_.addElement(f);
      tempFiles_.addElement(propPsName_);
      f = propPsName_;
    }
    return f;
  } 

  private String tarFile(Vector psNames)
                  throws IOException 
  {
    // The archive is named after the first file, e.g. 42.ps gives 42.ps.tar as the name passed to
    // tar.sh and 42.ps.tar.gz as the returned name.
    String tarName = ((File)psNames.elementAt(0)).getName()+".tar"; 
    String gzName = tarName+".gz";

    // Argument vector: tar.sh, the archive name, then each input's absolute path, hence the size
    // plus two slots.
    String[] cmd = new String[psNames.size() + 2];
    cmd[0] = cmdDirectory_+"tar.sh";
    cmd[1] = tarName;
    for (int i = 0; i < psNames.size(); i++) {
      cmd[i + 2] = ((File)psNames.elementAt(i)).getAbsolutePath();
    }

    RunCommand c = new RunCommand(cmd);
    try {
      c.executeCmd();
    }
    catch (CommandExecutionException e) {
      stdlog_.error("cannot produce tar the file: "+
                     psNames.elementAt(0), e);
      JOptionPane.showMessageDialog(parentFrame_, "Cannot produce the tar file \""+
                        psNames.elementAt(0)+"\" \n Error: "+
                        e.getMessage());
      // Rethrown as IOException so sendInOneShot stops before mailing and actionPerformedImpl's
      // catch cleans up.
      throw new IOException(e.getMessage());
    }
    return gzName;
  }

  private void sendFile(File f)
    throws IOException
  {
    // Recipients are the typed address followed by the ticked referee addresses, comma separated;
    // the separator before the first list entry is skipped only when nothing was typed. Example:
    // typed "a@x" with list [b, c] gives "a@x, b, c"; nothing typed gives "b, c".
    StringBuffer emails = new StringBuffer();
    emails.append(newEmail_.getText().trim());
    String subject = newSubj_.getText().trim();

    for (int i = 0; i < emailList_.size(); i++) {
      if (i != 0 || newEmail_.getText().trim().length() > 0)
        emails.append(", ");
      emails.append((String)emailList_.elementAt(i));
    }
    // Command: sendFile.sh -f -s <subject> -r <recipients> <absolute file path>.
    String[] cmd = new String[7];
    cmd[0] = cmdDirectory_+"sendFile.sh";
    cmd[1] = "-f";
    cmd[2] = "-s";
    cmd[3] = subject;
    cmd[4] = "-r";
    cmd[5] = emails.toString();
    cmd[6] = f.getAbsolutePath();
    
    RunCommand runCmd = new RunCommand(cmd);
    
    // A mail failure is shown but not rethrown, so sendTo goes on with the next proposal.
    try {
      runCmd.executeCmd();
    }
    catch (CommandExecutionException e) {
      stdlog_.error("Error while sending email: "+
                     cmd, e);
      JOptionPane.showMessageDialog(parentFrame_, "Cannot send the file \""+
                        f.getAbsolutePath()+"\". \n Error Message: "+
                        e.getMessage());
    }
  }
    
  /**
   * Handles each selected row in turn and sends its file at once, so every proposal goes out in
   * its own mail with the same recipients and subject.
   */
  private void sendTo(int[] row) 
                  throws ObjectIOException, ObjectNotFoundException, IOException, CommandExecutionException
  {
    Vector psNames = new Vector();
    File f = null;
    
    long id = -1;
    
    for(int i = 0; i< row.length; i++){
      id = ((Integer)view_.getValueAt(row[i], "DB ID")).longValue();
      
      stdlog_.debug(" id "+id);
      ObsProgramme proposal =
        (ObsProgramme)objMgr_.getBusObjNoRecursive(id, ObsProgramme .class);
      
      f = putPropBodyToFile(proposal, proposal.getCycleLabel());
      sendFile(f);
             
    }
  }

/*
 * Fetches the latex source and the figures of the proposal from the database
 * into files. Returns the source file.
 */
  protected File saveProgrammeTextToFile(long propID,
					 String[] figureNames,
					 String cycleLabel)
                  throws ObjectNotFoundException, ObjectIOException,
                  CommandExecutionException,
		  IOException
  {
    // Writes the source to propTexName_, so setPropFileName must already have run for this
    // proposal.
    File f = DBdataHelper.getBinaryStream(propTexName_, Phase1SelectStmt.
					    selProgrLatexSource(propID));
      
    for (int i = 0; i < figureNames.length; i++) {      
      // Each figure is written, under its database name, into the same directory as the .tex file,
      // and every figure file is registered for deletion.
      File temp = DBdataHelper.getBinaryStream(new File(
						  outputDirectory_+cycleLabel+File.separator+
						  endLatexPath_+
						  figureNames[i]), 
					       Phase1SelectStmt.
					       selProgrPicture(propID, 
							       figureNames[i]));
      tempFiles_.addElement(temp);
    }
    return f;
  }

  protected void setPropFileName(long propID, String cycleLabel)
  {
    // Example: beginPath "/data", cycle "P80", endPath "latex" and id 42 give
    // /data/P80/latex/42.tex and /data/P80/latex/42.ps.
    propTexName_ = new File(outputDirectory_+cycleLabel+
			    File.separator+endLatexPath_+propID+".tex");
    propPsName_ = new File(outputDirectory_+cycleLabel+
			    File.separator+endLatexPath_+propID+".ps");
  }

  /**
   * Builds and shows the recipient dialog for the proposal in the given row and returns true only
   * when the user's choice is OK_OPTION.
   */
  public boolean getMailInfoViaDialog(JFrame parentFrame, int row)
                  throws ObjectIOException, ObjectNotFoundException 
  {
    Object propID = null;
    Integer ID = null;

    PhrsObjectManager objMgr_ = PhrsObjectManager.getObjectManager();

    long id;
    //get the proposal ID
    try {
      // A bad row index is turned into ObjectNotFoundException, which actionPerformedImpl reports
      // as a send error.
      ID = (Integer)view_.getValueAt(row,"DB ID");
    }
    catch(ArrayIndexOutOfBoundsException e) {
      stdlog_.error("Index table wrong. Row: "+row+" Col:"+
		    "DB ID", e);
      throw new ObjectNotFoundException(e.getMessage());
    }
    id = ID.longValue();
    stdlog_.debug(" id "+id);
    ObsProgramme proposal =
      (ObsProgramme)objMgr_.getBusObjNoRecursive(id, ObsProgramme .class);
    
    String[] panels = null;
    // Panels come from the proposal's cycle; each gets one panel checkbox and one row of referee
    // checkboxes.
    panels = DBdataHelper.readStringArray(Phase1SelectStmt.
					  selAllPanels(proposal.getCycle()));
    
    String[] referees = null;
    String[] refereeEmail = null;
    int aIndex, bIndex;
    aIndex = bIndex = 0;

    //panel level
    JPanel pPanel = new JPanel();
    //referee level
    JPanel rPanel = new JPanel();
    //first level panel within proposal panel
    JPanel mainPanel = new JPanel();
    
    JCheckBox[] refereeButton;
    JCheckBox[] panelButton = new JCheckBox[panels.length];

    for (int i = 0; i < panelButton.length; i++) {
      referees = DBdataHelper.readStringArray(Phase1SelectStmt.
					      selRefereeNames(panels[i]));
      stdlog_.debug("PANEL :"+panels[i]);
	
      refereeButton = new JCheckBox[referees.length];
      for (int j = 0; j < referees.length; j++) {
	refereeEmail = DBdataHelper.readStringArray(Phase1SelectStmt.
						    selRefereeEmail(panels[i],
								    referees[j]));
	// Only the first address returned for a referee is used; a referee with no address is shown
	// but cannot be ticked.
	if (refereeEmail.length == 0) {
	  refereeButton[j] = new JCheckBox(referees[j]);
	  refereeButton[j].setEnabled(false);
	  continue;
	}
	stdlog_.debug("referee email:"+refereeEmail[0]);
	refereeButton[j] = new JCheckBox(referees[j]);
	refereeButton[j].addItemListener(new RefereeSelectListener(refereeEmail[0]));
      }
      panelButton[i] = new JCheckBox(panels[i]);
      // The panel checkbox ticks or unticks all its referee boxes through PanelSelectListener,
      // which in turn drives the referees' address listeners.
      panelButton[i].addItemListener(new PanelSelectListener(refereeButton));
      panelButton[i].setBorder(new EtchedBorder());
      pPanel.setBorder(new EtchedBorder());
      JPanel pp = new JPanel();
      pp.add(new JLabel(" Panel "));
      pp.add(panelButton[i]);
      // add the panel name
      pPanel.add(pp);
      JPanel rpp = new JPanel();  
      rpp.setBorder(new EtchedBorder());
      rpp.setBorder(new EtchedBorder());
      for (int j = 0; j < refereeButton.length; j++) {
	refereeButton[j].setAlignmentX(Component.LEFT_ALIGNMENT);
	rpp.add(refereeButton[j]);
      }
      //add the rest of the proposal panel
      rPanel.add(rpp);
    }

    final JPanel inputPanel = new JPanel();
    final JPanel internalPanel = new JPanel();

    internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.Y_AXIS));
    inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

    //add the email namel on top of the panel
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
    newEmail_ = new JTextField();
    p.add(new JLabel("Enter email  "));
    p.add(newEmail_);
    //add the subject field level
    JPanel subPanel = new JPanel();
    subPanel.setLayout(new BoxLayout(subPanel,BoxLayout.X_AXIS));
    subPanel.add(new JLabel("Enter Subject"));
    newSubj_ = new JTextField();
    subPanel.add(newSubj_);
      
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
    mainPanel.add(pPanel, "WEST");
    mainPanel.add(rPanel);
    rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.Y_AXIS));
    //add the two panel levels to the inputPanel
    inputPanel.add(mainPanel);
    //add the email panel
    inputPanel.add(p);
    //add the subject panel
    inputPanel.add(subPanel);
    // pPanel holds the panel checkboxes as a column beside rPanel's rows of referee boxes.
    pPanel.setLayout(new BoxLayout(pPanel, BoxLayout.Y_AXIS));
      
    SimpleInputDialog d = null;

    stdlog_.debug("SimpleInputDialog ");

    JPanel tMainPanel = new JPanel();
    JPanel tPSPanel = new JPanel();
    JPanel tFilePanel = new JPanel();

    tMainPanel.setLayout(new BoxLayout(tMainPanel, BoxLayout.X_AXIS));
    tPSPanel.setLayout(new GridLayout(2,2));
    tFilePanel.setLayout(new GridLayout(2,2));

    tMainPanel.add(tPSPanel);
    tMainPanel.add(tFilePanel);
    ButtonGroup bg = new ButtonGroup();
    ButtonGroup tbg = new ButtonGroup();

    jpsName_ = new JRadioButton();
    jpsName_.setSelected(true);
    tPSPanel.add(new JLabel("PS file: "));
    tPSPanel.add(jpsName_);
    jlatexName_ = new JRadioButton();
    jlatexName_.setSelected(true);
    tPSPanel.add(new JLabel("Latex file: "));
    tPSPanel.add(jlatexName_);
    // Both buttons were set selected, but ButtonGroup.add deselects a selected button joining a
    // group that already has a selection, so PostScript is the default.
    bg.add(jpsName_);
    bg.add(jlatexName_);

    jtarFile_ = new JRadioButton();
    jtarFile_.setSelected(true);
    tFilePanel.add(new JLabel("one email for all files: "));
    tFilePanel.add(jtarFile_);
    jseveralFile_ = new JRadioButton();
    jseveralFile_.setSelected(true);
    tFilePanel.add(new JLabel("one email each file: "));
    tFilePanel.add(jseveralFile_);
    internalPanel.add(inputPanel);
    internalPanel.add(tMainPanel);
    // By the same ButtonGroup rule, one email for all files is the default.
    tbg.add(jtarFile_);
    tbg.add(jseveralFile_);

    d = new SimpleInputDialog(parentFrame_,
			      "Enter email", 
			      "Enter data : ",
			      null,
			      new Component[]{internalPanel});
    
    // After the dialog returns, getUserChoice decides whether anything is sent.
    d.show();
    stdlog_.debug("SimpleInputDialog show");
    if (d.getUserChoice() == javax.swing.JOptionPane.OK_OPTION)
      return true;
   
    return false;
  }

  public void endOfAction()
  {
    view_.fireDbbQueryStartedAction();
  }

  /**
   * Each entry is deleted independently: an exception for one file is logged and shown, and the
   * loop continues with the rest; the list itself is not cleared.
   */
  public void removeTempFiles()
  {
    File f = null;
    for (int i = 0; i < tempFiles_.size(); i++) {
      try {
        f = (File)tempFiles_.elementAt(i);
        f.delete();
      } 
      catch (Exception e) {
        stdlog_.error("Cannot delete the temporary file: \""+
                       f+"\"", e);
        JOptionPane.showMessageDialog(parentFrame_, "Cannot delete the temporary file"+
                      "\""+f+"\". \n Esrror Message: "+e.getMessage());
      }
    }
  }
  /**
   * Mirrors a panel checkbox onto all referee checkboxes of that panel; state changes other than
   * SELECTED and DESELECTED are ignored.
   */
  public class PanelSelectListener
    implements ItemListener
    {
      JCheckBox[] refereeButtonList_;

      public PanelSelectListener(JCheckBox[] b)
      {
	refereeButtonList_ = b;
      }

      public void itemStateChanged(ItemEvent e)
      {
	if (e.getStateChange() == ItemEvent.SELECTED) {
	  for (int i = 0; i < refereeButtonList_.length; i++)
	    refereeButtonList_[i].setSelected(true);
	}
	else if (e.getStateChange() == ItemEvent.DESELECTED) {
	  for (int i = 0; i < refereeButtonList_.length; i++)
	    refereeButtonList_[i].setSelected(false);
	} 	
      }
    }

    /**
     * Holds one referee's first address; ticking appends it to emailList_ and unticking removes
     * entries equal to it, so the list follows the visible ticks.
     */
    public class RefereeSelectListener
      implements ItemListener
      {
	String refereeEmail_;
	
	public RefereeSelectListener(String e)
	{
	  refereeEmail_ = e;
	}
	
	public void itemStateChanged(ItemEvent ev)
	{

	  if (ev.getStateChange() == ItemEvent.SELECTED) {
	    emailList_.addElement(refereeEmail_);
	  }
	  else if (ev.getStateChange() == ItemEvent.DESELECTED) {
	    int i;
	    for (i = 0; i < emailList_.size(); i++ ) {
	      if (((String)emailList_.elementAt(i)).equals(refereeEmail_))
		emailList_.removeElementAt(i);
	    }
	  } 
	}
      }
    


}
