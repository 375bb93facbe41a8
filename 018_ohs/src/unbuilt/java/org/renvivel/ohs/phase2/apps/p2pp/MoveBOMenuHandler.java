package org.renvivel.ohs.phase2.apps.p2pp;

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
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The class that handles moving a BO down a sub-menu
 */
public class MoveBOMenuHandler
        extends HierarchicalMenu
{
  private FolderGridView folderView_;

  public MoveBOMenuHandler(Media device,
          FolderGridView folderView,
          HierarchyView hView, JMenu menu)
  {
    super(device, menu, hView, "Move");

    folderView_ = folderView;
  }

  /**
  * Moves the selected objects into the folder chosen from the menu
  */
  public void actionPerformed(ActionEvent e)
  {
    Class boClass;
    Persistence.getInstance();

    // Get the target folder
    DirectoryNode dirNode = getNodeFromMenuItem(e.getSource());

    // convert the selected obs. blocks to a Long[]
    Long[] idLongs = folderView_.getAllSelected();
    // All selected ids are loaded and moved as the class currently displayed in the view.
    boClass = folderView_.getDisplayedObjectClass();

	  Vector selVec = new Vector();
	  // This reverses the selection order, so the last selected id is moved first.
	  for (int ii=idLongs.length-1; ii>=0; ii--)
		  selVec.addElement((Object)idLongs[ii]);
	  idLongs = new Long[selVec.size()];
	  selVec.copyInto(idLongs);
	  // get the folder
	  Folder folder = folderView_.getFolder();

    // block instrument change
    if (!checkSameInstrument(folder.getNode(), dirNode))
      return;

     //
    // Get the top-level frame to use as the parent frame of the incremental action
    //
    Frame frame = (MenuGroups)folderView_.getTopLevelAncestor();

    // The object that knows how to move a single item.
    IncrementalMover closer;

	  // The frame cast above requires the view's top-level ancestor to be a MenuGroups; otherwise
	  // it throws ClassCastException.
	  closer = new IncrementalMover(frame, folder.getMedia(),
      dirNode, boClass, idLongs);


    // The automaton that manages progress bars etc...
    new IncrementalActionAutomaton(closer, frame, "Moving objects...");

  }


  public class IncrementalMover
	  implements IncrementalAction
  {
	private Persistence objMgr=Persistence.getInstance() ;
	private Long[] idLongs_;
  private Frame baseFrame_;
  private Class objType_;
  private Media device_;
  private DirectoryNode newParent_;

	  /**
	  * Constructor used to provide information
	  */
	  public IncrementalMover(Frame fr, Media devc, DirectoryNode parent,
	  Class objClass, Long[] ids)
	  {
      baseFrame_ = fr;
      device_ = devc;
      newParent_ = parent;
      objType_ = objClass;
		  idLongs_ = ids;
	  }

	  /** @return the number of steps immediately
	  * @param platformHandle, the platform handle that will allow the caller
	  * to determine how many more steps are remaining */
	  public int getNumStepsRemaining(int platformHandle)
	  {
		  return ObjUtils.howManyNotNull(idLongs_, platformHandle);
	  }

	  /**
	  * The begining of the action
	  */
	  public void startOfAction()
	  {
	  }

	  /**
	  * The end of the action
	  */
	  public void endOfAction()
	  {
	  }


	  /**
	  * This is called when it is time to perform the next step in the operation
	  * The underlying implementer should assume that this operation will be park
	  * within a while loop.
	  * @param platformHandle, a hint as to which item will be procressed. It is
	  * expected that the caller will pass in the appropriate value or -1 if
	  * the next indicator should be from the implementation of this class
	  */
	  public void performStep(int platformHandle)
	  {
      // Null ids are skipped, so a cleared slot causes no work.
      if (idLongs_[platformHandle] != null)
      {
        doMove(idLongs_[platformHandle].longValue());
      }
    }

    public void doMove(long id)
    {
      BusinessObject bo=null;

      try
      {
        // load the target folder to find its observing run
        Folder folder=FolderFactory.getFolder(device_, newParent_);

        // get the actual bo to move
        bo = (BusinessObject)objMgr.getBusObj(device_, id, objType_);

        // This is a depth-first walk. Each object is moved before its children are popped, and the
        // children come from the loaded parent.
        Stack stack = new Stack();
        stack.push((Object)bo);
        // traverse syncrhonously
        while (!stack.isEmpty())
        {
          bo = (BusinessObject)stack.pop();
          // push children on stack first
          BusinessObject[] boChildren = bo.getBusObjChildren();
          for (int i=0; i<boChildren.length; i++)
          {
            stack.push((Object)boChildren[i]);
          }

          // Each object is moved first, then reloaded and given the target folder's observing run.
          // That link is transient, so the move does not carry it.
          objMgr.moveBusObj(device_, bo.getId(), bo.getClass(), newParent_);

          // May need to update some persistent links
          bo = (BusinessObject)objMgr.getBusObj(device_, bo.getId(), bo.getClass());
          bo.accept(new MoveUpdater(), (Object)folder.findObsRun());
        }
      }
      catch (ObjectNotFoundException e)
      {
        // A missing or unreadable object stops the rest of this tree, and objects already moved
        // stay in the new folder.
        ErrorMessages.announceNoObject(baseFrame_, e);
      }
      catch (ObjectIOException e)
      {
        ErrorMessages.announceIOError(baseFrame_, e);
      }
	}

  }


  // visitor to update transient obsRun link on persistent objects
  public class MoveUpdater
    extends VisitorAdaptor
  {

    public MoveUpdater()
    {
      super();
    }

    // CalibrationBlock
    public Object visit(CalibrationBlock calb, Object obsRun)
    {
      // Only calibration and observation blocks get the link. Other types fall through to
      // VisitorAdaptor.
      calb.setObsRun((ObservingRun)obsRun);
      return null;
    }

    // ObservationBlock
    public Object visit(ObservationBlock ob, Object obsRun)
    {
      ob.setObsRun((ObservingRun)obsRun);
      return null;
    }

  }

}
