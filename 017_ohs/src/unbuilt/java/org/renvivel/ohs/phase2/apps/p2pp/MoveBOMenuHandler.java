package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JMenu;

import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.VisitorAdaptor;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Utility class which implements a hierarchy of move menus.
 *
 */

public class MoveBOMenuHandler extends HierarchicalMenu
{
	/** The display table associated with this window */
	private FolderGridView folderView_;

	/**
	 * Constructor. Creates a new Move menu handler.
	 *
	 * @param whichMedia The media holding the objects.
	 * @param folderView The display table associated with this window.
	 * @param parentView The hierarchy view.
	 * @param parentMenu The parent menu.
	 */

	public MoveBOMenuHandler(Media whichMedia, FolderGridView folderView, HierarchyView parentView, JMenu parentMenu)
	{
		super(whichMedia, parentMenu, parentView, "Move");
		folderView_ = folderView;
	}

	/**
	 * Listens to menu events.
	 *
	 * @param evt the event object.
	 */

	public void actionPerformed(ActionEvent evt)
	{
		Persistence.getInstance();
		DirectoryNode pastedNode = getNodeFromMenuItem(evt.getSource());
		Long ids[] = folderView_.getAllSelected();
		Class objClass = folderView_.getDisplayedObjectClass();
		Vector idv = new Vector();

		// Ids are copied in reverse selection order; an empty selection gives an empty array and
		// the automaton has no steps.
		for (int i = ids.length - 1; i >= 0; --i)
		{
			idv.addElement(ids[i]);
		}

		Long nids[] = new Long[idv.size()];
		idv.copyInto(nids);

		Folder folder = folderView_.getFolder();

		// The move is silently abandoned when the destination folder belongs to another
		// instrument.
		if (!checkSameInstrument(folder.getNode(), pastedNode))
		{
			return;
		}

		MenuGroups parentFrame = (MenuGroups) folderView_.getTopLevelAncestor();
		IncrementalMover mover;

		mover = new MoveBOMenuHandler.IncrementalMover(parentFrame, folder.getMedia(), pastedNode, objClass, nids);
		new IncrementalActionAutomaton(mover, parentFrame, "Moving objects...");
	}

	/**
	 * Implements a simple incremental action. The action consists in
	 * moving a list of Business Objects, together with their children, from their
	 * source to the target folder.
	 */

	public class IncrementalMover implements IncrementalAction
	{
		/** The business object manager */
		private Persistence pm_ = Persistence.getInstance();

		/** The Business Objects identifiers */
		private Long ids[];

		/** Java class of the Business Objects */
		private Class objClass_;

		/** The source device */
		private Media device_;

		/** The current directory */
		private DirectoryNode node_;

		/** The parent frame */
		private Frame parent_;

		/**
		 * Constructor.
		 *
		 * @param pf The frame to use as a parent.
		 * @param stor The Business Objects source device.
		 * @param destinationFolder destination folder
		 * @param objClass Java class of the Business Objects.
		 * @param id The Business Objects identifiers.
		 */

		public IncrementalMover(Frame pf, Media stor, DirectoryNode destinationFolder, Class objClass, Long id[])
		{
			parent_ = pf;
			device_ = stor;
			node_ = destinationFolder;
			objClass_ = objClass;
			ids = id;
		}

		/**
		 * Returns the number of steps remaining before the move has been
		 * fully accomplished.
		 *
		 * @param currentStep Value currently reported by the progress bar.
		 * @return the number of steps left.
		 */

		public int getNumStepsRemaining(int currentStep)
		{
			// Steps left are the non-null ids from currentStep on, matching performStep, which
			// skips null entries.
			return ObjUtils.howManyNotNull(ids, currentStep);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see org.renvivel.ohs.apps.actions.IncrementalAction#startOfAction()
		 */
		public void startOfAction()
		{
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see org.renvivel.ohs.apps.actions.IncrementalAction#endOfAction()
		 */
		public void endOfAction()
		{
		}

		/**
		 * Performs one step of the move.
		 *
		 * @param currentStep Value currently reported by the progress bar.
		 */

		public void performStep(int currentStep)
		{
			if (ids[currentStep] != null)
			{
				doMove(ids[currentStep].longValue());
			}
		}

		/**
		 * Moves the Business Object indicated by the source identifier, and its
		 * children, to the target folder.
		 *
		 * @param sourceId the source Business Object's identifier.
		 */

		public void doMove(long sourceId)
		{
			Folder targetFolder = null;
			String targetFolderPath = null;
			String sourceFolder = null;
			BusinessObject sourceBO;

			try
			{
				targetFolder = FolderFactory.getFolder(device_, node_);
				targetFolderPath = pm_.getRootFolderPath(targetFolder.findObsRun());
				sourceBO = (BusinessObject) pm_.getBusObj(device_, sourceId, objClass_);
				// Depth-first walk: each object is moved and its children pushed, so children are
				// moved after their parent.
				Stack queue = new Stack();
				queue.push(sourceBO);

				while (!queue.isEmpty())
				{
					BusinessObject lSourceBO = (BusinessObject) queue.pop();
					BusinessObject[] children = lSourceBO.getBusObjChildren();
					// copy the finding chart files to the target obs run folder

					if (lSourceBO instanceof ObservationBlock)
					{
						ObservationBlock ob = (ObservationBlock) lSourceBO;
						FindingChart[] fcs = ob.getFindingCharts();
						sourceFolder = pm_.getRootFolderPath(ob.getObsRun());
						
						// Finding chart files are copied only when the source and target observing
						// runs differ.
						if(ob.getObsRun().getId() != targetFolder.findObsRun().getId())
						{
						
						for (int i = 0; i < fcs.length; ++i)
						{
							byte[] data = fcs[i].getFcDataLocal(sourceFolder);

							//
							// Create the physical file
							File f = new File(targetFolderPath + File.separator + fcs[i].getCheckSum() + "." + fcs[i].getFcType());

							if (!f.exists())
							{
								FileIOUtils.writeBinaryFile(data, f);
							}
						}
						}
					}

					for (int i = 0; i < children.length; i++)
					{
						queue.push(children[i]);
					}

					// After the move the object is reloaded from the target location and its
					// observing run set to the target folder's run.
					pm_.moveBusObj(device_, lSourceBO.getId(), lSourceBO.getClass(), node_);
					sourceBO = (BusinessObject) pm_.getBusObj(device_, lSourceBO.getId(), lSourceBO.getClass());
					sourceBO.accept(new MoveUpdater(), targetFolder.findObsRun());

				}
			}
			catch (ObjectNotFoundException ex)
			{
				ErrorMessages.announceNoObject(parent_, ex);

			}
			catch (ObjectIOException ex)
			{
				ErrorMessages.announceIOError(parent_, ex);
			}
			catch (IOException e)
			{
				ErrorMessages.announceIOError(parent_, e);
			}

		}

		/**
		 * VisitorAdaptor class to set the obsRun of any objects moved.
		 */

		public class MoveUpdater extends VisitorAdaptor
		{
			/**
			 * Set the Obs run of the calBlock
			 *
			 * @param calBlock a calibration block.
			 * @return null.
			 */

			public Object visit(CalibrationBlock calBlock, Object data)
			{
				ObservingRun run = (ObservingRun) data;
				calBlock.setObsRun(run);
				return null;
			}

			/**
			 * Set the Obs Run for the obsBlock
			 *
			 * @param obsBlock an observation block
			 * @return null.
			 */
			public Object visit(ObservationBlock obsBlock, Object data)
			{
				ObservingRun run = (ObservingRun) data;
				obsBlock.setObsRun(run);
				return null;
			}

		}

	}

}
