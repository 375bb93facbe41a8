/*
 * Deletes the business objects selected in a folder view, after the user confirms. Up to
 * DELETION_THRESHOLD selections are listed by name in the prompt; larger selections are shown by
 * count. Confirmed ids are handed to an incremental automaton as an IncrementalDeletion. The
 * automaton then calls performStep once per index, and each step removes one object and everything
 * beneath it.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class DeleteBOAction extends ActionSuperclass {
  
  private static Category stdlog_ = Category.getInstance(DeleteBOAction.class);
  /**
   * Five or fewer selections are named one per line in the prompt; six or more show only the
   * count, such as "all 8 objects?".
   */
  private static final int DELETION_THRESHOLD = 5;
  
  Media device_;
  ObjectContainer folderView_;
  
  public DeleteBOAction(Media device, ObjectContainer folderView) {
    super((JComponent)folderView, "Delete");
    
    device_ = device;
    folderView_ = folderView;
  }
  
  public void actionPerformedImpl(ActionEvent evt) {
    Long[] ids = folderView_.getAllSelected();
    // The container must be a FolderGridView here, because its folder supplies the summaries used
    // for names in the prompt.
    Folder f = ((FolderGridView)folderView_).getFolder();
    
    if (ids.length==0) {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
        new Object[]{"There are no selected objects of this type.", "Which objects should be deleted?"}, 
        "Nothing selected", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // Check if they are sure
    int choice = -1;
    StringBuffer buf = new StringBuffer("Are you sure you want to delete ");
    if (ids.length<=DELETION_THRESHOLD) {
      buf.append("\n");
      for (int i=0; i<ids.length; i++) {
        // Null slots in the selection are skipped here, and again during deletion.
        if (ids[i] != null) {
          Summary sum = f.findSummary(ids[i]);
          buf.append("    "); buf.append(sum.getName());
          buf.append("\n");
        }
      }
    } else {
      buf.append("all "); buf.append(ids.length); buf.append(" objects?");
    }
    choice = JOptionPane.showConfirmDialog(folderView_.getTopLevelAncestor(), 
                                           buf.toString(), "Delete", JOptionPane.OK_CANCEL_OPTION, 
                                           JOptionPane.QUESTION_MESSAGE, null);
    // -1 equals JOptionPane.CLOSED_OPTION, so closing the dialog counts as cancelling.
    if ((choice==-1) || (choice==JOptionPane.CANCEL_OPTION))
      return;
    
    // and off we go..
    new P2PPIncrementalActionAutomaton(new IncrementalDeletion(device_, ids), 
                                       (MenuGroups)folderView_.getTopLevelAncestor(),
                                       "Deleting...");
  }
  
  /**
   * One step per slot of the id array; the step number indexes the array directly.
   */
  public class IncrementalDeletion implements IncrementalAction {
    private Persistence objMgr = Persistence.getInstance();
    private Long[] idLongs_;
    private Media device_;
    
    public IncrementalDeletion(Media device, Long[] idLongs) {
      device_ = device;
      idLongs_ = idLongs;
    }
    
    /**
     * Delegates the count of remaining steps to ObjUtils.howManyNotNull, passing the id array and
     * the total step count.
     */
    public int getNumStepsRemaining(int total_steps) {
      return ObjUtils.howManyNotNull(idLongs_, total_steps);
    }
    
    public void startOfAction() {}
    
    public void endOfAction() {}
    
    public void performStep(int step) {
      // Check that there's an ID for this entry.
      if (idLongs_[step] != null) {
        doDeletion(idLongs_[step].longValue());
      }
    }
    
    /**
     * Loads the object with the class Config maps its id to, then deletes depth first with a
     * stack. Each popped object has its children pushed before it is deleted itself. For a block
     * with children A and B, the order is the block, then B with anything under B, then A.
     */
    public void doDeletion(long id) {
      try {
        BusinessObject bo = (BusinessObject)objMgr.getBusObj(device_, id, Config.getCfg().getClassFromId(id));
        Stack q = new Stack();
        
        // Delete the associated objects in a DepthFirst order 
        q.push(bo);
        while (!q.isEmpty()) {
          bo = (BusinessObject)q.pop();
          // Iterate over the BusinessObjectChildren and push them onto the stack
          BusinessObject[] children = bo.getBusObjChildren();
          for (int i=0; i < children.length; i++)
            q.push(children[i]);
          objMgr.deleteBusObj(device_, bo.getId(), bo.getClass());
        }
      } catch (ObjectNotFoundException e) {
        stdlog_.error(e);
        announceNoObject(e);
      } catch (ObjectIOException e) {
        announceIOError(e);
      }
    }
  }
}
