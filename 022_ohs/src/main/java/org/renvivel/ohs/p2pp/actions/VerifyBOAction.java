/*
 * Verifies exactly one selected business object of the class the view is showing. It loads the
 * object from the folder's media through Persistence and shows the text returned by verify() in a
 * dialog. An empty string counts as a pass.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.ObjectContainer;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * When invoked, this action will verify the selected business object. </p>
 */
public class VerifyBOAction extends ActionSuperclass {

	private ObjectContainer folderView_;

	public VerifyBOAction(ObjectContainer folderView) {
		super((JComponent) folderView, "Verify");
		folderView_ = folderView;
	}

	/**
	 * Verifies the single selected business object and reports the errors
	 * found, if any.
	 */
	public void actionPerformedImpl(ActionEvent event) {

		ObjectManager objectManager = Persistence.getInstance();

		BusinessObject obs_ = null;

		Folder myFolder = folderView_.getFolder();

		Class objType = folderView_.getDisplayedObjectClass();

		// Collects every selected id of the displayed class, so that the checks below can reject
		// both an empty selection and a multiple one.
		Long[] objIds_ = folderView_.getAllSelected(objType);

		if (objIds_ == null || objIds_.length == 0) {
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
					"There is no selected " + SimpleStorableObject.getDisplayName(objType) + ".",
					"Which object should be verified?" }, "Nothing selected", JOptionPane.ERROR_MESSAGE);
		} else if (objIds_.length > 1) {
			// When more than one object is selected, the action refuses and verifies none of them.
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] { "Cannot verify multiple ObsBlocks/CalBlocks\nSelect a single ObsBlock/CalBlock for verification" }, "Verification failed", JOptionPane.ERROR_MESSAGE);
			
		} else 
			try {
				// The object is read from the media the folder uses, with the only selected id.
				obs_ = (BusinessObject) objectManager.getBusObj(myFolder.getMedia(), objIds_[0], objType);

				String errorStr = obs_.verify();
				// An empty result is a pass, so "" gives the information dialog; any other text is
				// listed under an error heading.
				if (errorStr.length() == 0) {
					JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] { "No errors were detected." }, "Verification", JOptionPane.INFORMATION_MESSAGE);
				}else{
					JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] { "The following errors were detected:" ," ",errorStr }, "Verification", JOptionPane.ERROR_MESSAGE);
				}

			}

			catch (ObjectNotFoundException e) {
				e.printStackTrace();
				// Loading failures are reported through the superclass helpers, and no
				// verification dialog follows.
				announceNoObject(e);
				return;
			} catch (ObjectIOException e) {
				announceIOError(e);
				return;
			}

		}
	

}
