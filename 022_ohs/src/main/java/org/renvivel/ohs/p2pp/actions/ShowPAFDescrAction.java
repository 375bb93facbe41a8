package org.renvivel.ohs.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.ObjectContainer;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.FileIOUtils;

/**
 * When invoked, this action will instantiate a frame showing the selected
 * block in the OBD (PAF) format in an associated text area
 * </p>
 * Helper functions: </br><em>bo_</em> member variable is used to hold the
 * block currently being displayed
 */
public class ShowPAFDescrAction extends ActionSuperclass {

	private Vector knownDetails_ = new Vector();

	private ObjectContainer folderView_;

	/**
	 * Holds the block most recently displayed; Save writes this block, not the one currently
	 * selected.
	 */
	private CalibrationBlock bo_;

	/**
	 * One widget is shared by all instances and created on first use. It keeps the action that
	 * last displayed a block, so Save reads that action's bo_.
	 */
	private static PafTextDisplayWidget log_ = null;
	
	
	
	
	public ShowPAFDescrAction(ObjectContainer folderView) {
		super((JComponent) folderView, "Display in OBD (PAF) format");
		folderView_ = folderView;
	}

	/**
	 * Displays the selected block in OBD (PAF) format, provided it verifies
	 * without errors.
	 */
	public void actionPerformedImpl(ActionEvent event) {

		ObjectManager objectManager = Persistence.getInstance();

		CalibrationBlock obs_ = null;

		Folder myFolder = folderView_.getFolder();

		Class objType = folderView_.getDisplayedObjectClass();

		// Any displayed type other than CalibrationBlock is treated as ObservationBlock, and the
		// view is switched to that type.
		if (!objType.equals(CalibrationBlock.class)) {
			objType = ObservationBlock.class;
			folderView_.setDisplayedObjectClass(objType);
		}

		System.out.println("obj type = " + objType);		    	
		Long objId_ = folderView_.getSelected(objType);

		if (objId_ == null) {
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
					"There is no selected " + SimpleStorableObject.getDisplayName(objType) + ".",
					"Which object should be displayed in OBD (PAF) format?" }, "Nothing selected",
					JOptionPane.ERROR_MESSAGE);
		} else {
			try {
				obs_ = (CalibrationBlock) objectManager.getBusObj(myFolder.getMedia(), objId_, objType);

				String validation = obs_.verify();
				// A non-empty verify() result means errors, so the block is not displayed until
				// they are resolved.
				if (!validation.equals("")) {
					JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
							validation, " ", "It cannot be displayed in OBD (PAF) format yet" }, "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				bo_ = obs_;
				if (log_ == null) {
					log_ = new PafTextDisplayWidget(this);
				}
				log_.showAction_ = this;

				log_.setTitle("OBD: " + bo_.getName());
				log_.clearTextArea();
				// The window shows toOBDFormat(true), but Save writes toOBDFormat() with no
				// argument, so the saved text can differ from what is shown.
				log_.setTextArea(bo_.toOBDFormat(true));
				log_.setSize(new Dimension(600, 400));

				log_.setVisible(true);
			}

			catch (ObjectNotFoundException e) {
				e.printStackTrace();
				announceNoObject(e );
				return;
			} catch (ObjectIOException e) {
				announceIOError(e);
				return;
			}
			
		}

	}

	public static class PafTextDisplayWidget extends TextDisplayWidget {
		private ShowPAFDescrAction showAction_;

		/**
		 * This action listens to the case where a user selects "save report"
		 * and writes the block in OBD format to the chosen file.
		 */
		public class SaveActionListener implements ActionListener {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new SwingFileChooser();
				int ok = chooser.showSaveDialog(getFileMenu());

				if (ok == JFileChooser.APPROVE_OPTION) {
					try {
						FileIOUtils.stringToFile(showAction_.bo_.toOBDFormat(), chooser.getSelectedFile()
								.getAbsolutePath());
					} catch (Throwable e) {
						// Any failure while writing, including an Error, is reported in a dialog;
						// the window text is kept.
						JOptionPane.showMessageDialog(PafTextDisplayWidget.this, "Failed to write file contents.",
								"Save", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}

		PafTextDisplayWidget(ShowPAFDescrAction showPAFDescrAction) {
			super();
			showAction_ = showPAFDescrAction;
			showAction_ = showPAFDescrAction;

		}

		private JMenu getFileMenu() {
			return fileMenu;
		}

		private JTextArea getTextArea() {
			return textArea_;
		}

		/**
		 * Save does nothing until this listener is attached.
		 */
		public void createSaveActionListener() {
			saveReport_.addActionListener(new PafTextDisplayWidget.SaveActionListener());
		}

	}
}
