package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * Shows the Proposal associated with the rows highlighted in a DbbView. 
 * To be triggered by GUI events. Depending on the display mode, the
 * proposals are previewed or printed through the latex pipeline script.
 *
 */
public class ShowProposalAction extends ActionSuperclass
{

    private final static String PREVIEW = "preview";
    public final static String PRINT_NORMAL = "printNormal" ;
    public final static String PRINT_TWICE_FIRST_PAGE = "printF2" ;

    private JFrame parentFrame_ ;
    private DbbView view_ ;


    /**
     * Name of the temporary latex file created.
     * The name is the table id + ".tex"
     */
    protected  File propTexName_ = null;

    /**
     * Name of the temporary dvi file.
     */
    protected  File propDviName_ = null;

    /**
     * Name of the temporary ps file created.
     * The name is the table id + ".ps"
     */
    protected  File propPsName_ = null;

    /** 
     * Flag to determine whether the input window should display the
     * "quick"-print fields.
     **/
    protected boolean printProperty_ = false;

    /**
     * Directory where the temp .tex  files will be stored
     * The default value is taken from config  phrs.latex.beginPath
     */
    protected String outputDirectory_ = null;

    /**path where store the .tex file */
    String endLatexPath_ = null;

    /**Printer specified by the user*/
    String printer_;

    /** List of strings with printer names.*/
    String[] printerList_;

    /**
     * The directory to run the command, taken from config phrs.cmd.directory.
     */
    protected String cmdDirectory_ = null;

    /** Used to store the name of the temporary files used in the operation */
    protected Vector tempFiles_ = null;

    private static final String rcsid = "$Id: ShowProposalAction.java,v 1.31 2004/03/02 15:57:28 devuser Exp $";
    private static Category stdlog_ =  Category.getInstance(ShowProposalAction.class);

    /**String containing latex pipeline options based on iput arguments of this class.*/
    private String latexPipelineOptions_ = null;
    /**String containing the display mode value (user chosen option) */
    private String displayMode_ = null;

    //latex pipeline command to run
    private final static String latexPipeline_ = "runlatex.sh" ;

    /**
     * Creates an instance 
     * @param owner The JFrame where the request to show the phases has originated. 
     * @param view The view where the rows are hilighted.
     * @param menuName Label of menu item associated with this action.
     * @param displayMode Valid values: ShowProposalAction.PREVIEW | 
     * ShowProposalAction.PRINT_NORMAL | ShowProposalAction.PRINT_TWICE_FIRST_PAGE 
     */
    public ShowProposalAction(JFrame owner, DbbView view, String menuName, 
            String displayMode ) 
    {

        super (owner, menuName) ;
        parentFrame_ = owner ;
        view_ = view ;
        tempFiles_ = new Vector();

        OHSConfig config = OHSConfig.getInstance() ;
        // A separator is appended to each configured path so that path parts can be joined by
        // plain string concatenation.
        outputDirectory_ = config.getValue("phrs.latex.beginPath") + File.separator ;

        endLatexPath_ =   config.getValue("phrs.latex.endPath") + File.separator;
        cmdDirectory_ = config.getValue("phrs.cmd.directory");
        // The printer list must hold at least one entry, otherwise reading index 0 throws.
        printerList_ = TextUtils.stringToStringArray(
                config.getValue("phrs.printConfig.printers"), ",", true);
        // The first configured printer is the default until the user picks another one in the
        // dialog.
        printer_ = printerList_[0];

        displayMode_ = displayMode ;
        // Validation happens after the fields are set. A null displayMode throws
        // NullPointerException instead of the message below.
        if (!(displayMode_.equals(PREVIEW) || displayMode_ .equals(PRINT_NORMAL)
                    || displayMode_.equals(PRINT_TWICE_FIRST_PAGE)) )
        {
            throw new RuntimeException("Invalid value for arg displayMode: " + 
                    displayMode_) ;
        }
    }

    /**
     * Displays an input dialog to ask the user for the printer to use.
     * The printer chosen in the combo box is stored in printer_. 
     * @return int 0 if the dialog reports user choice 0, 1 otherwise.
     */
    protected int selPrintDataDialog()
    {
        int rc = 1;
        // Choice 0 is tested as the continue result. Which button maps to 0 depends on
        // SimpleInputDialog.
        int cancel= 0;

        JButton quit_ = new JButton("Cancel");
        JButton save_ = new JButton("OK");

        JPanel propWnd= new JPanel();
        JPanel rcbtn= new JPanel();

        propWnd.setBorder(new EtchedBorder());
        propWnd.setLayout(new  GridLayout(2,2));
        
        
        rcbtn.add(save_);
        rcbtn.add(quit_);
		
		// The closure is expected to copy the selected item into printer_, which is then read when
		// the options string is built.
		JComboBox pList = new JComboBox(printerList_);
		pList.setSelectedItem(printer_);
		pList.setEditable(false);
		pList.addActionListener(new ShowProposalActionClosure(this, pList));
		propWnd.add(new JLabel("Printer"));
		propWnd.add(pList);
		propWnd.add(rcbtn);
        
		// The blank label fills the fourth cell of the 2x2 grid.
		propWnd.add(new JLabel(" "));


        SimpleInputDialog  propWndBox =   new SimpleInputDialog(parentFrame_,
                "Select printer",
                "Enter new printer: ", 
                null,
                new Component[] {propWnd}, 
                quit_, save_);

        // show() is expected to block until the user closes the dialog, since the choice is read
        // right after.
        propWndBox.show() ;

        if (propWndBox.getUserChoice() == cancel)
        {
            rc = 0;
        }

        return (rc);
    }

    /**
     * Processes the Proposals associated with the selected rows. 
     * For each proposal an incremental action:
     * 1: retrieves the values from the Proposal into a temporary file
     * 2: runs the latex pipeline script
     * 3: if the command is a print one, marks the proposal as printed
     * @param event The action event associated with the action
     */
    public void actionPerformedImpl( ActionEvent event ) 
    {
        int[] selectedRows = view_.getSelectedRows() ;
        // Rows are checked only through the first selected index. Later indexes are read from the
        // view without a check.
        if (selectedRows != null && selectedRows.length != 0 
            && selectedRows[0] <= view_.getRows() ) 
        {

            Cursor cur = parentFrame_.getCursor();

            parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            
            tempFiles_ = new Vector();
            long proposalId = -1;
            ObsProgramme programme = null;
            int rc = 0;
            try  
            {
                if (printProperty_) 
                {
                    rc = selPrintDataDialog();
                }
                // rc is 0 also when no dialog is shown, so preview runs go ahead directly.
                if (rc == 0) 
                {
                    PhrsObjectManager objMgr =   PhrsObjectManager.getObjectManager();

                    long[] idLongs = new long[selectedRows.length];
                    for (int i = 0; i < selectedRows.length; i++)
                    {
                        // The "DB ID" column must hold an Integer. A different type throws
                        // ClassCastException, which the catch below reports.
                        idLongs[i] = ((Integer)view_.getValueAt(selectedRows[i], 
                                    "DB ID")).longValue();
                    }

                      
		    // The options are fixed here, before the automaton starts, because execCommand reads
		    // latexPipelineOptions_ and printer_ for each proposal.
		    if (displayMode_.equals(PREVIEW) )
		    {
			    latexPipelineOptions_ = "-view" ;
		    } 
		    else if (displayMode_.equals(PRINT_NORMAL))
		    {
			    latexPipelineOptions_ = "-print  -d " + printer_ + " " ;
		    } 
		    else if (displayMode_ .equals(PRINT_TWICE_FIRST_PAGE))
		    {
			    latexPipelineOptions_ = "-print -f2 -d " + printer_ + " " ;
		    } 
                    // execute incremental action extensions
                    new IncrementalActionAutomaton(
                            new IncrementalShowAction(idLongs, 
                                    this), 
                            (JFrame)view_.getTopLevelAncestor(),
                            "Printing..." );
                } 
            }
            catch (Exception e)
            {

                // proposalId is still -1 at this point, so the error message never names a real
                // proposal.
                removeTempFiles();
                JOptionPane.showMessageDialog(parentFrame_,
                        "Error showing proposal " + proposalId + "\n"
                        + e.getMessage());
                stdlog_.error("Error showing proposal " + proposalId, e);
            } 
            finally 
            {
                // The finally block restores the cursor and refreshes the view even when an
                // exception was thrown.
                parentFrame_.setCursor(cur);
                endOfAction();
            }
        }
        else 
        {
            JOptionPane.showMessageDialog(parentFrame_,
                    "No rows selected");
        }
    }

    /**
     * Creates the temporary file for the programme together with its figure files,
     * then runs the latex pipeline on it. If the command execution doesn't
     * return any error and printProperty_ is set, the programme is marked 
     * as printed. On error the pipeline log is displayed.
     * @param programme The programme to consider
     */
    protected void execCommand(ObsProgramme programme)
        throws ObjectNotFoundException, ObjectIOException, CommandExecutionException, IOException
    {
        // The figure and source queries are keyed by the table id, not by the unique object id.
        long tableId 
                = Config.getCfg().uniqueToTableId(programme.getId()); 
        String         cycleLabel 
                = programme.getCycleLabel() ; 

        setPropFileName(tableId, cycleLabel );

        File proposalFile = saveProgrammeTextToFile(tableId, 
                DBdataHelper.getInstance().readStringArray(
                            Phase1SelectStmt.selReceivedFigures(tableId)),
                cycleLabel );

        // The log sits next to the .tex file with a "log_" prefix, e.g. "/dir/1234.tex" gives
        // "/dir/log_1234.tex".
        String logFilename = proposalFile.getParent() + File.separator +
                        "log_" + proposalFile.getName() ;
        /*
         * runlatex.sh [-print| -view] [-f2] [-d <printer>] [-log filename] 
         *             file.tex 
         */
        String cmd = cmdDirectory_ + File.separator + latexPipeline_ +  " " +
                    latexPipelineOptions_+ " -log " 
                    + logFilename + " " +
                     proposalFile.getPath()  ;

        RunCommand spCmd = new RunCommand(cmd );

        try
        {
            spCmd.executeCmd();
            if (printProperty_)
            {
                PhrsObjectManager objMgr =   PhrsObjectManager.getObjectManager();
                // Only print runs set printProperty_, so a preview never changes the stored
                // printed state.
                programme.setPrinted(ProposalType.PRINT_VALUES[2]);
                objMgr.putBusObjNoRecursive(programme);
            }
        }
        catch (CommandExecutionException ce)
        {
            stdlog_.error(ce.getMessage(), ce);
            JOptionPane.showMessageDialog(parentFrame_,
                    "Error with proposal " + programme.getProposalID() + 
                    "\n" + ce.getMessage());
            // The log is shown only on a command failure. On success the log file stays on disk.
            showLog(logFilename);
        }

	// The .tex file is queued for deletion only after the pipeline has run, because the script
	// reads it. If saving fails earlier, the file is never added here.
	tempFiles_.addElement(proposalFile);
    }


    /**
     * Saves the latex data into a temporary file fro processing
     */
    protected File saveProgrammeTextToFile(long tableId, 
            String[] figs, String cycleLabel )
                throws ObjectNotFoundException, ObjectIOException, CommandExecutionException, IOException
    {
        // store the proposal text on disk
        File retVal  = DBdataHelper.getInstance().getBinaryFile(propTexName_,
            Phase1SelectStmt.selProgrLatexSource(tableId));


        // store the related figures on disk
        File figDir = new File(outputDirectory_ + cycleLabel + 
                File.separator + endLatexPath_);
        for (int j = 0; j < figs.length; j++)
        {
            // Figures go into the same directory as the .tex file built by setPropFileName, so the
            // latex run can find them by their bare names.
            File currentFig = new File(outputDirectory_ + cycleLabel + 
                File.separator + endLatexPath_ + 
                figs[j]) ;
            // Figure names come from the database and are joined into a path, so each is checked
            // to stay below the figure directory before anything is written. One bad name aborts
            // the whole proposal with an IOException.
            if (!isInsideDirectory(figDir, currentFig))
            {
                throw new IOException("Invalid figure name: " + figs[j]);
            }

            File savedFig = DBdataHelper.getInstance().getBinaryFile(currentFig, 
                    Phase1SelectStmt.selProgrPicture(tableId, figs[j])) ;
            tempFiles_.addElement(savedFig) ;
        }
        return retVal ;
    }

    /**
     * Tells whether the given file lies below the given directory.
     */
    private static boolean isInsideDirectory(File dir, File file)
        throws IOException
    {
        // Canonical paths resolve "..", "." and symbolic links, so a figure name such as "../x"
        // cannot pass the prefix test below.
        String dirPath = dir.getCanonicalPath();
        // The trailing separator keeps a sibling directory whose name merely starts with the same
        // text, such as "figs2" next to "figs", from counting as inside.
        if (!dirPath.endsWith(File.separator))
        {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Sets the names for the temporary files containing the programme data.
     * The names are built from the table id, placed under
     * outputDirectory_/cycleLabel/endLatexPath_, with the extensions
     * ".tex" and ".ps".
     */
    protected void setPropFileName(long tableId, String cycleLabel )
    {
        propTexName_ = new File(outputDirectory_ + cycleLabel + 
            File.separator + endLatexPath_ +
                tableId + ".tex" ) ;
        propPsName_ =  new File(outputDirectory_ + cycleLabel + 
            File.separator + endLatexPath_ +
                tableId + ".ps");
    }


    /**
     * Displays the given log file on screen, then deletes it. 
     */
    protected void showLog(String logFilename)
    {
        StringBuffer logbuf = new StringBuffer();
            String   line = null;
            File     file = null;
            try   {
                file = new File(logFilename);
                BufferedReader reader = new BufferedReader(new FileReader(file));
                while ((line = reader.readLine()) != null)
                {
                    logbuf.append(line);
                    logbuf.append("\n");
                }
                reader.close();
            }
            catch (IOException e)  
            {
                stdlog_.error("File \"" + logFilename + "\" not read", e);
                JOptionPane.showMessageDialog(parentFrame_, 
                        "Cannot display log: " + e.getMessage());
                return;
            }
             
            TextDisplayWidget errwidget = 
                new TextDisplayWidget("Display error log",true,
                        false, true);
            errwidget.setCurrentPathAsLast(); 
            errwidget.setTextArea(logbuf.toString());
            errwidget.setSize(new Dimension(600, 400));
            errwidget.setVisible(true);
           
            // delete file
            file.delete();
     }


    /**
     * Refreshes the view after a print action so that the printed 
     * state of the proposals is shown.
     */
    public void endOfAction()
    {

        // re-execute the query so that the table will display the change
        if (printProperty_)
        {
            view_.fireDbbQueryStartedAction();
        }
    }


    /**
     * Remove the temporary  files created by the execCommand method. 
     */
    public void removeTempFiles()
    {
        File file = null;
        for (int i = 0; i < tempFiles_.size(); i++)
        {
            try
            {
                file = (File)tempFiles_.elementAt(i);
                // A delete that fails returns false without an exception, so it is not reported.
                // Only exceptions reach the catch.
                file.delete();
            }
            catch (Exception e)
            {
                stdlog_.error("Cannot delete the temporary file: \"" +
                        file + "\"", e);
                JOptionPane.showMessageDialog(parentFrame_,
                        "Cannot delete the temporary file\"" + file + "\". \n" +
                        " Esrror Message: " + e.getMessage());
            }
        }
    }

    /**
     * Class that implements the IncrementalAction in order to show 
     * the proposals one by one. 
     * The method performStep() provides the main functionality of this class.
     *
     */
    public class IncrementalShowAction implements IncrementalAction 
    {
        private ObjectManager objMgr = ObjectManager.getObjectManager();
        private long[] idLongs_ ;
        private Class objType_;
        private boolean finished_ = false;
        StringBuffer repMiss_ = null ;

        ShowProposalAction showObj_ = null ;

        public IncrementalShowAction(long[] idLongs, ShowProposalAction showObj) 
        {
            idLongs_ = idLongs;
            new StringBuffer();
            showObj_ = showObj ;
        }

        public int getNumStepsRemaining(int stepsDone)
        {
            int stepsRemaining = 0;
            if (!finished_)
            {
                stepsRemaining = idLongs_.length -  stepsDone;
            }
            return stepsRemaining;
        }

        public void startOfAction()
        {
            // Missing-item text is reset at the start of each run.
            repMiss_ = new StringBuffer();
            finished_ = false;
        }

        public void endOfAction()
        {
            showFinalMsg();
        }

        public void performStep (int stepsDone)
        {
            if (!finished_)
            {
                try 
                {
                    // stepsDone counts from zero and is used directly as the index into idLongs_.
                    doAction(idLongs_[stepsDone]) ;
                }
                catch (Exception ex)
                {
                    String msg = "Error Performing operation for id " + idLongs_[stepsDone] ;
                    stdlog_.error(msg, ex);
                    JOptionPane.showMessageDialog(parentFrame_, msg);
                    // After the first failure the remaining ids are skipped, but the automaton may
                    // still call performStep. getNumStepsRemaining then returns 0.
                    finished_ = true;
                }
            }
            // Reaching the last index ends the run whether or not that step succeeded.
            if ((stepsDone + 1) == idLongs_.length)
            {
                finished_ = true;// no more steps will be performed
            }
        }


        /**
         * Loads the programme with the given id, runs the command on it
         * and removes the temporary files.
         */
        public void doAction (long id) throws ObjectNotFoundException, 
                                        ObjectIOException, CommandExecutionException, IOException
        {
        
            ObsProgramme busObj = (ObsProgramme)  PhrsObjectManager.getObjectManager().
                getBusObjNoRecursive(id, ObsProgramme.class);
            showObj_.execCommand(busObj) ;
            // Temp files are removed after each proposal, so tempFiles_ only holds the files of
            // the proposal in progress.
            showObj_.removeTempFiles() ;
        }

        

        /**
         * Called at the end of the action; no message is displayed.
         */
        public void showFinalMsg() 
        {
            StringBuffer finalMsg = new StringBuffer();
         }
    }
}
