package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/*****************************************************************************
 * Reloads the selected (or all) business objects of a folder view from their
 * media.
 ****************************************************************************/
public class ReloadOBAction extends ActionSuperclass {

	/**
	 * Shared by all instances of this action.
	 */
	private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Reload OB");

	protected ObjectContainer folderView_;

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
	public ReloadOBAction(ObjectContainer folderView,
			boolean folder, String name) {
		super((JComponent) folderView, name);
		folderView_ = folderView;
		folder_ = folder;
	}


	public void actionPerformedImpl(ActionEvent evt) {

		Long[] idLongs = null;
		// determine which IDs we are performing the operation on
		if (!folder_) {
			idLongs = folderView_.getAllSelected();
		} else {
			idLongs = folderView_.getAll();
		}

		idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);
		// Both null and empty are treated as nothing selected.
		if (idLongs == null || idLongs.length <= 0) {
			JOptionPane.showMessageDialog(
							folderView_.getTopLevelAncestor(), new Object[] {
									"There are no selected business objects",
									" ",
									"You must first select business objects to report on." },
							"Nothing selected", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Reload each selected object
		new IncrementalActionAutomaton(new IncrementalReport(
				idLongs), (JFrame) folderView_.getTopLevelAncestor(),
				"Reload...");			
	}
	

	
	/*****************************************************************************
	* Reloads the objects of the selection one step at a time.
	*****************************************************************************/
	public class IncrementalReport implements IncrementalAction {
		/** Array of ids to reload */
		private Long[] idLongs_;

		/** Class type of the object being reloaded */
		private Class objType_;

		/** The media the object is stored on */
		private Media device_;

	
		/*****************************************************************************
		* Constructor for the thread which loads the objects
		* @param idLongs input array of ids
		*****************************************************************************/
		
		public IncrementalReport(Long[] idLongs) {
			idLongs_ = idLongs;
		}


		/**
		 * The remaining step count is derived from the ids still to be processed from counter on.
		 */
		public int getNumStepsRemaining(int counter) {
			return ObjUtils.howManyNotNull(idLongs_, counter);
		}

		public void startOfAction() {
		}

		/**
		 * Always reports completion; failures have already been announced step by step.
		 */
		public void endOfAction() {

			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					new Object[] { "Reload complete.", "", "" },
					"Reload", JOptionPane.INFORMATION_MESSAGE);

		}

		/**
		 * Null entries are skipped without a message.
		 */
		public void performStep(int counter) {
			if (idLongs_[counter] != null) {
				doReloadOBs(idLongs_[counter]);
			}
		}

		/** Does the actual reloading of the object */
		public void doReloadOBs(long id) {

			try {

				// Media and class are looked up per id, so each object is reloaded from its own
				// store rather than one shared media.
				device_ = Config.getCfg().getMediaFromId(id);
				objType_ = Config.getCfg().getClassFromId(id);

				ObjectManager objMgr = ObjectManager.getObjectManager();

				// The refresh is followed by a fetch that loads the object again; the fetched
				// object is not used.
				objMgr.refreshBusObjRecursive(device_, id,
						objType_);
				// Throw away result.
				BusinessObject obj = (BusinessObject) objMgr.getBusObj(
						device_, id, objType_);
			} catch (ObjectNotFoundException e) {
				ErrorMessages.announceNoObject((JFrame) folderView_
						.getTopLevelAncestor(), e);
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError((JFrame) folderView_
						.getTopLevelAncestor(), e);
			} catch (RuntimeException e) {
				// Runtime exceptions are rethrown. Other checked exceptions below are only logged,
				// so the remaining ids are still reloaded.
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
