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

import javax.swing.AbstractAction;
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
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.utilities.CommandExecutionException;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.RunCommand;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Shows or prints the selected proposals. The output is produced by processing
 * the latex proposal with the runlatex.sh pipeline.
 *
 */
public class ShowProposalAction extends  ActionSuperclass{

    /**
     * Used to specify that the chosen proposal must be printed, out of the DB.
     */
    public static final String PRINT_NORMAL = "printNormal";

    /**
     * Used to specify that the chosen proposal must be printed, out of the DB,
     * with the first page (front cover) twice.
     */
    public static final String PRINT_TWICE_FIRST_PAGE = "printF2";

    private static final String rcsid = "$Id: ShowProposalAction.java,v 1.25 2003/11/17 17:09:07 jsmith Exp $";
    
     /**
     * Standard static logger, log4j.
     */    
    private static Category stdlog_ = Category.getInstance (ShowProposalAction.class);

    /**
     * Name of the Pipeline(a shell script) that calls latex on the
     * proposal text
     */
    private static final String latexPipeline_ = "runlatex.sh";

     /**
     * The GUI component using this action. Reference needed for the popUp boxes. 
     */
    private JFrame parentFrame_;
 
     /**
     * The widget using this action.
     */
    private DbbView view_;
    
    /**
     * The name of the temporary file where to write the proposal text, replacing
     * the Binary objects.
     */
    protected File propTexName_;

    /**
     * The name of the temporary dvi file.
     */
    protected File propDviName_;


    /**
     * The name of the temporary displayable ps file where to write 
     * the proposal text.
     */
    protected File propPsName_;
 
     /**
     * Says the purpose of the widget: printing the proposal or
     * previewing it in PS format.
     */
    protected boolean printProperty_;
    
    /**
     * The folder where to store the temporary files produced by this action.
     */
    protected String outputDirectory_;

    /**
     * Part of the path for the files in the DB
     */
    String endLatexPath_;
    
    /**
     * The printer chosen for the output
     */
    String printer_;
    
    /**
     * The printers available for the output
     */
    String[] printerList_;
    

    /**
     * The directory where to find the latex pipeline
     */
    protected String cmdDirectory_;

    /**
     * Vector for the temporary files used
     */
    protected Vector tempFiles_;


    /**
     * The options used in the pipeline
     */
    private String latexPipelineOptions_;
    
    private final void initFields(){
        propTexName_ = null;
        propDviName_ = null;
        propPsName_ = null;
        printProperty_ = false;
        outputDirectory_ = null;
        endLatexPath_ = null;
        cmdDirectory_ = null;
        tempFiles_ = null;
        latexPipelineOptions_ = null;
    }
    
    public ShowProposalAction(JFrame parent, DbbView view, String title, String mode) {
        super(parent, title);
        initFields();
        parentFrame_ = parent;
        view_ = view;
        tempFiles_ = new Vector();

        OHSConfig config = OHSConfig.getInstance();

        outputDirectory_ = config.getValue( "phrs.latex.beginPath")+File.separator;
        endLatexPath_ = config.getValue("phrs.latex.endPath")+File.separator; 
        cmdDirectory_ = config.getValue( "phrs.cmd.directory");
        printerList_ = TextUtils.stringToStringArray( config.getValue( "phrs.printConfig.printers"), ",", true); 
        // Fails with ArrayIndexOutOfBoundsException if the printers setting yields no entries; the
        // first printer is the default.
        printer_ = printerList_[0];
        
        // Any mode other than "preview", PRINT_NORMAL or PRINT_TWICE_FIRST_PAGE is rejected here,
        // so the options string is never null after construction.
        if( mode.equals( "preview")){
            latexPipelineOptions_ = "-view";
        }else if( mode.equals(PRINT_NORMAL)){
            // no second printing of the 1st page (the front cover)          
            printProperty_ = true;
            latexPipelineOptions_ = "-print ";
        }else if( mode.equals( PRINT_TWICE_FIRST_PAGE)){
            // print twice the 1st page (the front cover)
            printProperty_ = true;
            latexPipelineOptions_ = "-print -f2";
            
        }else{
            throw new RuntimeException( "Invalid value for arg displayMode");
        }

    }

    /**
     * Shows a modal printer chooser. Returns 0 only when OK was pressed and 1 otherwise; the
     * printer picked in the combo box is stored in printer_ even if the user then cancels.
     */
    protected int selPrintDataDialog(){
        
        int option = 0;
        int userChoiceRet = 1;

        final JButton cancel = new JButton("Cancel");
        final JButton enter = new JButton("OK");

        JPanel contentsPanel = new JPanel();
        final JPanel buttonsPanel = new JPanel();
        
        contentsPanel.setBorder(new EtchedBorder());
        contentsPanel.setLayout(new GridLayout( 2, 2));

        buttonsPanel.add( enter);
        buttonsPanel.add( cancel);

       
        final JComboBox printerSelector = new JComboBox( (Object[]) printerList_);
        printerSelector.setSelectedItem( printer_);
        printerSelector.setEditable(false);
        printerSelector.addActionListener(new AbstractAction() {
            public final void actionPerformed(ActionEvent ae) {
                printer_ = (String)printerSelector.getSelectedItem();  
            }
        });

        contentsPanel.add(new JLabel("Printer"));
        contentsPanel.add(printerSelector);
        
        contentsPanel.add( buttonsPanel);
        contentsPanel.add( new JLabel( " "));
                

        SimpleInputDialog messageBox =
            new SimpleInputDialog(parentFrame_, "Select printer",
                                  "Enter new printer: ", null,
                                  new Component[] { contentsPanel}, cancel, enter);
        // Blocks until the dialog closes, so printer_ is final by the time the return value is
        // read.
        messageBox.show();
        // 0 means the user pressed OK
        if( messageBox.getUserChoice() == 0){
           userChoiceRet = 0;
        }

        return userChoiceRet;

    }

    

    /**
     * The action.
     *
     * @param ae The Action event.
     */
    public void actionPerformedImpl(ActionEvent ae) {
        int okPushed;

    	int rows[] = view_.getSelectedRows();
	    
        // Guards against an empty selection and a first selected row index beyond getRows().
        if( rows == null || rows.length == 0 || rows[0] > view_.getRows() ){
            
            JOptionPane.showMessageDialog(parentFrame_,"No rows selected");
            return;
            
        }

        Cursor oldCursor = parentFrame_.getCursor();
        long mainId = -1;

        try {
            
            parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
	    tempFiles_ = new Vector();
            okPushed = 0;
	        
            // Ask for the printer when printing

	        if( printProperty_ ){
                okPushed = selPrintDataDialog();
                // When printing, this rebuilds the options chosen in the constructor with the
                // chosen printer, keeping "-f2" only for PRINT_TWICE_FIRST_PAGE. The trailing space
                // keeps the printer name apart from " -log" appended later.
                latexPipelineOptions_ = new StringBuffer( latexPipelineOptions_.indexOf( "-f2") >= 0 ? "-print -f2 -d " : "-print -d ").append( printer_).append(' ').toString();
        }	
            
            // okPushed stays 0 in preview mode, so only a cancelled printer dialog skips the work.
            if( okPushed == 0){
                PhrsObjectManager phrsObjMgr = PhrsObjectManager.getObjectManager();	        
                
                long id[] = new long[rows.length];
                for (int i=0;i<rows.length;i++){
                    // Assumes the "DB ID" column holds Integer values; any other type throws
                    // ClassCastException, which is caught below and reported.
                    id[i] = ((Integer)( view_.getValueAt(rows[i], "DB ID"))).longValue();
                }
                
                // this will take care of the actual calls...        
                IncrementalActionAutomaton incrAuto =
                    new IncrementalActionAutomaton( new IncrementalShowAction(id,this), (JFrame) view_.getTopLevelAncestor(), "Printing...");
            } // if okPushed  
	        
        } catch (Exception exc) {
            
            // Deletes the files collected so far in this run; tempFiles_ was reset at the start of
            // the run, so files from earlier runs are not touched.
            removeTempFiles();
            
            // mainId is never assigned in this method, so the message always shows -1.
            JOptionPane.showMessageDialog(parentFrame_, 
					  new StringBuffer( "Error showing proposal ").append( mainId).append('\n').append(exc.getMessage()).toString()); 
            stdlog_.error( new StringBuffer( "Error showing proposal ").append(mainId).toString(),
                       exc);
        }finally{
            parentFrame_.setCursor(oldCursor);
            // Runs even after a cancelled dialog or an error, so when printing the view is always
            // queried again.
            endOfAction();
        }
        
    } // end actionPerformedImpl





    /**
     * Do the actual call to latex, pass the properties (print etc?)
     * @param currObsProg The proposal to be processed.
     */
    protected void execCommand( ObsProgramme currObsProg )
	throws ObjectNotFoundException, ObjectIOException, CommandExecutionException, IOException {
	
	// The table id names the .tex and .ps files, for example 1234 gives "1234.tex" in the cycle
	// folder.
	long mainId = Config.getCfg().uniqueToTableId( currObsProg.getId());
        String currPath = currObsProg.getCycleLabel();
	setPropFileName( mainId, currPath);
	
        // saves programme text and pictures 
	File spooledFile =
	    saveProgrammeTextToFile( mainId, DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selReceivedFigures(mainId)), currPath);         
	
	// setup and run the pipeline
	
        String logRedirect = spooledFile.getParent() + File.separator + "log_" + spooledFile.getName();
        String pipelineCmd = new StringBuffer().append( cmdDirectory_).append(File.separator).append(latexPipeline_).
            append(' ').append( latexPipelineOptions_).append( " -log ").append( logRedirect).append(' ').
            append( spooledFile.getPath()).toString();
        RunCommand execut = new RunCommand( pipelineCmd);
        
        try{
	    execut.executeCmd();
            // The proposal is marked printed and stored only after the pipeline returned without
            // CommandExecutionException.
            if( printProperty_ ){
                PhrsObjectManager phrsObjMgr = PhrsObjectManager.getObjectManager();                
                currObsProg.setPrinted( ProposalType.PRINT_VALUES[ 2]);
                phrsObjMgr.putBusObjNoRecursive( currObsProg );
            }
        }catch( CommandExecutionException cee){
            stdlog_.error( cee.getMessage(), cee);
            JOptionPane.showMessageDialog(parentFrame_, 
                new StringBuffer( "Error with proposal ").append(currObsProg.getProposalID()).append('\n').
	                                      append( cee.getMessage()).toString());
            // The pipeline log is shown only on failure; showLog deletes it afterwards.
            showLog( logRedirect);
        }
        // Reached on both success and pipeline failure, so the spooled .tex file is always queued
        // for deletion; exceptions thrown earlier skip this.
        tempFiles_.addElement( spooledFile);
    }
    
    
    /**
     * Reads the Latex source of the proposal from the DB and spools it to a file.
     * The order on the disk is: propFolder, cycleLabel, filename
     * @param proposalId The id of the proposal to load.
     * @param figs The names of the figures of the proposal.
     * @param folder The folder (cycle label) where to store the figures.
     * @return a file with the proposal contents.
     */
    protected File saveProgrammeTextToFile( long proposalId, String []figs, String folder) 
	throws ObjectNotFoundException, ObjectIOException, CommandExecutionException,IOException {
	
        DBdataHelper dbHelper = DBdataHelper.getInstance();
	
        // The .tex file goes to propTexName_, so setPropFileName must run before this method.
        File tmpFile = dbHelper.getBinaryFile( propTexName_, 
                                               Phase1SelectStmt.selProgrLatexSource( proposalId));
        
        String figDirPath = new File( new StringBuffer().append( outputDirectory_).append( folder).append(File.separator).
                                          append(endLatexPath_).toString()).getCanonicalPath();
        // getCanonicalPath drops the trailing separator, so it is added back; without it "/x/figs"
        // would also accept a sibling folder such as "/x/figs2/a.eps" in the startsWith test
        // below.
        if( !figDirPath.endsWith( File.separator)){
            figDirPath = figDirPath + File.separator;
        }
        
        for (int i =0;i<figs.length;i++){
            
            File figFile = new File( new StringBuffer().append( outputDirectory_).append( folder).append(File.separator).
                                         append(endLatexPath_).append(figs[i]).toString());
            // Rejects any figure name whose canonical path leaves the figure directory, so a name
            // containing ".." or an absolute path cannot make getBinaryFile write outside the
            // cycle folder; the IOException aborts this proposal before any figure is written.
            if( !figFile.getCanonicalPath().startsWith( figDirPath)){
                throw new IOException( new StringBuffer( "Invalid figure name: \"").append( figs[i]).append('"').toString());
            }
            figFile = dbHelper.getBinaryFile( figFile, 
                                              Phase1SelectStmt.selProgrPicture( proposalId, figs[i]));
            tempFiles_.addElement( figFile);
        }
	
        return tmpFile;        
      
    }

    /**
     * propDviName_ is not set here. The path has the form outputDirectory_ + cycle label +
     * separator + endLatexPath_ + id + extension.
     */
    protected void setPropFileName( long tempVal, String currPath){
	propTexName_ = new File(new StringBuffer().append( outputDirectory_).append( currPath).append(File.separator).
				    append(endLatexPath_).append(String.valueOf( tempVal)).append(".tex").toString());
         
	propPsName_ = new File(new StringBuffer().append( outputDirectory_).append( currPath).append(File.separator).
				   append(endLatexPath_).append(String.valueOf( tempVal)).append(".ps").toString());
    }
    
    /**
     * Any read error is reported and the method returns, so the log file is kept; it is deleted
     * only after it has been displayed.
     */
    protected void showLog( String logName){
	// open the latex output for the pipeline and give it in a popup
	
	BufferedReader fileInput;
	StringBuffer replyText_ = new StringBuffer();
	String lineText_;
	
	try{
	    // If readLine throws, close is skipped and the reader stays open.
	    fileInput = new BufferedReader(new FileReader(logName));
	    while( (lineText_= fileInput.readLine()) != null){
		replyText_.append( lineText_).append("\n");
	    }
	    fileInput.close();
	}catch( IOException ioe){
            stdlog_.error( new StringBuffer( "File \"").append(logName).append("\" not read").toString(), ioe);
	    JOptionPane.showMessageDialog(parentFrame_, 
					  new StringBuffer( "Cannot display log: ").append( ioe.getMessage()).toString());
	    return;
	}
	
	TextDisplayWidget pfaTextMsg_ = new TextDisplayWidget( "Display error log", true, false, true);
	pfaTextMsg_.setCurrentPathAsLast();
	pfaTextMsg_.setTextArea( replyText_.toString());
	pfaTextMsg_.setSize(new Dimension(600,400));
        pfaTextMsg_.setVisible(true);	
        File toDelete = new File( logName);
        toDelete.delete();
    }
    
    /**
     * Printing changes the printed flag in the database, so the view is queried again to show it.
     */
    public void endOfAction(){
        if( printProperty_){
            // the db has to be queried again
            view_.fireDbbQueryStartedAction();
        }
    }
    
    /**
     * Elements are not removed from tempFiles_, so a second call tries the same files again.
     * File.delete reports failure by returning false, which is ignored, so the catch only handles
     * exceptions such as SecurityException.
     */
    public void removeTempFiles(){
        File temp = null;
        for( int i = 0; i< tempFiles_.size(); i++){
            try{
                temp = (File) tempFiles_.elementAt(i);
                temp.delete();
            }catch( Exception ioe){
                stdlog_.error( new StringBuffer( "Cannot delete the temporary file: \"").append( temp).append('"').toString(),
                           ioe);
                JOptionPane.showMessageDialog(parentFrame_, 
                    new StringBuffer( "Cannot delete the temporary file\"").append(temp).
                                              append("\". \n Esrror Message: ").append(ioe.getMessage()).toString());
            }
        }
    }
    
    // implements the incremental actions on the Records selected
    public class IncrementalShowAction implements IncrementalAction{

        private ObjectManager objMgr;
        private long[] idLongs_;
        private Class objType_;
        private  boolean finished_;
        
        StringBuffer repMiss_;
        ShowProposalAction showObj_;
        
        private final void initFields(){
            objMgr = ObjectManager.getObjectManager();
        finished_ = false;
        repMiss_ = null;
        showObj_ = null;
        }
        
        public IncrementalShowAction(long[] idLongs, ShowProposalAction showObj){
            
            initFields();
            idLongs_ = idLongs;
            new StringBuffer();
            showObj_ = showObj;
            
        }


        /**
         * Gets the number of steps remaining to do the Action. This method is the one
         * to be called from the client program after the startOfaction method is called.
         * @param numStepsDone The number of steps already done.
         * @return an integer value with the remaining steps. If value is zero, it means that the action processin is finished.
         */    
        public int getNumStepsRemaining( int numStepsDone){
            
            int value = 0;
            
            if( !finished_){
                // Counts down to zero as steps are done; after an error finished_ is set and 0 is
                // returned, which stops the remaining ids.
                value = idLongs_.length - numStepsDone;
            }
            return value;
        }

        
        /**
         * Resets finished_, so the same instance can be run again from the start.
         */
        public void startOfAction(){
            repMiss_ = new StringBuffer();
            finished_ = false;
        }
        
        public void endOfAction(){
            showFinalMsg();
        }

        /**
         * i indexes idLongs_. The first failing id stops all later ids, but finished_ is also set
         * once the last index is reached.
         */
        public void performStep( int i){
            if( !finished_ ){
                try{
                    doAction( idLongs_[i]);
                }catch( Exception er){
                    String errorMsg = new StringBuffer( "Error Performing operation for id ").append( idLongs_[i]).toString();
                    stdlog_.error( errorMsg, er);
		    JOptionPane.showMessageDialog( parentFrame_, errorMsg);
                    finished_ = true;                    
                }               
            }

            if( (i+1) == idLongs_.length){
                finished_ = true;
            }
        }            
        
        public void doAction( long oId)
	    throws ObjectNotFoundException, ObjectIOException, CommandExecutionException, IOException{
            
	    PhrsObjectManager phrsObjMgr = PhrsObjectManager.getObjectManager();	        
	    ObsProgramme currObsProg = (ObsProgramme) phrsObjMgr.getBusObjNoRecursive(oId, ObsProgramme.class);
	    showObj_.execCommand( currObsProg);
	    // Runs only when execCommand returns normally; if it throws, the files queued for this
	    // proposal stay on disk.
	    showObj_.removeTempFiles();
            
        } //  end doAction
        
        public void showFinalMsg(){
            StringBuffer finalMsg = new StringBuffer();
            
        }
    }

}///:~
