package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.persistence.ObjectContainer;

/*****************************************************************************
 * Action on the selected (or all) business objects of a folder view; it
 * checks that there is something to act on.
 ****************************************************************************/
public class ReadmeHistoryAction extends ActionSuperclass {

	private static final int ID_PADDING = 8;

	private static final int OB_NAME_PADDING = 26;

	/**
	 * Shared by all instances of this action.
	 */
	private static TextDisplayWidget fileMenu_ = new TextDisplayWidget(
			"OB Report");

	protected ObjectContainer folderView_;

	/**
	 * True acts on all objects of the folder, false only on the selected ones.
	 */
	protected boolean folder_;

	/*****************************************************************************
	 * Constructor.
	 * 
	 * @param folderView
	 *            the ObjectContainer window
	 * @param name
	 *            The titled text to display in the calling GUI element.
	 * @param folder
	 *            Whether this operation should take place on all objects of
	 *            the folder rather than only on the selected ones.
	 ****************************************************************************/
	public ReadmeHistoryAction(ObjectContainer folderView,
			boolean folder, String name) {
		super((JComponent) folderView, name);
		folderView_ = folderView;
		folder_ = folder;
	}

	/*****************************************************************************
	 * Collects the ids to act on and complains if there are none.
	 * 
	 * @param evt
	 *            the event associated with this action.
	 ****************************************************************************/
	public void actionPerformedImpl(ActionEvent evt) {

		Long[] idLongs = null;
		// determine which IDs we are performing the operation on
		if (!folder_) {
			idLongs = folderView_.getAllSelected();
		} else {
			idLongs = folderView_.getAll();
		}

		// Duplicates are removed before the count check, so an empty array means there are no ids
		// at all.
		idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

		// Shows the error only when nothing is selected; otherwise the method returns without a
		// dialog.
		if (idLongs.length <= 0) {
			JOptionPane.showMessageDialog(
							folderView_.getTopLevelAncestor(), new Object[] {
									"There are no selected business objects",
									" ",
									"You must first select business objects to report on." },
							"Nothing selected", JOptionPane.ERROR_MESSAGE);
			return;
		}		
	}


}
