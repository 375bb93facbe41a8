/*
 * Lets the user pick a directory and writes the files of the one instrument package selected in
 * the table into it. The selected row supplies the instrument (column 0) and version (column 1),
 * which are passed with the chosen directory's canonical path to InstrumentPackageDBIO.getIP under
 * a wait cursor. The last browsed directory is kept in the static DbWin.dir_, which is shared with
 * other choosers.
 */
package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;

/**
 * ExtractIPAction
 * <br> a way to extract all the files from the zip archive into a directory
 * of the user's choosing.
 */
public class ExtractIPAction extends ActionSuperclass{


	private static Logger stdlog_ = Logger.getLogger(ExtractIPAction.class);
	DbbView view_;

	public ExtractIPAction(DbbView view){
		super(view, "Extract IP");
		view_ = view;
	}



	public void actionPerformedImpl(ActionEvent ae){
		
		// get selected rows from the DbbView
		int[] rows = view_.getSelectedRows();
		
		// Both an empty selection and a multiple selection stop here, before any dialog or
		// database call.
		if (rows.length != 1){
			err("Please select one IP to perform this operation", "Selection Error");
			return;
		}

		String instrument = view_.getValueAt(rows[0], 0).toString();
		String versionS = view_.getValueAt(rows[0], 1).toString();
		// The version column text must parse as a float; text that does not parse throws
		// NumberFormatException, which this method does not catch.
		float version = Float.valueOf(versionS).floatValue();
		stdlog_.debug("instrument="+instrument+", version="+versionS);

		//prompt for an output directory
		SwingFileChooser fc = new SwingFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setCurrentDirectory(DbWin.dir_);
		if (fc.showDialog(view_, "Select Directory")          //<< actually does the GUI stuff
				!= JFileChooser.APPROVE_OPTION) { 
			return;
		}
		//must remember last directory browsed
		DbWin.dir_ = fc.getCurrentDirectory();

		
		File selectedDirectory = fc.getSelectedFile();
		String canonicalName = FileIOUtils.getCanonicalPath(selectedDirectory);
		stdlog_.debug("extract to: "+canonicalName);
		
		if (!selectedDirectory.canWrite()) {
			err("No write permission for this directory\n"+canonicalName, "Can't write");
			return;
		}
		
		
		// Any Exception from the database read or the file writing goes to one error dialog that
		// includes its message.
		try {

			stdlog_.debug("read & unzip: "+instrument+", v"+version);
			view_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			InstrumentPackageDBIO.getIP(instrument, version, canonicalName, false);
			
			
			String message = "Successful Extract for: "+instrument+" v"+version;
			stdlog_.debug(message);
			JOptionPane.showMessageDialog(
					view_.getTopLevelAncestor(), 
					message, "Success", 
					JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			err("Error UnZipping file\n"+e.getMessage(), "UnZip error");
		}
		// Runs after both the success path and the catch, so the wait cursor set above is always
		// cleared.
		view_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Logs the message at debug level only, then shows a modal error dialog over the view's
	 * top-level window.
	 */
	private void err(String message, String title){
		stdlog_.debug(message);
		JOptionPane.showMessageDialog(
				view_.getTopLevelAncestor(), message, title, 
				JOptionPane.ERROR_MESSAGE);
	}	
}
