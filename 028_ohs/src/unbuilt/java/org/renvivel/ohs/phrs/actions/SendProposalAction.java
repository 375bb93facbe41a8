/*
 * Emails the proposal documents of the rows selected in a table view to referees and to extra
 * addresses typed by the user. actionPerformedImpl checks the selection, then getMailInfoViaDialog
 * fills the shared InfoMail with choices from a dialog. The referees offered come from the cycle
 * of the first selected programme, grouped by panel. The chosen attachment mode then picks
 * sendInOneShot, sendZippedTo or sendTo. Each builds files through putPropBodyToFile, may zip them
 * through zipFiles, and mails them through sendFile. Every generated file is recorded in
 * tempFiles_, which is recreated per invocation and deleted by removeTempFiles once sending ends.
 */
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.MessagingException;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;
import org.renvivel.ohs.phrs.common.ButtonGroupReturnSet;
import org.renvivel.ohs.phrs.common.RefereesByPanel;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 *
 * Email a proposal to referee's email address
 *
 * This class allows to select several referees from a table and sends
 * a proposal to them by email. The referees offered are those of the cycle attached to the
 * first selected proposal.
 */
public class SendProposalAction extends ActionSuperclass
{

    /**
     * Owner frame for every message dialog and for the wait cursor shown while the mail dialog is
     * built.
     */
    private JFrame parentFrame_;
    private DbbView view_;
    /**
     * One InfoMail kept for the life of the action. The referee listeners and the dialog write
     * into it, and its subject, extra addresses and zip name prefill the next dialog.
     */
    InfoMail dataMail_;
    /**
     * Built in the constructor from the "phrs.latex.beginPath" configuration value with a file
     * separator appended.
     */
    String outputDirectory_=null;
    /**
     * Files created during one send (proposal bodies, zip archives), collected so removeTempFiles
     * can delete them. It is null until the first actionPerformedImpl call creates it.
     */
    Vector tempFiles_=null;

    private static final String rcsid = "$Id: SendProposalAction.java,v 1.45 2005/03/29 11:53:41 jdoe Exp $";

    private static Logger stdlog_ = Logger.getLogger(SendProposalAction.class);


    /**
     * Stores the frame and the table view and creates the InfoMail reused across invocations. The
     * configuration lookup runs once here, not per action.
     */
    public SendProposalAction(JFrame rootFrame,
                              DbbView view,
                              String actionCommand) {
        super(rootFrame, actionCommand);
        parentFrame_ = rootFrame;
        view_ = view;

        dataMail_ = new InfoMail();

        OHSConfig config = OHSConfig.getInstance();

        outputDirectory_ = config.getValue("phrs.latex.beginPath") + File.separator ;

    }

  /**
   * Shows the mail dialog and, if the user confirms, sends the selected proposals in the chosen
   * attachment mode. Temporary files are deleted afterwards whatever the outcome. A success
   * message appears only when the chosen sender reports true.
   */
  public void actionPerformedImpl(ActionEvent e) {

      boolean sent = false;
      int[] selRows = view_.getSelectedRows();

      // Stops before any database work when nothing is selected or when the first selected index
      // is greater than the view's row count.
      if(selRows==null || selRows.length==0 || selRows[0]>view_.getRows())
          {
              JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
              return;
          }

      Cursor oldCursor = parentFrame_.getCursor();
      // The previous cursor is saved so the finally block below can restore it even when the
      // dialog throws.
      parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // A fresh list per invocation, so files from an earlier send are not deleted again.
      tempFiles_ = new Vector();

      stdlog_.debug("start action. Command" );

      try
          {

              // The dialog fills and returns the same InfoMail held in dataMail_, so its text
              // fields carry over between invocations of this action.
              dataMail_ = getMailInfoViaDialog(parentFrame_,
                                               selRows[0],
                                               selRows.length,
                                               dataMail_);
          }
      catch(Exception ev)
          {
              removeTempFiles(); //delete temporary files
              dataMail_.setSendOk(false);

              stdlog_.error("No mails",ev);
              JOptionPane.showMessageDialog(parentFrame_,"Error while sending proposals:\n "+ev.getMessage());

          }
      finally
          {
              parentFrame_.setCursor(oldCursor);
          }

      // Also reached after a dialog exception, when isSendOk() has been set to false.
      if(dataMail_.isSendOk()==false) return; //User abandoned

      // TAR_FILE_UNIQUE sends one email with all files in one archive, and TAR_FILE sends one
      // zipped email per row. Any other value, including TAR_FILE_NO, sends one unzipped email per
      // row.
      if(dataMail_.getFileAttachment() == InfoMail.TAR_FILE_UNIQUE)
          {
              sent = sendInOneShot(selRows, dataMail_);
          }
      else if(dataMail_.getFileAttachment() == InfoMail.TAR_FILE)
          {
              sent = sendZippedTo(selRows, dataMail_);
          }
      else
          {
              // Exceptions from sendTo are only logged, so sent stays false and no success message
              // is shown. Dialogs raised inside sendFile still reach the user.
              try{sent = sendTo(selRows, dataMail_); }catch(Exception f){stdlog_.error("",f);}
          }

      //delete temporary files
      removeTempFiles();

      //Test succesfully sent it
      if(sent==true)
          JOptionPane.showMessageDialog(parentFrame_,"Sent succesfully "+ selRows.length +" proposals ");

  }


    /**
     * Builds one proposal file per selected row, zips all of them into the archive named in the
     * dialog, and mails that archive once. Any exception while loading a programme or writing a
     * file aborts the whole send, shows its message and returns false.
     */
    private boolean sendInOneShot(int[] selRows,
                                  InfoMail dataMail) {

        File[] entries = new File[selRows.length];
        File tarIt = null;
        boolean sent = false;

        try{

            // Each row's "DB ID" table value is mapped to the programme's unique id before
            // loading, the same mapping used by sendTo and sendZippedTo.
            for(int kk = 0 ; kk<selRows.length ; kk++)
                {
                    long docId = ((Integer)view_.getValueAt(selRows[kk] , "DB ID")).longValue();

                    stdlog_.debug(" id " +  docId);

                    ObsProgramme obspro = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                        Config.getCfg().tableToUniqueId(docId, ObsProgramme.class), ObsProgramme.class);

                    entries[kk] = putPropBodyToFile(obspro, obspro.getCycleLabel(), dataMail);

                }

            //if no entry created
            if(entries.length==0) throw new ObjectIOException("No program entries found");

            // tarFile returns null when zipping fails; zipFiles has already shown an error, so
            // nothing is mailed and false is returned.
            tarIt = tarFile(entries, dataMail);
            if(tarIt!=null) 
            {
                tempFiles_.addElement(tarIt);
                sent = sendFile(tarIt, dataMail);
            }

        }catch(Exception e){
            stdlog_.error("",e);
            JOptionPane.showMessageDialog(parentFrame_, "Error: " + e.getMessage());
        }

        return sent;
    }



    /**
     * Reads the whole text file into a resizable text display of 600 by 400 pixels, one line per
     * source line. The file is deleted afterwards.
     */
    protected void showLog(String logFileName)
    {
        BufferedReader buff;
        String s;
        StringBuffer messages = new StringBuffer();


        try
        {
            //Read the log file
            buff = new BufferedReader(new FileReader(logFileName));

            while( (s=buff.readLine())!=null )
            {
                messages.append(s );
                messages.append("\n" );
            }
            buff.close();

        }
        catch (IOException ex)
        {
            stdlog_.error("File \""+logFileName+"\" not read", ex);
            JOptionPane.showMessageDialog(parentFrame_,"Cannot display log: " + ex.getMessage() );
            return;
        }

        TextDisplayWidget diag = new TextDisplayWidget("Display error log", true, false, true);
        diag.setCurrentPathAsLast();
        diag.setTextArea(messages.toString());
        diag.setSize(new Dimension(600, 400) );
        diag.setVisible(true);

        // The log file is removed only after a successful read. When reading fails, the method
        // returns early and leaves the file in place.
        new File(logFileName).delete();

    }




    /**
     * Produces the attachment for one programme in the format chosen in the dialog and registers
     * it in tempFiles_, so every created file is deleted after sending. TYPE_FILE_PS fetches a
     * printable file through ProposalPrintableRetriever into ViewPro's current directory. Any
     * other type writes the programme's LaTeX source.
     */
    private File putPropBodyToFile(ObsProgramme obspro,
                                   String cycle,
                                   InfoMail dataMail)
        throws Exception
    {

                // Converts the unique object id back to the table id, which names the LaTeX file
                // and selects its source row.
                long docId = Config.getCfg().uniqueToTableId(obspro.getId());

                File outputFile = null;

                if(dataMail.getFileType() == InfoMail.TYPE_FILE_PS)
                    {
                        ProposalPrintableRetriever propRetr = new ProposalPrintableRetriever();
                        ProposalFile obj = propRetr.getProposal(obspro, new File(ViewPro.getCurrentDirectory()) );

                        tempFiles_.addElement(obj.getFile());
                        outputFile = obj.getFile();

                    }
                else
                    {
                        outputFile = saveProgrammeTexToFile(docId);
                        tempFiles_.addElement(outputFile);
                    }



        return outputFile;

    }


    /**
     * Zips the given files into the archive named by the user and returns it, or null when zipping
     * fails.
     */
    private File tarFile(File[] entries,
                         InfoMail dataMail)
        throws IOException
    {
        String fileName = dataMail.getZipFileName();

        File tarDir1;

        tarDir1 = new File( fileName);

        // Registered before zipping, so a partly written archive is deleted as well.
        tempFiles_.addElement(tarDir1);

        return zipFiles(entries, tarDir1);

    }



    /**
     * Writes every file into one DEFLATED zip archive, copying in 1024-byte blocks. Any
     * IOException is logged and shown to the user, and null is returned instead of the archive.
     */
    private File zipFiles(File[] entries, File fout)
    {
        int end=0;
        byte[] buf = new byte[1024];
        ZipOutputStream zipStream;

        try {
            zipStream = new ZipOutputStream(new FileOutputStream(fout));
            zipStream.setMethod(ZipOutputStream.DEFLATED);

            for(int cc=0; cc<entries.length; cc++)
            {
                // Entries are named by each file's absolute path, so the archive keeps the full
                // directory path of every file.
                ZipEntry entry = new ZipEntry(entries[cc].getAbsolutePath());
                FileInputStream in = new FileInputStream(entries[cc]);
                zipStream.putNextEntry(entry);
                // read returns the number of bytes actually read, and only that many are written.
                // A final read of 300 bytes writes 300, and -1 ends the file.
                while((end=in.read(buf, 0, 1024))!=-1)
                    zipStream.write(buf, 0, end);
                zipStream.closeEntry();
                in.close();
            }

            zipStream.close();

        } catch (IOException ex) {
            stdlog_.error("cannot produce the file: "+fout.getAbsolutePath(), ex);
            JOptionPane.showMessageDialog(parentFrame_,"Cannot produce the file \""+
                                          fout.getAbsolutePath() + "\" \n Error: " + ex.getMessage() );
            // On failure the input stream of the current entry and the zip stream are left
            // unclosed by this path.
            return null;
        }
        return fout;
    }


    /**
     * put together info relative to mail info
     */
    private String getRecipients(InfoMail dataMail)  {

        StringBuffer address = new StringBuffer();
        Vector vect = new Vector();

        // Recipients are the checked referee emails in check order, followed by the dialog's
        // free-text addresses when that text is not empty. The list is joined with ", " by
        // TextUtils.arrayToString.
        vect.addAll(dataMail.getRefereeVector());

        if(dataMail.getEmailText().length()>0)  vect.addElement(dataMail.getEmailText());

        return TextUtils.arrayToString((String[])vect.toArray(new String[vect.size()]), ", ", true);

    }


    /**
     * Mails one file as an attachment to all recipients from getRecipients, with an empty body.
     * Returns true only when MailManagement.sendFile raises no MessagingException. An empty
     * recipient list is reported and yields false without sending.
     */
    private boolean sendFile(File fileEntry, InfoMail dataMail)
    {

        String subj = dataMail.getSubject();
        // An empty subject becomes "No subject", and the attachment name is appended. Subject ""
        // with file 4711.tex gives "No subject Attachment: 4711.tex".
        if(subj.length()==0) subj = "No subject";

        boolean ok = false;
        MailManagement email = null;
        try{
            email = new MailManagement(OHSConfig.getInstance().getSubConfig("phrs.mailConfig"));
        }catch(Exception ec)
        {
            stdlog_.error("",ec);
            JOptionPane.showMessageDialog(parentFrame_,"\n Error Message: " + ec.getMessage());
        }

        String recipients =  getRecipients(dataMail);

        // The recipient check comes after MailManagement is built, so a configuration failure is
        // reported before this point.
        if(recipients.length() > 0) {
            //Send message
            try {
                email.sendFile(recipients,
                               subj + " Attachment: "+fileEntry.getName(),
                               "",
                               fileEntry);
                ok = true;
            } catch(MessagingException e) {
                stdlog_.error("",e);
                JOptionPane.showMessageDialog(parentFrame_,"Cannot send the file \""+
                                              fileEntry.getAbsolutePath() + "\". \n Error Message: " + e.getMessage() );
                ok =false;
            }
        }
        else
            {
                String msg ="Cannot send the file \""+
                    fileEntry.getAbsolutePath() + "\". no recipient specified";
                stdlog_.error(msg);
                JOptionPane.showMessageDialog(parentFrame_,msg );
                ok =false;
            }

        return ok;

    }


    /**
     * Sends each selected programme in its own unzipped email, one sendFile call per row. The
     * returned flag reflects only the last row's send. An exception from loading or file creation
     * propagates to the caller and stops the remaining rows.
     */
    private boolean sendTo(int[] selRows, InfoMail dataMail) throws Exception {

        long previousId = -1;
        File fileEntry=null;
        boolean ok = false;

        for(int kk = 0 ; kk<selRows.length ; kk++)
            {
                long docId = ((Integer)view_.getValueAt(selRows[kk] , "DB ID")).longValue();

                stdlog_.debug(" id " +  docId);

                ObsProgramme obspro = (ObsProgramme)OpcDbaseMgr.getInstance().getObj(
                    Config.getCfg().tableToUniqueId(docId, ObsProgramme.class) ,ObsProgramme.class);

                fileEntry = putPropBodyToFile(obspro, obspro.getCycleLabel(), dataMail);

                // Each file is mailed right after it is created. Files stay in tempFiles_ until
                // actionPerformedImpl calls removeTempFiles.
                ok = sendFile(fileEntry,dataMail);
            }

        return ok;

    }



    /**
     * Sends each selected programme in its own email, zipped alone into an archive beside its
     * source file. The result is the last row's sendFile outcome. The first exception stops the
     * loop and is shown to the user.
     */
    private boolean sendZippedTo(int[] selRows, InfoMail dataMail) {

        long previousId = -1;
        File tarIt = null;
        boolean ok = false;
        File fileEntry=null,tempFile=null;
        // A one-element array reused on every row, so each zipFiles call archives exactly the
        // current file.
        File[] localEntries= new File[1];

        try{

            for(int kk = 0 ; kk<selRows.length ; kk++)
                {
                    long docId = ((Integer)view_.getValueAt(selRows[kk] , "DB ID")).longValue();

                    stdlog_.debug(" id " +  docId);

                    ObsProgramme obspro = (ObsProgramme)OpcDbaseMgr.getInstance().getObj(
                        Config.getCfg().tableToUniqueId(docId, ObsProgramme.class) ,ObsProgramme.class);

                    fileEntry = putPropBodyToFile(obspro, obspro.getCycleLabel(), dataMail);

                    localEntries[0] =fileEntry;

                    // The archive name adds ".zip" to the full file name, so /work/4711.tex
                    // becomes /work/4711.tex.zip.
                    tempFile = new File( fileEntry.getAbsolutePath() +  ".zip");

                    //zip the file
                    tarIt = zipFiles(localEntries,tempFile);

                    //Save data in Vector tempFiles_
                    tempFiles_.addElement(tarIt);

                    ok = sendFile(tarIt,dataMail);
                }

        }catch(Exception e){
            stdlog_.error("Error ",e);
            JOptionPane.showMessageDialog(parentFrame_,"Cannot send gzipped file  \n Error: " + e.getMessage() );
        }

        return ok;
    }




    /**
     * Writes the programme's LaTeX source, fetched from the database by programme id, into a file
     * named after the id in the working directory. Id 4711 gives 4711.tex.
     */
    protected File saveProgrammeTexToFile( long progId ) throws
        ObjectNotFoundException,
        ObjectIOException,
        CommandExecutionException,
        IOException
    {
        File progFile = new File( progId + ".tex");

        DBdataHelper.getInstance().getBinaryFile(progFile,
                                                 Phase1SelectStmt.selProgrLatexSource(progId));

        return progFile;

    }




    /**Enter the parameters via a dialog
     */
    public InfoMail getMailInfoViaDialog(JFrame parentFrame,
                                         int selRow,
                                         int lengthSelection,
                                         InfoMail dataMail)
        throws ObjectIOException, ObjectNotFoundException
    {

    	JPanel mainPanel = null;
    	JPanel selectionPanel = null;
    	JPanel panelColumn = null;
    	JPanel refereeColumns = null;
    	JCheckBox[] panelSelectList_ = null;
    	JTextField emailText =null;

        Integer docId = null;
		try
            {
                // Only the first selected row is read. Its programme's cycle decides which
                // referees are offered for the whole selection.
                docId = (Integer)view_.getValueAt(selRow , "DB ID");
            }
        catch(ArrayIndexOutOfBoundsException ar)
            {
                stdlog_.error("Index table wrong. Row: "+selRow +" Col:" + "DB ID",ar);
                // A bad row index is turned into ObjectNotFoundException, which
                // actionPerformedImpl catches and reports.
                throw new ObjectNotFoundException(ar.getMessage());
            }

		long docID = docId.longValue();

        ObsProgramme obspro = (ObsProgramme)OpcDbaseMgr.getInstance().getObj(
                      Config.getCfg().tableToUniqueId(docID,ObsProgramme.class) ,ObsProgramme.class);

        StorableObject[] refers = null;
        // Referee choices are cleared each time, while the email text, subject and zip name from
        // the previous dialog are kept and shown again.
        dataMail.getRefereeVector().clear();

		// get all available referee for a given programme
		refers = OpcDbaseMgr.getInstance().getObj (
								null ,
								Phase1SelectStmt.wcRefereesByCycle(obspro.getCycle()) ,
								OpcReferee.class);

		//Create group referee
		OpcReferee[] refs  = new OpcReferee[refers.length];
		for(int k=0;k< refs.length;k++)
		  {
		    refs[k]=(OpcReferee)refers[k];
		    stdlog_.debug(refs[k].getEmail());
		  }

		// Referees of the cycle are grouped by panel. Each group gets a panel checkbox and its own
		// column of referee checkboxes.
		RefereesByPanel pliste[] = RefereesByPanel.groupReferees(refs);

		panelColumn = new JPanel();
		refereeColumns = new JPanel();

		selectionPanel = new JPanel();

		panelSelectList_ = new JCheckBox[pliste.length];

		OpcReferee[] innerArray;

		for(int i=0;i<pliste.length;i++)
		{
			innerArray = pliste[i].getReferees();

			JCheckBox[] refereeColum_ = new JCheckBox[ innerArray.length ];

			for(int j=0;j<refereeColum_.length;j++)
			{
				refereeColum_[j] = new JCheckBox(innerArray[j].getRefereeAcronym());

				// Checking or unchecking a referee box adds or removes that referee's email in
				// dataMail straight away, before the dialog is confirmed.
				refereeColum_[j].addItemListener(
                    new RefereeSelectListener(innerArray[j].getEmail(), dataMail));

			}

			panelSelectList_[i] = new JCheckBox(pliste[i].getName() );
			// Toggling the panel box sets every referee box in its group, and those boxes'
			// listeners then update the email list.
			panelSelectList_[i].addItemListener(new PanelSelectListener(refereeColum_));
            panelSelectList_[i].setBorder(new EtchedBorder());

            panelColumn.setBorder(new EtchedBorder());
			JPanel rowPanel = new JPanel();
			rowPanel.add(new JLabel(" Panel "));
			rowPanel.add(panelSelectList_[i]);
			panelColumn.add(rowPanel);

			JPanel refereePanel = new JPanel();

            refereePanel.setBorder(new EtchedBorder());
            refereePanel.setBorder( new EtchedBorder());

			for( int y=0;y<refereeColum_.length;y++)
            {
			      refereeColum_[y].setAlignmentX(Component.LEFT_ALIGNMENT);
    			  refereePanel.add( refereeColum_[y]);
			}

			refereeColumns.add(refereePanel);

		}

		mainPanel = new JPanel();
		JPanel mainPanelWest = new JPanel();

        mainPanelWest.setLayout( new BoxLayout(mainPanelWest, BoxLayout.Y_AXIS));
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		//include an email address
		JPanel mailPanel = new JPanel();
        mailPanel.setLayout(new BoxLayout(mailPanel, BoxLayout.X_AXIS));
		mailPanel.add(new JLabel("Enter email entries: "));
		// Prefilled from the shared InfoMail, so text typed in an earlier invocation appears
		// again.
		emailText = new JTextField(dataMail.getEmailText());
        emailText.setToolTipText("Comma separated list of emails");
		mailPanel.add(emailText);

		//include a subject
		JPanel subjectPanel = new JPanel();
        subjectPanel.setLayout( new BoxLayout(subjectPanel, BoxLayout.X_AXIS));
        subjectPanel.add( new JLabel("Enter Subject:"));
		JTextField subjectText = new JTextField(dataMail.getSubject());
        subjectPanel.add(subjectText);

        selectionPanel.setLayout( new BoxLayout(selectionPanel, BoxLayout.X_AXIS));

		selectionPanel.add(panelColumn,  "WEST");

		selectionPanel.add(refereeColumns);

        refereeColumns.setLayout( new BoxLayout(refereeColumns, BoxLayout.Y_AXIS));

        mainPanelWest.add(selectionPanel);
        mainPanelWest.add( mailPanel);
        mainPanelWest.add(subjectPanel);

        panelColumn.setLayout( new BoxLayout(panelColumn, BoxLayout.Y_AXIS));

		stdlog_.debug("SimpleInputDialog ");

        JPanel fields=new JPanel();

        final JPanel formattingPanel =new JPanel();
        formattingPanel.setBorder( BorderFactory.createTitledBorder("Format"));

		final JPanel zipSettingsPanel =new JPanel();
        zipSettingsPanel.setBorder( BorderFactory.createTitledBorder("Email"));


        fields.setLayout( new BoxLayout(fields,BoxLayout.X_AXIS));
        formattingPanel.setLayout( new GridLayout(3,2));
        zipSettingsPanel.setLayout( new GridLayout(3,2));

        fields.add(formattingPanel);
        fields.add(zipSettingsPanel);

		ButtonGroupReturnSet individualButtons = new ButtonGroupReturnSet();
		ButtonGroupReturnSet zipButtons = new ButtonGroupReturnSet();

		JRadioButton radioButton1 = new JRadioButton("ps/pdf file: ");
		formattingPanel.add(radioButton1);

		JRadioButton radioButton2 = new JRadioButton("Latex file: ");
		formattingPanel.add(radioButton2);

		JRadioButton radioButtonTar = new JRadioButton("send only one email: (all in tar zipped file) ");
		zipSettingsPanel.add(radioButtonTar);

	 	JPanel zipFilePanel = new JPanel();
        zipFilePanel.add(new JLabel("File Name:"));
		JTextField zipFileText_ = new JTextField(dataMail.getZipFileName());
		zipFilePanel.add(zipFileText_);
        zipSettingsPanel.add(zipFilePanel);

		JRadioButton radioButtonZip = new JRadioButton("send one email per program: (zipped) ");
		radioButtonZip.setSelected(false);
		zipSettingsPanel.add(radioButtonZip);
		zipSettingsPanel.add(new JLabel("   "));

		JRadioButton radioButtonNotZipped = new JRadioButton("send one email per program: (NOT zipped) ");
		radioButtonNotZipped.setSelected(false);
		zipSettingsPanel.add(radioButtonNotZipped);
		zipSettingsPanel.add(new JLabel("   "));

		mainPanel.add(mainPanelWest);
		mainPanel.add(fields);

		// Each radio button is registered with its InfoMail constant, so getSelectedButton returns
		// the constant stored in dataMail.
		individualButtons.addRadioButton(radioButton1, InfoMail.TYPE_FILE_PS);
		individualButtons.addRadioButton(radioButton2, InfoMail.TYPE_FILE_LATEX);

		zipButtons.addRadioButton(radioButtonTar, InfoMail.TAR_FILE_UNIQUE);
		zipButtons.addRadioButton(radioButtonZip, InfoMail.TAR_FILE);
		zipButtons.addRadioButton(radioButtonNotZipped, InfoMail.TAR_FILE_NO);

		//listen to radioButtonTar only because it is the one which generate the Tar File
		radioButtonTar.addChangeListener(
                new TarFileListener(radioButtonTar, zipFileText_));

		// The TarFileListener is added before this default selection, so the zip-name field's
		// editable state is set from the start. The defaults are one archive for all programmes
		// and PostScript/PDF files.
		radioButtonTar.setSelected(true);

		//initialize tarFile info

		radioButton1.setSelected(true);
		radioButton1.firePropertyChange(null,0,0);

		SimpleInputDialog dialog = new
            SimpleInputDialog(parentFrame_,
                              "Enter email",
                              "Enter data : ",
                              null, new Component[] { mainPanel } );


		dialog.show();

		stdlog_.debug("SimpleInputDialog show");
		// A user choice of 0 is taken as acceptance, and only then are the dialog values copied
		// into dataMail.
		if(dialog.getUserChoice() == 0)
		{
            // The radio constants decide the sending branch in actionPerformedImpl and the file
            // format in putPropBodyToFile.
            dataMail.setFileAttachment(zipButtons.getSelectedButton());
            dataMail.setFileType(individualButtons.getSelectedButton());

            dataMail.setZipFileName(zipFileText_.getText().trim());
		    dataMail.setEmailText(emailText.getText().trim());
		    dataMail.setSubject(subjectText.getText().trim());

            //display a panel to confirm the data to send the email
            //display number of affected programs
            StringBuffer message = new StringBuffer();
            message.append("Confirm you want to send the proposals with this options:");
            message.append("\nSend to: \"");
            message.append(getRecipients(dataMail));
            message.append("\"\nSubject: \"");
            message.append(dataMail.getSubject());
            message.append("\"\nNum programs: " + lengthSelection);

            if(dataMail.getFileType() == InfoMail.TYPE_FILE_PS)
                message.append("\nType to send: PostScript/Pdf files");
            else
                message.append("\nType to send: Latex files");

            if( dataMail.getFileAttachment() == InfoMail.TAR_FILE_UNIQUE)
                message.append("\nAll selected programs attached in one email");
            else if( dataMail.getFileAttachment() == InfoMail.TAR_FILE)
                message.append("\nEach selected program sent in a separated email ZIPPED");
            else
                message.append("\nEach selected program sent in a separated email");

            // A second, yes/no confirmation lists the recipients, subject, programme count, format
            // and attachment mode. Only YES marks the mail as ready to send.
            int res = JOptionPane.showConfirmDialog(null , message, "Confirmation",JOptionPane.YES_NO_OPTION);
            if(res == JOptionPane.YES_OPTION)
		    {
				dataMail.setSendOk(true);
		    }
            else
            {
				dataMail.setSendOk(false);
            }

		}
        else
		{
				// Any other dialog choice also clears sendOk, so actionPerformedImpl returns
				// without sending.
				dataMail.setSendOk(false);

		}

	   return dataMail;
	}


	/**
	 * Deletes every file recorded in tempFiles_ and keeps going when one deletion throws,
	 * reporting that file to the user. The list itself is not emptied here.
	 */
	public void removeTempFiles()
		{
             File f = null;
             //remove all the files already added
             for(int tt = 0;tt<tempFiles_.size();tt++)
             {
                try{
                    f = (File)tempFiles_.elementAt(tt);
                    f.delete();
                }catch(Exception e)
                {
                    stdlog_.error("Cannot delete the temporary file: \""+f+"\"", e);
                    JOptionPane.showMessageDialog(parentFrame_,"Cannot delete the temporary file\"" +
                                                  f + "\". \n Error Message: " + e.getMessage() );
                }
             }

		}


    /**
     * Ties a panel checkbox to the referee checkboxes of that panel and mirrors its state onto all
     * of them.
     */
    public class PanelSelectListener implements ItemListener {

		JCheckBox[] refereeButtonList_=null;

		public PanelSelectListener(JCheckBox[] refereeButtonList)
		{
			//group to select from panel
			refereeButtonList_ = refereeButtonList;
		}

		public void itemStateChanged(ItemEvent e)  {

			// Swing fires item events only on a real state change, so a referee box that is
			// already checked is not added to the email list twice.
			if(e.getStateChange()==ItemEvent.SELECTED)
			{
				for( int y=0; y < refereeButtonList_.length ;y++)
					refereeButtonList_[y].setSelected(true);
			}
			else if(e.getStateChange()==ItemEvent.DESELECTED)
			{
				for( int y=0; y < refereeButtonList_.length ;y++)
					refereeButtonList_[y].setSelected(false);
			}

		 }

	 }


	 /**
	  * Keeps one referee's email in the shared InfoMail in step with that referee's checkbox.
	  */
	 public class RefereeSelectListener implements ItemListener {

		String refereeEmail_=null;
		private InfoMail dataMail_;

		public RefereeSelectListener(String email, InfoMail dataMail)
		{
			refereeEmail_ = email;
			dataMail_ = dataMail;
		}

		public void itemStateChanged(ItemEvent e)  {

			if(e.getStateChange()==ItemEvent.SELECTED)
			{
				dataMail_.addReferee(refereeEmail_);
			}
			else if(e.getStateChange()==ItemEvent.DESELECTED)
			{
				dataMail_.removeReferee(refereeEmail_);
			}

		 }

	 }


	/**
	 * Enables the zip-name text field only while the single-archive option is selected, the only
	 * mode that uses that name.
	 */
	private final class TarFileListener implements ChangeListener {

		JTextField zipFileName_=null;
		JRadioButton radioTar_=null;

		public TarFileListener( JRadioButton radio,
								JTextField archiveName ) {

			zipFileName_ = archiveName;
			radioTar_ = radio;

			// Both fields are assigned before the check. When both arguments are null, the message
			// names the radio button.
			if(radio ==null || archiveName == null)
				throw new IllegalArgumentException(
												((radio==null)?"Radio Button is null":"TextWidget is null") );

		}

		/**
		 * Called on every change of the button model, including rollover and press, so the field
		 * state is recomputed each time.
		 */
		public void stateChanged(ChangeEvent e)
		{
			if( radioTar_.isSelected())
			{
				zipFileName_.setEditable(true);
				zipFileName_.setOpaque(true);
			}
			else
			{
				zipFileName_.setEditable(false);
				zipFileName_.setOpaque(false);
			}

		}

	}


	/**
	 * Holds all choices from the dialog: checked referee emails, extra addresses, subject, zip
	 * name, the attachment mode, the file type and whether the user confirmed.
	 */
	public class InfoMail {

		/**
		 * The first three values are attachment modes and the last two are file types. A fresh
		 * InfoMail holds 0 for both, which matches none of them until the dialog stores its radio
		 * selections.
		 */
		public final static int TAR_FILE_UNIQUE = 1;
		public final static int TAR_FILE = 2;
		public final static int TAR_FILE_NO = 3;
		public final static int TYPE_FILE_LATEX = 4;
		public final static int TYPE_FILE_PS = 5;

		private  boolean sendOk_ = false;
		private  String zipFileName_ = "EsoformProposal.zip";

		private  int fileAttachmentType_=0;
		private  int fileType_=0;
		private  String emailText_="";
        private  String subj_="";

		private  Vector refList_;

		public InfoMail()
		{
			sendOk_= false;
			// Overrides the field initializer, so a new InfoMail offers noName.zip as the archive
			// name.
			zipFileName_ = "noName.zip";

			refList_ = new Vector();

		}

		public Vector getRefereeVector() {
			return refList_;
		}

        /**
         * Removes only the first occurrence of the email. A duplicate added through two checkboxes
         * stays in the list once.
         */
        public void removeReferee(String b) {

            refList_.remove(b);
        }

        /**
         * Appends without checking for duplicates, so an email checked in two panels is listed
         * twice among the recipients.
         */
        public void addReferee(String b) {

			refList_.addElement(b);
        }

        public String getSubject()
            {
                return subj_;
            }

        public void setSubject( String sb)
            {

                subj_ = sb;

            }

		public void setEmailText( String s)
		{

			emailText_=s;
		}

		public void setFileType( int attach)
		{
			fileType_=attach;
		}

		public int getFileType() { return fileType_; }

		public int getFileAttachment() { return fileAttachmentType_; }

		public void setFileAttachment(int att)
		{
			fileAttachmentType_=att;
		}

		public void setZipFileName(String name)
		{
			zipFileName_=name;
		}

		public String getZipFileName()
		{
			return zipFileName_;
		}


		public boolean isSendOk()
		{
			return sendOk_;
		}

		public void setSendOk(boolean b)
		{
			sendOk_=b;
		}

		public String getEmailText() { return emailText_; }

	}



 }
