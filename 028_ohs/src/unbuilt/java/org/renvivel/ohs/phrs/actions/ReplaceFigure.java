/*
 * Replaces a stored figure of a proposal with a file chosen by the user. The action takes the
 * first selected view row, loads its programme and lists the received figure names in a
 * SingleListBox. The programme table id is handed to OkAction through its progId_ field. On OK,
 * the chosen figure is confirmed against a file picked in a chooser limited to image and document
 * extensions. The file is then written as a zipped binary stream into that figure, and the
 * proposal's output is deleted through deleteProposalOutput. The chooser's last directory is kept
 * in ViewPro for the next use.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SingleListBox;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * Action for replacing a figure if missing
 */
public class ReplaceFigure extends ActionSuperclass {
    private JFrame parentFrame_;
    private DbbView view_;
    private String proposalCode_ = null;
    private static final String rcsid= "$Id: ReplaceFigure.java,v 1.14 2005/02/11 10:31:49 jdoe Exp $";
    private static Logger stdlog_ = Logger.getLogger(ReplaceFigure.class);
    
    /***************************************************************************
     * Constructor.
     **************************************************************************/
    public ReplaceFigure(JFrame parentFrame, DbbView view, String actionName) {
        super(parentFrame, actionName);
        parentFrame_ = parentFrame;
        view_ = view;
    }

    /** 
     * Performs the actions when pressing a button
     **/
    public void actionPerformedImpl(ActionEvent e) {
        int[] selRows = view_.getSelectedRows();

        // The request is rejected when nothing is selected or the first selected index is greater
        // than getRows().
        if (selRows == null || selRows.length == 0 || selRows[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return;
        }

        long progId = -1;
        Cursor oldCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Any exception from loading the programme or its figures is shown and logged. The cursor
        // is restored whether or not an exception occurs.
        try {
            showProposalsAndFigures(selRows);
        } catch (Exception ex) {
            String stdMsg = "Error while showing proposal missing figure: id " + progId;
            JOptionPane.showMessageDialog(parentFrame_, stdMsg + "\n message: " + ex.getMessage());
            stdlog_.error(stdMsg, ex);
        } finally {
            parentFrame_.setCursor(oldCursor);
        }
    }
    
    /*******************************************************************************************
    * Shows the figures of the selected proposal and allows to replace one of them.
    *******************************************************************************************/
    protected void showProposalsAndFigures(int [] selRows)
    	throws ObjectIOException, ObjectNotFoundException 
    {

        long progId = -1;
        ObsProgramme prog = null; 
    	DefaultListModel listModel = new  DefaultListModel();
        // Only the first selected row is used, so a multi-row selection still acts on one
        // programme.
        long progTableId = ((Integer) view_.getValueAt(selRows[0], "DB ID")).longValue();
        prog = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(Config.getCfg().
        tableToUniqueId(progTableId, ObsProgramme.class), ObsProgramme.class);
    	proposalCode_ = prog.getProposalCode();
        String[] figList = getAllFigMsg(prog);
        stdlog_.debug("figures for proposal " + prog.getProposalCode() +
        " are " + figList);
        for (int i = 0; i < figList.length; i++) {
			listModel.addElement(figList[i]);
		}
		
        // Show SingleListBox containing figure names
        SingleListBox listBox = new SingleListBox(parentFrame_, listModel);
        String mainTitle = "Figure(s)";
        listBox.setMainTitle(mainTitle);
        OkAction okAction = new OkAction(listBox);
        // The table id is set here so that OK acts on this programme, even if the view selection
        // changes while the list box is open.
        okAction.progId_ = progTableId;
    	CancelAction cancelAction = new CancelAction(listBox);
    	listBox.setOkAction(okAction);
    	listBox.setCancelAction(cancelAction);
    	listBox.setTitle("Replace");
        listBox.setOkLabel("Replace");
        listBox.show();
    }

    /**
     * Action for selecting a figure and replacing it
     */
	public class OkAction implements ActionListener {
		
		SingleListBox listBox_;
		/**
		 * A value of -1 means showProposalsAndFigures has not yet set the id.
		 */
		long progId_ = -1;

		public OkAction(SingleListBox listBox) {
			listBox_ = listBox;
		}

		public void actionPerformed(ActionEvent e) {
			// The programme updated is the one whose figures were listed, whatever row is
			// selected when OK is pressed.
			int[] selRows = view_.getSelectedRows();
	        // A selected row is still required even though it does not choose the programme.
	        if (selRows == null || selRows.length == 0 || selRows[0] > view_.getRows()) {
	            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
	            return;
	        }

	        long progId = -1;
	        progId = progId_;
	        Cursor oldCursor = parentFrame_.getCursor();
	        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// A null value means no figure is highlighted. The cursor is restored before returning
			// because this path skips the final restore.
			String selectedFigName = listBox_.getSelMainValue();
			if (selectedFigName == null) {
				JOptionPane.showMessageDialog(parentFrame_, "Please select a figure");
				parentFrame_.setCursor(oldCursor);
				return;
			}

			String selectedDir = null;
			JFileChooser fc = null;
			
			// Reuses the directory remembered from the previous replace. When it is null, the
			// chooser opens in its default directory.
			selectedDir = ViewPro.getCurrentDirectory();
			if (selectedDir == null)
				fc = new JFileChooser();
			else
				fc = new JFileChooser(selectedDir);
			// Show the file chooser dialog
			fc.setFileFilter(new FileFilterForFigures());
			// A save dialog is used only to pick the file that will be read and uploaded.
			int result = fc.showSaveDialog(parentFrame_);
			
			// When the chooser is not approved, nothing is written, but the directory is still
			// stored below.
			if (result == JFileChooser.APPROVE_OPTION) {
				// The path is rebuilt from the chooser directory and the file name. For example,
				// directory /data and file fig1.png give "/data/fig1.png".
				String fileName = fc.getCurrentDirectory() + File.separator + fc.getSelectedFile().getName();
				// Ask confirmation 
				int ok = JOptionPane.showConfirmDialog(null, "Are you sure you want to replace the " 
						+ "database picture " + selectedFigName + " with " 
						+ fc.getSelectedFile().getName() + " ?", "Confirm ?",
				    	JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				// Only an explicit yes lets the replace go ahead; no or closing the dialog cancels.
				if(ok != JOptionPane.YES_OPTION) {
					parentFrame_.setCursor(oldCursor);
					return;
				}
				// The picture is written first and the proposal output is deleted second. If the
				// upload throws, the delete is skipped. The (int) casts truncate progId to 32
				// bits.
				try {
					DBdataHelper.getInstance().updateBinaryZippedStream(new File(fileName), 
							Phase1SelectStmt.updatePicture((int)progId,  selectedFigName));
					DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.
	                    	deleteProposalOutput((int)progId));
				} catch (ObjectIOException e1) {
					String stdMsg = "Error while retrieving picture " +
							"from the database";
					JOptionPane.showMessageDialog(parentFrame_, stdMsg);
					stdlog_.error(stdMsg, e1);
	        	} finally {
	        		// The list box is hidden after the approved and confirmed attempt, whether it
	        		// succeeded or failed.
	        		listBox_.setVisible(false);
	            }
	        }
			// Store the current directory for the next use
			try {
				// A directory selection is stored by its canonical path. A file selection is
				// stored by its parent directory.
				File src = fc.getSelectedFile();
				if (src != null) {
					if (src.isDirectory())
						ViewPro.setCurrentDirectory(src.getCanonicalPath());
					else
						ViewPro.setCurrentDirectory(src.getParent());	
				}
			} catch (IOException ioError) {
				// A failure to resolve the canonical path is only logged, and the cursor is still
				// restored below.
				stdlog_.error("", ioError);
			}
			parentFrame_.setCursor(oldCursor);
		}
	}
		
	/**
	 * Action for cancel button
	 */
	public class CancelAction implements ActionListener {
		
		SingleListBox listBox_;

		public CancelAction(SingleListBox listBox) {
			listBox_ = listBox;
		}

		public void actionPerformed(ActionEvent e) {
	        // Only hides the list box; nothing is written.
	        listBox_.setVisible(false);
		}
	}

	/***************************************************************************
     * Internal class to filter input files
     **************************************************************************/
    class FileFilterForFigures extends FileFilter {
        /***********************************************************************
         * Accept all directories and JPEGs, TIFFs, PNGs, PDFs and PSs.
         **********************************************************************/
        public boolean accept(File f) {
            // Directories are accepted so that the user can navigate through them in the chooser.
            if (f.isDirectory()) {
                return true;
            }

            // A name without a dot is rejected. For example, "README" gives null, and
            // "scan.tar.gz" gives "gz", which is also rejected.
            String extension = getExtension(f);
            if (extension == null)
                return false;
            // Return TRUE if the extension is acceptable
            if ( (extension.equals("jpg")) || (extension.equals("jpeg")) ||
                    (extension.equals("tif")) || (extension.equals("tiff")) ||
                    (extension.equals("png")) || (extension.equals("pdf")) ||
                    (extension.equals("ps"))
                    )
                return true;
            else
                return false;
        }

        public String getDescription() {
            return "Figure files";
        }


        /***********************************************************************
         * Get the extension of a file.
         **********************************************************************/
        public String getExtension(File f) {
            return getExtension(f.getName());
        }

        /**
         * Get the lower-case extension of a file name, or null if it has none.
         */
        public String getExtension(String s) {
            // The last dot decides the extension and the result is lower-cased. "Fig.PNG" gives
            // "png", and "fig." gives an empty string, which accept rejects.
            int i = s.lastIndexOf('.');
            if (i < 0)
                return null;
            return s.substring(i + 1).toLowerCase();
        }
    }

    
    /*******************************************************************************************
    * Gets the figure file names received for a given proposal.
    *******************************************************************************************/
    protected String [] getAllFigMsg(ObsProgramme prog)
    throws ObjectNotFoundException, ObjectIOException {

        String stringRet = "";
        String [] figNames = null;
        
        StringBuffer figsBuf = null;
        // prog.getId() is the unique id, so it is converted back to a table id for the query.
        long progTableId = Config.getCfg().uniqueToTableId(prog.getId());


    	figNames = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.
               	selReceivedFigures(progTableId));					
        // The returned value is the array read from the database, whether it is empty or not. The
        // newline-joined text is built only into the local stringRet.
        if (figNames.length != 0) {
        	figsBuf = new StringBuffer();
            for (int i = 0; i < figNames.length; i++) {
                figsBuf.append(figNames[i] + "\n");
            }
            stringRet = figsBuf.toString();
        	return figNames;
        }
       	else
        	stringRet = "";
       	
    	return figNames;
    }
}
