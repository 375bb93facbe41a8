package org.renvivel.ohs.p2pp;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JMenu;

import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.VisitorAdaptor;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Manages the 'Move' menu in the p2pp main frame that moves the business
 * objects selected in the folder view to another directory.
 * 
 */
public class MoveBOMenuHandler extends HierarchicalMenu {

    /**
     * The view of the top level objects.
     */
    private FolderGridView folderView_;

    /**
     * You should have one of these for each pair of views. Get more information
     * about the source and destination from the menu item.
     * 
     * @param treeModel
     *            The media holding the objects.
     * @param fGridView
     *            The component that will be showing the list of files to be
     *            moved.
     * @param hView
     *            The component that manages the hierarchy.
     * @param moveMenu
     *            The component that this handler will build up as it is popped
     *            up.
     */
    public MoveBOMenuHandler(Media treeModel, FolderGridView fGridView,
	    HierarchyView hView, JMenu moveMenu) {
	super(treeModel, moveMenu, hView, "Move");
	folderView_ = fGridView;
    }

    /**
     * Move the objects selected in the folder view to the directory chosen in
     * the menu.
     */
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent event) {
	Persistence.getInstance();

	// Retrieve the destination directory from the selected menu item.
	DirectoryNode dstDirectory = getNodeFromMenuItem(event.getSource());
	// Ids are reversed before moving. For example, a selection of [3, 7, 9] is moved as 9, then 7,
	// then 3. Null entries are kept in place and skipped later by performStep.
	Long[] selIds = folderView_.getAllSelected();
	Class objType = folderView_.getDisplayedObjectClass();
	Vector notNulls = new Vector();

	// Reverse the array.
	for (int i = selIds.length - 1; i >= 0; i--) {
	    notNulls.addElement(selIds[i]);
	}
	Long[] reversedOnes = new Long[notNulls.size()];
	notNulls.copyInto(reversedOnes);

	// Do a sanity check that the source is not of a different instrument to
	// the destination.
	Folder sf = folderView_.getFolder();
	// Returns without moving anything when the source folder and the destination belong to
	// different instruments.
	if (!checkSameInstrument(sf.getNode(), dstDirectory)) {
	    return;
	}

	// Fire up an automaton to move the objects.
	MenuGroups mg = (MenuGroups) folderView_.getTopLevelAncestor();
	IncrementalMover incMover = new IncrementalMover(mg, sf.getMedia(),
		dstDirectory, objType, reversedOnes);
	new IncrementalActionAutomaton(incMover, mg, "Moving objects...");
    }

    /**
     * Declare an incremental mover action that can be used by
     * IncrementalActionAutomaton.
     * 
     */
    public class IncrementalMover implements IncrementalAction {

	/**
	 * The interface to whatever is storing objects.
	 */
	private Persistence objMgr = Persistence.getInstance();

	/**
	 * The identities of the objects.
	 */
	private Long[] idLongs_;

	/**
	 * The type of the objects.
	 */
	private Class objType_;

	/**
	 * The media containing the objects.
	 */
	private Media device_;

	/**
	 * The new parent of the objects.
	 */
	private DirectoryNode newParent_;

	/**
	 * The frame associated with this move.
	 */
	private Frame baseFrame_;

	/**
	 * Use the specification of a directory to obtain the Media to be used.
	 * And the class type of the objects to be moved.
	 * 
	 * @param frame
	 *            The frame used to report errors.
	 * @param device
	 *            The media containing the objects.
	 * @param newParent
	 *            The parent directory of the objects being moved.
	 * @param displayedObjectClass
	 *            The type of the object.
	 * @param idLongs
	 *            The identity of the objects.
	 */
	public IncrementalMover(Frame frame, Media device,
		DirectoryNode newParent, Class displayedObjectClass,
		Long[] idLongs) {
	    baseFrame_ = frame;
	    device_ = device;
	    newParent_ = newParent;
	    objType_ = displayedObjectClass;
	    idLongs_ = idLongs;
	}

	/**
	 * OVERIDE org.renvivel.ohs.apps.actions.IncrementalAction
	 */
	public int getNumStepsRemaining(int lastCompletedStep) {
	    int remaining = ObjUtils.howManyNotNull(idLongs_,
		    lastCompletedStep);
	    return remaining;
	}

	/**
	 * OVERIDE org.renvivel.ohs.apps.actions.IncrementalAction Does nothing.
	 */
	public void startOfAction() {
	}

	/**
	 * OVERIDE org.renvivel.ohs.apps.actions.IncrementalAction Does nothing.
	 */
	public void endOfAction() {
	}

	/**
	 * Move the business object associated with the specified step.
	 * 
	 * @param step
	 *            The position of the object in the list.
	 */
	public void performStep(int step) {
	    // Null ids count as a step but move nothing.
	    if (idLongs_[step] != null) {
		doMove(idLongs_[step]);
	    }
	}

	/**
	 * Move the business object associated with the given object identity,
	 * together with all its children.
	 * 
	 * @param idLong
	 *            The identity of the object to move.
	 */
	public void doMove(long idLong) {
	    BusinessObject bo = null;

	    try {
		// Create a folder to manage things.
		Folder folder = FolderFactory.getFolder(device_, newParent_);
		// Every selected id is loaded as the class the view currently displays.
		bo = (BusinessObject) objMgr.getBusObj(device_, idLong, objType_);

		// Depth-first walk with an explicit stack. Each object is moved before its children are
		// popped, and the last child returned is processed first.
		Stack boStack = new Stack();
		boStack.push(bo);

		while (!boStack.isEmpty()) {
		    bo = (BusinessObject) boStack.pop();
		    BusinessObject[] kids = bo.getBusObjChildren();
		    for (int i = 0; i < kids.length; i++) {
			boStack.push(kids[i]);
		    }
		    // After each move the object is loaded again, and its obsRun is set to the run of the
		    // destination folder. findObsRun is evaluated once per object.
		    objMgr.moveBusObj(device_, bo.getId(), bo.getClass(),
			    newParent_);
		    ((BusinessObject) objMgr.getBusObj(device_, bo.getId(), bo
			    .getClass())).accept(new MoveUpdater(), folder
			    .findObsRun());
		}
	    } catch (ObjectNotFoundException ex) {
		ErrorMessages.announceNoObject(baseFrame_, ex);
	    } catch (ObjectIOException e) {
		ErrorMessages.announceIOError(baseFrame_, e);
	    }
	}
    }

    /**
     * Update the obsRun property of the business object that is moved.
     */
    public class MoveUpdater extends VisitorAdaptor {

	/**
	 * The argument must be an ObservingRun or null. Only calibration and observation blocks
	 * receive the run; other types fall through to VisitorAdaptor.
	 */
	public Object visit(CalibrationBlock cb, Object arg) {
	    cb.setObsRun((ObservingRun) arg);
	    return null;
	}

	public Object visit(ObservationBlock ob, Object arg) {
	    ob.setObsRun((ObservingRun) arg);
	    return null;
	}
    }
}
