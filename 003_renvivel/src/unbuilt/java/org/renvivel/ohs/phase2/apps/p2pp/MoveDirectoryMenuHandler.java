package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Listens to the menu entries of the Move menu. Moves the selected folder to
 * the specified folder.
 */
public class MoveDirectoryMenuHandler extends HierarchicalMenu {

	/**
	 * The hierarchy view in the main window.
	 */
	HierarchyView hView_;

	/**
	 * The parent frame of the menu, used as a graphical parent for messages
	 * and progress bars.
	 */
	private JFrame parentFrame_;

	public MoveDirectoryMenuHandler(JFrame parentFrame, Media device, HierarchyView hView, JMenu menuParent) {
		super(device, menuParent, hView, "Move");
		hView_ = hView;
		parentFrame_ = parentFrame;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			Class c = null;

			// Get the source folder and its observing run.
			Folder folder = hView_.getSelectedFolder();
			if (folder == null) {
				JOptionPane.showMessageDialog(parentFrame_, new Object[] { "There is no selected folder.", "Which folder should be moved?", " ", "Move failed." },
						"Nothing selected", JOptionPane.ERROR_MESSAGE);
				return;
			}
			ObservingRun obsRun = folder.getObsRun();

			// Allocate a vector of IDs of the ObservationsBlocks that are
			// contained in the source directory.
			Summary[] summaryInformation = folder.getSummaryInformation();
			Vector<Long> idVec = new Vector<Long>();
			Long id;

			// A folder without summary information yields no IDs, so only the directory itself is
			// moved.
			if (summaryInformation != null) {
				for (int i = 0; i < summaryInformation.length; i++) {
					Object obj = summaryInformation[i].getPropertyValue("Id");
					// The "Id" property is parsed from its string form, and only IDs whose class
					// is ObservationBlock are kept.
					id = Long.valueOf(obj.toString());
					c = Config.getCfg().getClassFromId(id);
					if (c.equals(ObservationBlock.class)) {
						idVec.addElement(id);
					}
				}
			}
			DirectoryNode node = folder.getNode();
			DirectoryNode oldParent = node.getParent();
			// A top-level folder is one whose parent has no parent itself.
			if (oldParent == null || oldParent.getParent() == null) {
				// The folder does not have a parent or it is a top level
				// folder, so it cannot be moved.
				JOptionPane.showMessageDialog(parentFrame_, new Object[] { "You cannot move top-level folders", " ", "Move failed" }, "Move failed",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			Persistence objMgr = Persistence.getInstance();
			DirectoryNode newParent = getNodeFromMenuItem(ev.getSource());
			// On an instrument mismatch nothing has been moved yet, so returning here leaves the
			// tree unchanged.
			if (!checkSameInstrument(oldParent, newParent)) {
				return;
			}
			// The directory is moved first; the observation blocks are processed only after it
			// succeeds.
			objMgr.moveDirectory(getMedia(), node, newParent);
			// Per-block processing runs only when the new parent belongs to a different run and
			// the folder held at least one observation block.
			if (!checkSameRun(oldParent, newParent) && idVec.size() > 0) {
				// The folder went to a different Observing Run, so the
				// observation blocks collected earlier are processed one by
				// one.
				//
				// Transform the Vector of Longs into an array.
				Long[] idLongs = new Long[idVec.size()];
				idVec.copyInto(idLongs);
				// The automaton drives the steps one by one and shows progress over the parent
				// frame.
				new IncrementalActionAutomaton(new IncrementalMove(idLongs, obsRun), parentFrame_, "Moving...");
			}

		} catch (ObjectNotFoundException e) {
			// Lookup and I/O failures from any step above are reported against the hierarchy
			// view's top-level window.
			ErrorMessages.announceNoObject(hView_.getTopLevelAncestor(), e);
		} catch (ObjectIOException e) {
			ErrorMessages.announceIOError(hView_.getTopLevelAncestor(), e);
		}
	}

	/**
	 * Processes the moved observation blocks one by one.
	 */
	public class IncrementalMove implements IncrementalAction {
		private Long[] idLongs_;
		private ObservingRun obsRun;

		public IncrementalMove(Long[] idLongs, ObservingRun obsRun) {
			idLongs_ = idLongs;
			this.obsRun = obsRun;
		}

		/**
		 * Returns the number of steps to do still, given a total number has
		 * already been done
		 */
		public int getNumStepsRemaining(int counter) {
			return ObjUtils.howManyNotNull(idLongs_, counter);
		}

		public void startOfAction() {
		}

		public void endOfAction() {
		}

		/**
		 * Does an individual move item
		 */
		public void performStep(int counter) {
			// Null entries are skipped without any work.
			if (idLongs_[counter] != null)
				doMove(idLongs_[counter]);
		}

		public void doMove(long id) {
			try {

				ObjectManager objMgr = ObjectManager.getObjectManager();
				ObservationBlock ob = (ObservationBlock) objMgr.getBusObj(Media.LOCAL, id, ObservationBlock.class);
			} catch (ObjectNotFoundException e) {
				e.printStackTrace();
				ErrorMessages.announceNoObject(parentFrame_, e);
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(parentFrame_, e);
			}
		}
	}
}
