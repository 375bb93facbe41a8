package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.CommandExecutionException;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action superclass to retrieve proposal pdf and ps files
 */
public class GetProposalAction extends ActionSuperclass {
    /**
     * File name of the proposal in TeX format
     */
    protected File propTexName_ = null;

    /**
     * File name of the proposal in DVI format
     */
    protected File propDviName_ = null;

    /**
     * File name of the proposal in PS format
     */
    protected File propPsName_ = null;

    /**
     * True iff a dbb query is started at the end of the action
     */
    protected boolean printProperty_ = false;

    /**
     * The reference to the top level frame
     */
    protected JFrame parentFrame_;

    /**
     * Directory where the proposal files are written.
     */
    protected String outputDirectory_ = null;

    /**
     * Files to be removed at the end of the operations
     */
    protected Vector tempFiles_ = null;

    private DbbView view_;

    private static final String rcsid = 
	"$Id: GetProposalAction.java,v 1.2 2004/01/16 16:17:58 jdoe Exp $";

    protected static Category stdlog_ = 
	Category.getInstance(GetProposalAction.class);

    private static String cmd_ = null;

    /**
     * Construct a Proposal View Action
     */
    public GetProposalAction(JFrame f, DbbView view, String label) {
	super(f,label);
	parentFrame_ = f;
	view_ = view;
	tempFiles_ = new Vector();
	OHSConfig config = OHSConfig.getInstance();
	outputDirectory_ = config.getValue("phrs.latex.beginPath") +
	    File.separator;
    }


    /**
     * Perform the action
     */
    public void actionPerformedImpl(ActionEvent e) {

	// Find all rows selected.
	int row[] = view_.getSelectedRows();
	// Only the first selected index is checked against the row count; the other indices are used
	// as they come.
	if(row==null || row.length==0 || row[0]>view_.getRows()) {
	    JOptionPane.showMessageDialog(parentFrame_, 
					  "No rows selected");
	    return;
	}
	Cursor ci = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// A fresh list per run, so files from an earlier run are not deleted again.
	tempFiles_ = new Vector();
	Integer tableId = null;
	long id = -1;
	try {
	    if(confirmDialog()) {
		PhrsObjectManager.getObjectManager();
		long[] idArray = new long[row.length];
		for(int i=0;i<row.length;i++) {
		    idArray[i] = 
			((Integer)view_.getValueAt(row[i], 
					       "DB ID")).longValue();
		}
		// The automaton drives one step per selected id; each step fetches, handles and deletes
		// one proposal's file.
		new IncrementalActionAutomaton(new IncrementalShowAction(idArray, this),
					       (javax.swing.JFrame)view_.getTopLevelAncestor(),
					       "Printing...");

	    }
	} catch (Exception ex) {
	    // Only files collected before the failure are deleted; per-step errors are caught inside
	    // the incremental action and never reach here.
	    removeTempFiles();
	    JOptionPane.showMessageDialog(
      parentFrame_, "Error showing proposal " + id + "\n" + ex.getMessage());
	    stdlog_.error("Error showing proposal " + id, ex);
	} finally {
	    parentFrame_.setCursor(ci);
	    // Runs on both success and failure, so a dbb query may be started even after an error.
	    endOfAction();
	}
    }


    /**
     * By default does not show a confirm dialog.
     */
    public boolean confirmDialog() {
	return true;
    }


    /**
     * Makes sure the proposal output is cached in the database, writes it to a file in the output
     * directory and hands it to performOperation.
     */
    protected void execCommand(ObsProgramme prog)
    throws ObjectNotFoundException, 
    ObjectIOException, 
    CommandExecutionException, 
    IOException 
    {

	String execType;
	int numEntries = 0;


	// In order to optimize the show operation do a fast search
	// to determine if the data is present into the db
	long progIdNum = prog.getTableId();

	// If the proposal is not cached into the db, it is cached
	// by connecting to the configured URL.
	numEntries = DBdataHelper.getInstance().readIntValue(
				Phase1SelectStmt.countProposalOutEntry(
							               progIdNum));

	// A count of zero means nothing is cached yet, so caching is requested first. A count above
	// one skips the request and fails the check below.
	if (numEntries == 0)
	{
	    cacheProposalOutToDb(prog);
	}
	// Now I can assume the proposal is cached.
	// Do the check again.

	numEntries = DBdataHelper.getInstance().readIntValue(
						    Phase1SelectStmt.countProposalOutEntry(
						                     prog.getTableId()));
	// Exactly one entry is required; with zero or several, a message is shown and no file is
	// written.
	if (numEntries != 1) {
	    JOptionPane.showMessageDialog(
				          parentFrame_, 
					  "Error: the proposal" + progIdNum +
					    " pdf/ps is not created correctly. There are "
					     + numEntries + " entries");
	    return;
	}
	else
	{
	    // Now I know that I have one entry. I get it.
	    // Get the format.

	    execType = DBdataHelper.getInstance().readString(
				                   Phase1SelectStmt.getProposalOutFormat(
					                                    progIdNum));

	    // The file is named from the table id and the stored format, e.g. id 1234 with format
	    // "pdf" gives "1234.pdf".
	    File pdfPsFile = new File(outputDirectory_,
				      progIdNum + "." + execType);

	    DBdataHelper.getInstance().getBinaryFile(pdfPsFile, 
						Phase1SelectStmt.getProposalOut(progIdNum));
		
	    // Recorded so that removeTempFiles deletes it after the step.
	    tempFiles_.addElement(pdfPsFile);

	    performOperation(pdfPsFile, execType);

	}
    }

    /**
     * Default behaviour only logs the file; subclasses override this to act on it.
     */
    protected void performOperation(File filePostscript, String typeOfFile) 
    throws IOException
    {
       stdlog_.info("The file is: " + filePostscript);
    }

    private void cacheProposalOutToDb(ObsProgramme prog) 
    throws MalformedURLException, IOException
    {
        String servString = OHSConfig.getInstance().getValue("phrs.url.cacheProposalOut"); 
        URL server = new URL(servString);
        URLConnection conn = server.openConnection();
        conn.setRequestProperty("programmeId", String.valueOf(prog.getTableId()));
        // The request carries the programme id as a header; the response is read to the end so
        // the caching completes before returning.
        conn.connect();
        InputStream in = conn.getInputStream();
        try {
            while (in.read() != -1) {
            }
        } finally {
            in.close();
        }
    }

    /**
     * To be customized in sublcasses.
     */
    public void endOfAction() {
	if(printProperty_) {
	    view_.fireDbbQueryStartedAction();
	}
    }


    /**
     * all temporary files should be deleted after the end of actions
     */
    public void removeTempFiles() {
	File f = null;
	// A failed delete does not stop the loop; later files are still tried.
	for(int idx=0; idx < tempFiles_.size(); idx++) {
	    try {
		f = (File)tempFiles_.elementAt(idx);
		f.delete();
	    } catch (Exception ex) {
		stdlog_.error("Cannot delete the temporary file: \"" +
			      f + 
			      "\"", ex);
		JOptionPane.showMessageDialog(
			parentFrame_, 
			"Cannot delete the temporary file" + 
					      "\"" +
				      f +
				      "\". \n Esrror Message: " +
		ex.getMessage());
	    }
	}
    }

    /**
     * Handles one proposal id per step; after an error, the remaining steps do nothing.
     */
    public class IncrementalShowAction implements IncrementalAction {

	private ObjectManager objMgr = ObjectManager.getObjectManager();
	private long[] idLongs_;
	private Class objType_;
	private boolean finished_ = false;
	StringBuffer repMiss_ = null;
	GetProposalAction showObj_ = null;
	
	public IncrementalShowAction(long[] idLongs, GetProposalAction showObj) {
	    idLongs_ = idLongs;
	    new StringBuffer();
	    showObj_ = showObj;
	}

	public int getNumStepsRemaining(int stepsCompletedSoFar) {
	    int steps = 0;
	    if(!finished_) {
		// Zero once finished, so an error stops the automaton even when ids remain.
		steps = idLongs_.length - stepsCompletedSoFar;
	    }
	    return steps;
	}

	public void startOfAction() {
	    repMiss_ = new StringBuffer();
	    finished_ = false;
	}

	public void endOfAction() {
	    showFinalMsg();
	}

	public void performStep(int step) {
	    if(!finished_) {
		try {
		    // The step index is used directly into the id array, so steps run from 0 to length-1.
		    doAction(idLongs_[step]);
		} catch (Exception ex) {
		    String msg = "Error Performing operation for id " + 
			idLongs_[step];
		    stdlog_.error(msg, ex);
		    JOptionPane.showMessageDialog(parentFrame_, msg);
		    // Stops all later steps after the first failure.
		    finished_ = true;
		}
	    }
	    // Marks completion after the last id, whether or not it succeeded.
	    if(step+1 == idLongs_.length) {
		finished_ = true;
	    }
	}

	public void doAction(long id) 
	throws ObjectNotFoundException, 
	ObjectIOException, 
	CommandExecutionException, 
	IOException 
	{
            ObsProgramme prog =  
		(ObsProgramme)PhrsObjectManager.getObjectManager().
		getBusObjNoRecursive(
			     id, ObsProgramme.class);
	    showObj_.execCommand(prog);
	    // Deleted right after each proposal is handled, so files do not pile up across steps.
	    showObj_.removeTempFiles();
	}

	public void showFinalMsg() {
	    StringBuffer msg = new StringBuffer();
	}
    }
}
