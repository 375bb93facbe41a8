/*
 * Lets a user mail one or more proposals selected in the database view to chosen referees and to
 * typed addresses. The constructor reads archive names and extensions from configuration; each
 * invocation checks the selection and shows a dialog that fills the shared recipient list and
 * creates the format and packaging radio buttons. It then tars all proposal files into one
 * attachment, or zips and mails each one, or mails each raw file. Every file created on the way is
 * recorded in tempFiles_ and deleted by removeTempFiles once sending ends.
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
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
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
import org.renvivel.ohs.phrs.common.RefereesByPanel;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * handles the exchange of the proposals with all involved referees
 */
public class SendProposalAction extends ActionSuperclass {



    /**
     * Prefix of the tar archive name; tarFile appends the current date and tarExtension_ to it.
     */
    private String tarStartWith_  = "";

    /**
     * Appended to the full path of each proposal file to name its zip archive in sendZippedTo.
     */
    private String zipExtension_  = "";

    private String tarExtension_  = "";

    private String zipCmd_   = "";

    private String tarCmd_ = "";

    private JFrame parentFrame_ = null;

    private DbbView view_ = null;

    File propTexName_ = null;



    String outputDirectory_ = null;

    /**
     * Format choice: selected means the printable proposal file is fetched; otherwise the LaTeX
     * source is read from the database. It is recreated by every dialog, so getMailInfoViaDialog
     * must run before any send method reads it.
     */
    JRadioButton jpsPdfName_ = null;

    JRadioButton jlatexName_ = null;

    /**
     * Packaging choice for one mail carrying a single tar archive; together with jzipFile_ it
     * decides which send method runs.
     */
    JRadioButton jtarFile_   = null;

    JRadioButton jseveralFile_   = null;

    JRadioButton jzipFile_   = null;

    /**
     * Created once, so the typed address survives between invocations of the action; its text is
     * placed first in the recipient string.
     */
    JTextField newEmail_ = null;

    /**
     * Subject field, also kept between invocations; an empty subject becomes "No subject" when
     * mailing.
     */
    JTextField newSubj_ = null;

    /**
     * Addresses of the referee boxes currently checked, kept up to date by RefereeSelectListener
     * and emptied at the start of each action.
     */
    Vector emailList_    = null;

    /**
     * Files to delete when the action finishes; a new Vector is made for each invocation.
     */
    Vector tempFiles_ = null;

    private static final String rcsid = "$Id: SendProposalAction.java,v 1.42 2004/10/05 13:28:04 jsmith Exp $";

    private static Logger stdlog_   = Logger.getLogger (SendProposalAction.class);

    /**
     * Creates a new  action to send a proposal
     * @param frame frame to show errors, messages, etc
     * @param view the ddb view (contains the table of submitted and received proposals)
     * @param titleS action title
     */
    public SendProposalAction(JFrame frame, DbbView view, String titleS) {
        // Configuration values are read only here, so a changed configuration needs a new action
        // instance to take effect.
        super(frame, titleS);

        parentFrame_ = frame;

        view_ = view;



        OHSConfig ohscfg = OHSConfig.getInstance();
        zipCmd_   = ohscfg.getValue("proposal.zip.cmd");
        zipExtension_  = ohscfg.getValue("proposal.zip.fileZip.extension");


        tarCmd_ = ohscfg.getValue("proposal.tar.cmd");
        tarExtension_  = ohscfg.getValue("proposal.tar.fileTar.extension");
        tarStartWith_   = ohscfg.getValue("proposal.tar.fileTar.startWith");


        outputDirectory_   = ohscfg.getValue("phrs.latex.beginPath")+File.separator;

        emailList_ = new Vector();

        newEmail_ = new JTextField();
        newSubj_ = new JTextField();



    }


    /**
     * method to do the action logic
     * @param ae ignored
     */
    public void actionPerformedImpl(ActionEvent ae) {


        // get the list of selected proposals
        int selectedrows[] = view_.getSelectedRows();
        // Stops with a message when nothing is selected or the first selected index is past the
        // row count, before the cursor is changed, so nothing needs restoring.
        if (selectedrows==null || selectedrows.length==0 || selectedrows[0]>view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return;
        }


        // put the main window in wait state
        Cursor previousCursor = parentFrame_.getCursor();
        // The wait cursor covers only the dialog; the finally block restores the previous cursor
        // before any proposal is sent.
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        tempFiles_ = new Vector();
        boolean confirm= false;

        // ask for the body of the message and for the reviewers

        stdlog_.debug("start action. Command");
        // Clears addresses left over from the previous run, since the new dialog's referee boxes
        // all start unchecked.
        emailList_.removeAllElements();

        // A failure while building the dialog is caught here, leaving confirm false, so nothing is
        // sent.
        try {
            // display the mail dialog
            confirm = getMailInfoViaDialog(parentFrame_, selectedrows[0], selectedrows.length);

        } catch (Exception e) {
            removeTempFiles();
            stdlog_.error("No mails", e);
            JOptionPane.showMessageDialog(parentFrame_, "Error while sending proposals:\n "+e.getMessage());

        } finally {
            parentFrame_.setCursor(previousCursor);
        }

        // build list of e-mail (not saved) and send the e-mails


        if (confirm) {

            boolean sent = false;


            // Packaging decides the path: tar sends one mail for all rows, zip sends one archive
            // per programme, and anything else sends each raw file in its own mail.
            if (jtarFile_.isSelected()) {
                sent = sendInOneShot(selectedrows);

            } else if (jzipFile_.isSelected()) {
                sent = sendZippedTo(selectedrows);

            } else {

                // send to single e-mails ....
                try {
                    // Exceptions from sendTo are only logged here; sent then keeps its initial
                    // false and no success message appears.
                    sent = sendTo(selectedrows);

                } catch (Exception e) {
                    stdlog_.error("",e);
                }
            }

            // Temporary files are removed whether or not the sending worked.
            removeTempFiles();

            if (sent) {
                // The count reported is the number of selected rows, not the number of mails sent.
                JOptionPane.showMessageDialog(parentFrame_, "Sent succesfully "+selectedrows.length+" proposals " );

            }

        }
    }


    /**
     * send the selected proposals in one shot, as a tar file
     */
    private boolean sendInOneShot(int[] selrow) {
        //tar file, more than one


        File progrfile = null;
        File tarFile = null;

        // One slot per selected row; every slot is filled before the archive is built.
        File[] filesListToTar = new File[selrow.length];


        boolean success = false;

        try {
            for ( int i=0; i< filesListToTar.length; i++) {

                // The view's "DB ID" column holds an Integer table id, which Config turns into the
                // unique id the database manager expects.
                long idIndbb = ((Integer)view_.getValueAt(selrow[i],
                                                          "DB ID")).longValue();
                stdlog_.debug(" id "+idIndbb);

                ObsProgramme prog =(ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                                   Config.getCfg().tableToUniqueId(idIndbb,ObsProgramme.class),
                                   ObsProgramme.class);

                progrfile = putPropBodyToFile(prog,prog.getCycleLabel());

                filesListToTar[i] = progrfile;

            }

            // Only an empty selection reaches this; the catch below turns it into an error dialog.
            if (filesListToTar.length==0) {
                throw new ObjectIOException("No program entries found");
            }


            // tarFile returns null after showing its own error when the archive command fails, and
            // then no mail is sent and success stays false.
            tarFile = tarFile(filesListToTar);
            if (tarFile!=null) {
                tempFiles_.addElement(tarFile);
                sendFile(tarFile);
                // success reflects that the archive was built; sendFile reports its own mailing
                // failures in dialogs.
                success=true;
            }

        } catch ( Exception e) {
            stdlog_.error("",e);
            JOptionPane.showMessageDialog(parentFrame_, "Error: "+e.getMessage());
        }
        return success;

    }


    /**
     * Reads a whole text file into a display window and then deletes the file.
     */
    protected void showLog(String fileName) {


           BufferedReader bufRdr  = null;
           String line;

           StringBuffer  values = new StringBuffer();
           try {
               //open input file
               bufRdr = new BufferedReader(new FileReader(fileName));
               //read the file into memory
               while((line = bufRdr.readLine()) != null) {
                    // readLine strips line terminators, so a newline is appended back after each
                    // line.
                    values.append(line);
                    values.append("\n");

               }
               bufRdr.close();


           } catch(IOException e) {
               stdlog_.error("File \""+fileName+"\" not read", e);

               JOptionPane.showMessageDialog(parentFrame_, "Cannot display log: "+e.getMessage());
               // On a read failure the method returns before the deletion below, so the file is
               // left in place.
               return;
           }

           TextDisplayWidget textdisplay = new TextDisplayWidget("Display error log", true,
                                                                 false, true );
           textdisplay.setCurrentPathAsLast();

           textdisplay.setTextArea(values.toString());

           textdisplay.setSize(new Dimension(600,400));
           textdisplay.setVisible(true);


           // The file is deleted only after the window has been shown with its text.
           File fileTorm =  new File(fileName);
           fileTorm.delete();


    }


    /**
     * save the proposal body text to a file
     */
    private File putPropBodyToFile(ObsProgramme progr, String cycle )
                              throws Exception {


        File propFile = null;
        // The programme carries a unique id; it is mapped back to the table id that names and
        // selects the LaTeX source.
        long idIndbb = Config.getCfg().uniqueToTableId(progr.getId());

        if (jpsPdfName_.isSelected()) {
            // The printable file is retrieved relative to ViewPro's current directory and
            // registered for deletion.
            File fileBase = new File(ViewPro.getCurrentDirectory());
            ProposalPrintableRetriever retriever = new ProposalPrintableRetriever();

            ProposalFile proposal = retriever.getProposal(progr,fileBase);
            tempFiles_.addElement(proposal.getFile());


            propFile = proposal.getFile();



        } else {


            // The LaTeX source is written into the working directory as "<table id>.tex" and then
            // registered for deletion.
            propFile =  saveProgrammeTexToFile(idIndbb);


            tempFiles_.addElement(propFile);
        }


        return propFile;

    }


    /**
     * tar the list of files
     */
    private File tarFile( File[] files) throws IOException {

        StringBuffer propShortName = new StringBuffer();

        // The archive name is tarStartWith_, then the current date as a two-digit day, full month
        // name and four-digit year joined by underscores, then tarExtension_; it is relative to
        // the working directory, so calls on the same day reuse the same name.
        DateFormat dateFormat = new SimpleDateFormat("dd_MMMMM_yyyy");

        File tarFile =  null;
        String[] tarCmdList = null;
        StringBuffer fileTar = new StringBuffer();


        fileTar.append(tarStartWith_);

        fileTar.append(dateFormat.format(Calendar.getInstance().getTime()));

        fileTar.append(tarExtension_);

        tarFile = new File(fileTar.toString());

        // Registered before the command runs, so an archive left half written by a failing command
        // is still deleted.
        tempFiles_.addElement(tarFile);

        // The command list built from the input files and the target archive is executed as an
        // external process.
        tarCmdList = ProposalPsPdfMgmtAction.getCmdTarList(files,tarFile);


        RunCommand cmd =  new RunCommand(tarCmdList);


        try {
            cmd.executeCmd();
        } catch ( CommandExecutionException e) {
           stdlog_.error("cannot produce tar the file: "+tarFile.getAbsolutePath(),e);
           JOptionPane.showMessageDialog(parentFrame_, "Cannot produce the tar file \""+ tarFile.getAbsolutePath() +"\" \n Error: "+e.getMessage() );
           // null tells the caller the archive failed; the user has already seen the error dialog.
           tarFile=null;


        }

        return tarFile;

    }

    /**
     * Builds one comma-separated recipient string from the typed address followed by every checked
     * referee address.
     */
    private String getRecipients() {


        StringBuffer recipient = new StringBuffer();

        recipient.append(newEmail_.getText().trim());
        for ( int i = 0; i< emailList_.size(); i++) {
            // A separator goes before each list entry except the first when the typed field is
            // empty; typed "a" with list [b, c] gives "a, b, c", empty typed text with list [b]
            // gives "b".
            if (i!=0 || newEmail_.getText().trim().length()>0)
                recipient.append(", ");
            recipient.append((String)emailList_.elementAt(i));

        }
        return recipient.toString();

    }

    /**
     * Mails one file as an attachment to the current recipient string and returns whether the mail
     * was handed over without a MessagingException.
     */
    private boolean sendFile(File file) {

        String subjectS = newSubj_.getText().trim();
        boolean sent = false;
        if (subjectS.length()==0) {
            subjectS = "No subject";
        }



        MailManagement mm = null;
        try {
            OHSConfig  ohsCfg =  OHSConfig.getInstance();
            // Mail settings come from the "phrs.mailConfig" sub-configuration, and a new
            // MailManagement is built for every file sent.
            mm =  new MailManagement(ohsCfg.getSubConfig("phrs.mailConfig"));
        } catch ( Exception e) {
            stdlog_.error("", e);
            JOptionPane.showMessageDialog(parentFrame_, "\n Error Message: "+e.getMessage() );
        }
        String recipient = getRecipients();
        if (recipient.length()>0)  {

            try {

                // The subject gains " Attachment: " plus the file name; the body is empty.
                mm.sendFile(recipient,subjectS+" Attachment: "+file.getName(),
                            "",  file);

                sent = true;
            } catch (MessagingException e) {
                stdlog_.error("", e);

                JOptionPane.showMessageDialog(parentFrame_, "Cannot send the file \""+ file.getAbsolutePath() +"\". \n Error Message: "+e.getMessage() );
            }
        } else {

            // With no typed address and no checked referee nothing is mailed, and false is
            // returned after the error dialog.
            String errorS = "Cannot send the file \""+ file.getAbsolutePath() +"\". no recipient specified";
            stdlog_.error(errorS);

            JOptionPane.showMessageDialog(parentFrame_, errorS);
        }
        return sent;
    }

    private boolean sendTo(int[] selrow) throws Exception  {

        long id = -1;


        File progrfile = null;
        boolean sent = false;


        // Each row is handled in turn: fetch the programme, write its file, mail it. The result is
        // that of the last mail, and an exception from any step ends the loop and goes to the
        // caller, with files made so far already listed in tempFiles_.
        for ( int i=0; i< selrow.length; i++) {


            long idIndbb = ((Integer)view_.getValueAt(selrow[i],
                                                      "DB ID")).longValue();

            stdlog_.debug(" id "+idIndbb);


            ObsProgramme prog =(ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                                Config.getCfg().tableToUniqueId(idIndbb,ObsProgramme.class),
                                ObsProgramme.class);

            progrfile = putPropBodyToFile(prog,prog.getCycleLabel());
            sent = sendFile(progrfile);
        }

        return sent;

    }

    private boolean sendZippedTo(int[] selrow) {

        long id = -1;


        File progrfile = null;
        boolean sent = false;

        File zipFile = null;

        try {
            for ( int i=0; i< selrow.length; i++) {


                long idIndbb = ((Integer)view_.getValueAt(selrow[i],
                                                          "DB ID")).longValue();

                stdlog_.debug(" id "+idIndbb);


                ObsProgramme prog =(ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                                    Config.getCfg().tableToUniqueId(idIndbb,ObsProgramme.class),
                                    ObsProgramme.class);

                progrfile = putPropBodyToFile(prog,prog.getCycleLabel());



                // ZIP file

                stdlog_.debug("Zip "+zipExtension_);

                // The archive path is the proposal file's full path plus zipExtension_, for
                // example "/work/42.tex" with ".zip" gives "/work/42.tex.zip".
                zipFile = new File(progrfile.getAbsolutePath() + zipExtension_);

                stdlog_.debug("Zip FILE*********** "+zipFile.getAbsolutePath());

                String[] zipCmdList    = ProposalPsPdfMgmtAction.getCmdZipList(progrfile,zipFile);

                RunCommand cmdZip = new RunCommand(zipCmdList);

                cmdZip.executeCmd();
                // Each programme's archive is mailed once its zip command has run. The result is
                // that of the last mail.
                sent = sendFile(zipFile);
            }

        } catch (Exception e) {
              // Any failure ends the loop; programmes mailed before it stay mailed, and sent keeps
              // the last mail's result.
              stdlog_.error("Error ", e);
              JOptionPane.showMessageDialog(parentFrame_, "Cannot produce the gzipped file  \n Error: "+e.getMessage() );
        }

        return sent;

    }





    /**
     * ask for the program from the database and write it to a file
     */
    protected File saveProgrammeTexToFile( long id )

                throws ObjectNotFoundException, ObjectIOException,
                       CommandExecutionException, IOException {
        // The file is named after the table id, for example "42.tex" for id 42, and DBdataHelper
        // fills it with the result of the LaTeX source query for that id.
        File binaryFile = new File(id+".tex");



        DBdataHelper dataHelper = DBdataHelper.getInstance();

        dataHelper.getBinaryFile(binaryFile,
                                 Phase1SelectStmt.selProgrLatexSource(id));

        return binaryFile;

    }



    // get proposal information via dialog with all referees
    public boolean getMailInfoViaDialog(JFrame frame, int startRange, int numSelRows)
            throws ObjectIOException, ObjectNotFoundException {

        // Builds and shows the mail dialog, then asks for confirmation; it returns true only when
        // the user accepts both. Referees are listed only for the cycle of the programme in row
        // startRange, while numSelRows is used only in the summary text.
        File propFile = null;
        Integer val = null;


        try {
                // A bad row index raises ArrayIndexOutOfBoundsException, which is logged and
                // rethrown as ObjectNotFoundException for the caller's error handling.
                val = (Integer) view_.getValueAt(startRange, "DB ID");

        } catch (ArrayIndexOutOfBoundsException e) {
            stdlog_.error("Index table wrong. Row: " + startRange + " Col:" + "DB ID", e);
            throw new ObjectNotFoundException(e.getMessage());
        }
        long id = val.longValue();

        ObsProgramme progr = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                Config.getCfg().tableToUniqueId(id, ObsProgramme.class),
                ObsProgramme.class);



        // get the list of all the reviewers for this cycle

        val = null;

        StorableObject objTemplates[] = null;
        // Fetches every referee of the programme's cycle; each result is cast to OpcReferee below.
        objTemplates = OpcDbaseMgr.getInstance().getObj(
                null,
                Phase1SelectStmt.wcRefereesByCycle(progr.getCycle()),
                OpcReferee.class
        );
        OpcReferee[] opcReferee = new OpcReferee[objTemplates.length];
        for (int refInd = 0; refInd < objTemplates.length; refInd++) {
            opcReferee[refInd] = (OpcReferee) objTemplates[refInd];
            stdlog_.debug(opcReferee[refInd].getEmail());

        }


        // put the referees into groups

        RefereesByPanel[] refereesByPanel = RefereesByPanel.groupReferees(opcReferee);


        int totalSelected = 0;
        int totalPanel = 0;

        // prepare dialog


        JPanel allStuff = new JPanel();
        JPanel rightSide = new JPanel();
        JPanel leftSide = new JPanel();
        JPanel topSide = new JPanel();

        JCheckBox[] refereeCheckBoxArray = null;
        JCheckBox[] panelCheckBoxArray = new JCheckBox[refereesByPanel.length];

        JCheckBox checkReferee = null;
        JCheckBox checkPanel = null;


        // loop on the panels


        for (int panInd = 0; panInd < refereesByPanel.length; panInd++) {
            OpcReferee[] opcPanelRef = refereesByPanel[panInd].getReferees();
            // A new array per panel, so each PanelSelectListener toggles only its own panel's
            // referee boxes.
            refereeCheckBoxArray = new JCheckBox[opcPanelRef.length];

            for (int refIdx = 0; refIdx < opcPanelRef.length; refIdx++) {
                checkReferee = new JCheckBox(opcPanelRef[refIdx].getRefereeAcronym());
                // Each referee box adds or removes its address in emailList_; checking two boxes
                // that carry the same address adds it twice.
                checkReferee.addItemListener(new RefereeSelectListener(opcPanelRef[refIdx].getEmail()));
                refereeCheckBoxArray[refIdx] = checkReferee;

            }
            checkPanel = new JCheckBox(refereesByPanel[panInd].getName());
            checkPanel.addItemListener(new PanelSelectListener(refereeCheckBoxArray));
            checkPanel.setBorder(new javax.swing.border.EtchedBorder());
            panelCheckBoxArray[panInd] = checkPanel;

            leftSide.setBorder(new javax.swing.border.EtchedBorder());
            JPanel firstCol = new JPanel();
            firstCol.add(new JLabel(" Panel "));
            firstCol.add(checkPanel);
            leftSide.add(firstCol);


            JPanel cbPanel = new JPanel();

            cbPanel.setBorder(new javax.swing.border.EtchedBorder());
            cbPanel.setBorder(new javax.swing.border.EtchedBorder());


            for (int ind = 0; ind < refereeCheckBoxArray.length; ind++) {
                refereeCheckBoxArray[ind].setAlignmentX((float) 0);
                cbPanel.add(refereeCheckBoxArray[ind]);

            }

            rightSide.add(cbPanel);
        }

        JPanel eastPanelAll = new JPanel();
        // The upper block stacks the panel and referee grid, then the address field, then the
        // subject field.
        allStuff.setLayout(new BoxLayout(allStuff, BoxLayout.Y_AXIS));

        BoxLayout emailTag = new BoxLayout(eastPanelAll, BoxLayout.X_AXIS);
        eastPanelAll.setLayout(emailTag);
        eastPanelAll.add(new JLabel("Enter email  "));
        eastPanelAll.add(newEmail_);

        JPanel subjTag = new JPanel();
        BoxLayout subLabel = new BoxLayout(subjTag, BoxLayout.X_AXIS);
        subjTag.setLayout(subLabel);
        subjTag.add(new JLabel("Enter Subject"));
        subjTag.add(newSubj_);


        BoxLayout boxtopside = new BoxLayout(topSide, BoxLayout.X_AXIS);

        topSide.setLayout(boxtopside);
        topSide.add(leftSide, "WEST");

        topSide.add(rightSide);
        rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));

        allStuff.add(topSide);
        allStuff.add(eastPanelAll);
        allStuff.add(subjTag);
        BoxLayout box = new BoxLayout(leftSide, BoxLayout.Y_AXIS);

        leftSide.setLayout(box);
        stdlog_.debug("SimpleInputDialog ");



        JPanel allAll = new JPanel();
        JPanel rightSide1 = new JPanel();
        JPanel left1 = new JPanel();

        rightSide1.setBorder(BorderFactory.createTitledBorder("Format"));

        left1.setBorder(BorderFactory.createTitledBorder("Email"));

        BoxLayout twOpt = new BoxLayout(allAll, BoxLayout.X_AXIS);

        allAll.setLayout(twOpt);

        rightSide1.setLayout(new GridLayout(3, 2));

        left1.setLayout(new GridLayout(3, 2));

        allAll.add(rightSide1);
        allAll.add(left1);

        //Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        ButtonGroup groupfile = new ButtonGroup();

        // Both radio groups are rebuilt for each dialog, so the defaults of printable format and
        // one tar mail are applied every time.
        jpsPdfName_ = new JRadioButton();
        jpsPdfName_.setSelected(true);
        rightSide1.add(new JLabel("ps/pdf file: "));
        rightSide1.add(jpsPdfName_);

        jlatexName_ = new JRadioButton();
        jlatexName_.setSelected(false);
        rightSide1.add(new JLabel("Latex file: "));
        rightSide1.add(jlatexName_);


        group.add(jpsPdfName_);
        group.add(jlatexName_);

        jtarFile_ = new JRadioButton();
        jtarFile_.setSelected(true);
        left1.add(new JLabel("send only one email: (all in tar zipped file) "));
        left1.add(jtarFile_);

        jzipFile_ = new JRadioButton();
        jzipFile_.setSelected(false);
        left1.add(new JLabel("send one email per program: (zipped) "));
        left1.add(jzipFile_);


        jseveralFile_ = new JRadioButton();
        jseveralFile_.setSelected(false);
        left1.add(new JLabel("send one email per program: (NOT zipped) "));
        left1.add(jseveralFile_);


        JPanel all = new JPanel();
        BoxLayout boxall = new BoxLayout(all, BoxLayout.Y_AXIS);
        all.setLayout(boxall);
        all.add(allStuff);
        all.add(allAll);

        // Only one packaging mode can be selected, which the send dispatch in actionPerformedImpl
        // relies on.
        groupfile.add(jtarFile_);
        groupfile.add(jseveralFile_);
        groupfile.add(jzipFile_);


        // The dialog's only component is the whole panel built above; the user's choices are read
        // afterwards from the fields and from emailList_.
        SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_, "Enter email",
                "Enter data : ", null, new Component[]{all});


        dlg.show();


        stdlog_.debug("SimpleInputDialog show");

        // Choice 0 is treated as acceptance and leads to a summary that must be confirmed a second
        // time.
        if (dlg.getUserChoice() == 0) {
            StringBuffer message = new StringBuffer();
            message.append("Confirm you want to send the proposals with this options:");
            message.append("\nSend to: \"" + getRecipients() +"\"");
            message.append("\nSubject: \"" + newSubj_.getText().trim() +"\"");
            message.append("\nNum programs: "+ numSelRows);


            // The printable choice is labelled as PostScript in the summary.
            if (jpsPdfName_.isSelected()) {
                message.append("\nType to send: PostScript files");

            } else if (jlatexName_.isSelected()) {
                message.append("\nType to send: Latex files" );
            } else {
                message.append("\nType to send: Pdf files" );
            }

            if (jtarFile_.isSelected()) {
                message.append("\nAll selected programs attached in one email");
            } else if (jzipFile_.isSelected()) {
                    message.append("\nEach selected program sent in a separated email ZIPPED");

            } else {
                message.append("\nEach selected program sent in a separated email");
            }

            // Shown with no parent component, so it is not placed relative to the main frame.
            int confirm = JOptionPane.showConfirmDialog(null, message, "Confirmation", JOptionPane.YES_NO_OPTION);



            // JOptionPane.OK_OPTION has the same value as YES_OPTION, so pressing Yes returns
            // true.
            if (confirm == JOptionPane.OK_OPTION) {

                return true;
            }
            return false;
        } else {
            return false;
        }
    }




    /**
     * remove all the temporary files
     */
    public void removeTempFiles() {

        File fileTorm = null;

        // Deletes each recorded file and keeps going after a failure; File.delete signals an
        // undeletable file by returning false, so only thrown exceptions reach the error dialog.
        for (int i = 0; i < tempFiles_.size(); i++) {
            try {

                fileTorm = (File) tempFiles_.elementAt(i);

                fileTorm.delete();

            } catch (Exception e) {
                stdlog_.error("Cannot delete the temporary file: \"" + fileTorm +"\"", e);
                JOptionPane.showMessageDialog(parentFrame_, "Cannot delete the temporary file\"" + fileTorm +"\". \n Error Message: " + e.getMessage());

            }
        }

    }

    /**
     * CheckBox listener for the panel.
     */
    public class PanelSelectListener implements ItemListener {
        /**
         * The referee boxes of one panel, set when the listener is created and driven together
         * when the panel box changes.
         */
        JCheckBox[] refereeCheckBoxArray_ = null;


        /**
         * Constructor
         */

        public PanelSelectListener(JCheckBox[] refereeCheckBoxArray) {
            refereeCheckBoxArray_ = refereeCheckBoxArray;

        }


        /**
         * ItemListener method, implements items selection
         */
        public void itemStateChanged(ItemEvent e) {
            // setSelected fires an item event only when a box's state actually changes, so boxes
            // already checked are not added to emailList_ again.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                for (int i = 0; i < refereeCheckBoxArray_.length; i++) {
                    refereeCheckBoxArray_[i].setSelected(true);
                }
            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                for (int i = 0; i < refereeCheckBoxArray_.length; i++) {
                    refereeCheckBoxArray_[i].setSelected(false);
                }
            }
        }

    }


    /**
     * CheckBox listener for the reviewers.
     */
    public class RefereeSelectListener implements ItemListener {

        /**
         * The address this box stands for, added to or removed from the outer action's emailList_.
         */
        String e_mail_ = null;
        /**
         * Constructor
         */

        public RefereeSelectListener(String e_mail) {
            e_mail_ = e_mail;

        }

        /**
         * ItemListener method, implements items selection
         */
        public void itemStateChanged(ItemEvent e) {

            if (e.getStateChange() == ItemEvent.SELECTED) {
                // Selection appends the address, so the list order follows the order in which
                // boxes were checked.
                emailList_.addElement(e_mail_);
            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                String deselect = null;

                // Deselection removes entries equal to this box's address.
                for (int i = 0; i < emailList_.size(); i++) {
                    deselect = (String) emailList_.elementAt(i);
                    if (deselect.equals(e_mail_)) {
                        emailList_.removeElementAt(i);
                    }

                }
            }
        }

    }



}
