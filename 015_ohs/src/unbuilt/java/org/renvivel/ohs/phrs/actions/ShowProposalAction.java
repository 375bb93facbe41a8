/*
 * For each selected table row, loads the programme by its "DB ID" and writes its LaTeX source and
 * figures from the database into files under a cycle-specific directory. It then runs runlatex.sh
 * with the options chosen by displayMode in the constructor. In print mode, a successful run sets
 * the programme's printed value and stores it, and endOfAction then starts a requery of the table.
 * Files written for a programme are collected in tempFiles_ and removed by removeTempFiles after
 * each programme or after an error. The script's log is displayed and then deleted only when the
 * command fails.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.AbstractObjectManager;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.utilities.CommandExecutionException;
import org.renvivel.ohs.utilities.DBdataHelper;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.RunCommand;

/**
 * The ShowProposalAction class represent an action to preview or print a programme
 * through the LaTeX pipeline script.
 *   
 */
public class ShowProposalAction extends ActionSuperclass {
	private JFrame parentFrame_;
	private DbbView view_;
	protected File propTexName_;
	protected File propDviName_;
	protected File propPsName_;
	protected boolean printProperty_ = false;
	/**
	 * Ends with a separator; file paths are built as outputDirectory_ + phase + separator +
	 * endLatexPath_ + name.
	 */
	protected String outputDirectory_;
	String endLatexPath_;
	/**
	 * Holds no trailing separator; one is added when the command string is built.
	 */
	protected String cmdDirectory_;
	protected Vector tempFiles_;

	private static Category stdlog_ = 
		  Category.getInstance(ShowProposalAction.class);
	private String latexPipelineOptions_;
	private static final String latexPipeline_ = "runlatex.sh";

	// Constructors
		/**
		 * Object constructor: create action which displays the proposal either for preview
		 * or for printing.
		 * 
		 * @param parentFrame Frame which displays the action .
		 * @param view  Table in which are perfromed the action.
		 * @param action Name of the action toolTip.
		 * @param displayMode How to display the proposal. Possible choices are 'preview' or 'print'.
		 */
	public ShowProposalAction(JFrame parentFrame, DbbView view,
							  String action, String displayMode) {
		super(parentFrame, action);
		parentFrame_ = parentFrame;
		view_ = view;
		
		// Replaced again at the start of every action, so files from earlier runs are not carried
		// over.
		tempFiles_ = new Vector();

		// Now set the LaTeX related pathnames
		OHSConfig cf = OHSConfig.getInstance();
		outputDirectory_ = cf.getValue("phrs.latex.beginPath") + 
      						File.separator;
    	endLatexPath_ = cf.getValue("phrs.latex.endPath") + 
     				   File.separator;
    	cmdDirectory_ = cf.getValue("phrs.cmd.directory");
    	// Options of the runlatex.sh command
		if (displayMode.equals("preview")) {
			// Show to screen
			latexPipelineOptions_ = "-view";
		}
		else if (displayMode.equals("print")) {
			printProperty_ = true;
			latexPipelineOptions_ = "-print -f2";
		} else {
			// An unknown mode stops construction, so the action always has pipeline options. The
			// comparison is case-sensitive, and a null displayMode throws a NullPointerException
			// at the first equals call.
			throw new RuntimeException("Invalid value for arg displayMode");
		}
	} // end of constructor 
	
	// Commands
	public void actionPerformedImpl(ActionEvent evt) {
		
		int selectedRows[] = view_.getSelectedRows();
		
		// Same selection check as in other table actions: a null or empty selection, or a first
		// index above getRows, ends the action.
		if (selectedRows == null || selectedRows.length == 0 ||
		    selectedRows[0] > view_.getRows() ) {
			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
			return;
		}

		Cursor cursor = parentFrame_.getCursor();
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.tempFiles_ = new Vector();
		
			
		PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager();
		long id = -1;
		Object value = null;
		try {
			// Rows are handled in turn; an exception from one programme ends the loop, so later
			// rows are skipped while earlier ones have already been processed.
			for (int ii=0; ii< selectedRows.length; ii++) {
				id = ((Integer) view_.getValueAt(selectedRows[ii], "DB ID")).longValue();
				stdlog_.debug(" id " + id);
				ObsProgramme programme = (ObsProgramme) 
						objectManager.getBusObjNoRecursive(id, ObsProgramme.class);
				execCommand(programme);
				removeTempFiles();
			}
		} catch (Exception e) {
			this.removeTempFiles();
			JOptionPane.showMessageDialog(parentFrame_,
				"Error while showing proposal with id " + 
				id + "message: " + e.getMessage());
			stdlog_.error("Error while showing proposal with id " + 
				id, e);
		} finally {
			parentFrame_.setCursor(cursor);
			// Runs even after an error, so in print mode the table is requeried whether or not
			// anything was printed.
			endOfAction();
		}
		return;
	}

	// Service  methods
		protected void execCommand(ObsProgramme propertyWithoutSources)
				 throws ObjectNotFoundException, ObjectIOException, CommandExecutionException,
				 IOException {
			
			// The table id names the files and keys the LaTeX and figure queries.
			long id = Config.getCfg().uniqueToTableId(propertyWithoutSources.getId());
				
			String phase = propertyWithoutSources.getCycleLabel();
			// Must come before saveProgrammeTextToFile, which writes into propTexName_.
			setPropFileName(id, phase);
			// save proposal from DB to local files.

			// get Properties stream
			File propStream = saveProgrammeTextToFile(
				id,
				(String[]) DBdataHelper.readStringArray(Phase1SelectStmt.selAllFigures(id)),
				phase);
					
			// The log lies beside the source with a "log_" prefix; for /a/P1/b/42.tex it is
			// /a/P1/b/log_42.tex.
			String logName = propStream.getParent() 
							+ File.separator + "log_"
							+ propStream.getName();
			// With preview mode, the command reads "<cmdDirectory>/runlatex.sh -view -log <log
			// file> <tex file>".
			String command = cmdDirectory_ + File.separator + latexPipeline_
				+ " " + latexPipelineOptions_
				+ " -log " + logName
				+ " "
				+ propStream.getPath(); 
			RunCommand cmd = new RunCommand(command);  
            
			try {
				// A CommandExecutionException is handled here, so the loop goes on to the next
				// programme and the .tex file is still recorded for deletion; other exceptions
				// propagate to actionPerformedImpl.
				cmd.executeCmd();
				if (printProperty_) {
					// If successfully executed, mark the programme as printed
					AbstractObjectManager objectManager = PhrsObjectManager.getObjectManager();
					// Uses the element at index 2 of ProposalType.PRINT_VALUES and writes the
					// object back without recursion.
					propertyWithoutSources.setPrinted(ProposalType.PRINT_VALUES[2]);
					objectManager.putBusObjNoRecursive(propertyWithoutSources);
				}
			} catch (CommandExecutionException cee) {
				stdlog_.error(cee.getMessage(), cee);
				JOptionPane.showMessageDialog(parentFrame_, 
					"Error with proposal " + propertyWithoutSources.getProposalID() + "\n" +
					cee.getMessage());
			
				showLog(logName);
			}
			tempFiles_.addElement(propStream);
	}

 	protected File saveProgrammeTextToFile(long idProp, String[] figuresArray, String phase)
			throws ObjectNotFoundException, ObjectIOException, CommandExecutionException,
				   IOException {
		// Writes the programme's LaTeX source from the database into propTexName_ and returns that
		// file.
		File latexFile = DBdataHelper.getBinaryStream(propTexName_, Phase1SelectStmt.selProgrLatexSource(idProp));
		
		for (int ii = 0; ii < figuresArray.length; ii ++) {
			// Each figure is written into the same directory as the .tex file under its stored
			// name, then queued for deletion.
			File pictureFile = new File(outputDirectory_ + phase + File.separator + endLatexPath_ +  figuresArray[ii]);
			File pictureFSName = DBdataHelper.getBinaryStream(
				pictureFile, Phase1SelectStmt.selProgrPicture(idProp, figuresArray[ii]));
			tempFiles_.addElement(pictureFSName);
		} 
		return latexFile;
	}

	protected void setPropFileName(long propId, String phase) {
		// With beginPath "/a", endPath "b", phase "P1" and id 42 on a Unix system, this gives
		// /a/P1/b/42.tex.
		propTexName_ = new File(outputDirectory_ + phase + File.separator 
				+ endLatexPath_ +  String.valueOf(propId) + ".tex");       
		propPsName_  = new File(outputDirectory_ + phase + File.separator 
				+ endLatexPath_ +  String.valueOf(propId) + ".ps");       
	}

	
	/**
	 * Reads the whole log into a 600x400 text window and deletes the file after showing it. On a
	 * read error it shows a message and returns, leaving the file in place.
	 */
	protected void showLog(String localName) {
		StringBuffer sb = new StringBuffer();

		try {
			String line;

			BufferedReader d =
				new BufferedReader(new FileReader(localName));
				while ((line = d.readLine()) != null){
					sb.append(line);
					sb.append("\n");
				}
			d.close();
		} catch (IOException ioe) {
			stdlog_.error("File \"" + localName + 
						  "\" not read", ioe);
			JOptionPane.showMessageDialog(parentFrame_,
					"Cannot display log: " + ioe.getMessage());
			return;
		}
		TextDisplayWidget display =
			new TextDisplayWidget("Display error log");
		display.setTextArea(sb.toString());
		display.setSize(new Dimension(600, 400));  
		display.setVisible(true);
		new File(localName).delete();
	}

	/**
	 * Only print mode changes the programme objects, so only print mode triggers the requery.
	 */
	public  void endOfAction() {
		if (printProperty_) {
			// re-query database, since the table has been mutated
			view_.fireDbbQueryStartedAction();
		}    
	}

	/**
	 * A failure on one file is logged and shown, and the loop goes on with the remaining files.
	 */
	public  void removeTempFiles() {
		File file = null;
		for (int ii =0; ii < tempFiles_.size(); ii ++) {
			try {
				file = (File) tempFiles_.elementAt(ii);
				file.delete();
			} catch (Exception ce) {
				stdlog_.error(
					"Cannot delete the temporary file: \"" + file + "\"", ce);
				JOptionPane.showMessageDialog(parentFrame_,
				"Cannot delete the temporary file\"" + file + "\". " +
				"\n Esrror Message: " + ce.getMessage());
			}
		}
	}

}
