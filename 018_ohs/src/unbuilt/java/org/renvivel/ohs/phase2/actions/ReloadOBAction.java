/*
 * Reloads the selected business objects, or every object in the container, after removing
 * duplicate ids. The ids go to an IncrementalActionAutomaton that calls startOfAction, one
 * performStep per id, and then endOfAction. Each step finds the media and class from the id, asks
 * the ObjectManager for a recursive refresh, and then fetches the object again. When the run ends,
 * a dialog says the reload is complete.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action class reloading the selected business objects.
 */
public class ReloadOBAction extends ActionSuperclass {
  
  /**
   * The output widget. <P>
   * <DL>
   * <DT><B>Constraints:</B>
   * <DD> -
   * </DL>
   */
  private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Reload OB");
  /**General Item selected by mouse click  */
  protected ObjectContainer folderView_;

  /**Indicates if it is a container or a simple object */
  protected boolean folder_;
 
 
  public ReloadOBAction( ObjectContainer parentContent, boolean folder, String label) {
    super( (JComponent) parentContent, label);
    folderView_ = parentContent;
    folder_ = folder;
  }


  public void actionPerformedImpl(ActionEvent evt) {
    // Get the selected BusinessObject. 
    // -- it could be a single object or a Folder (or FolderTree).
    
    Long selection[] = null;
    // folder_ picks either the selected items or every item in the container.
    if (!folder_)
	selection = folderView_.getAllSelected();
    else
	selection = folderView_.getAll();
  
    
    Long[] fFilteredIds = (Long[]) ObjUtils.uniqueOccurrences(selection);

    // A null or empty filtered list shows the error dialog, and no run is started.
    if ((fFilteredIds != null) && (fFilteredIds.length > 0) ) {
      IncrementalActionAutomaton ofudge = 
	new IncrementalActionAutomaton(
				       new IncrementalReport(fFilteredIds),
				       (JFrame)folderView_.getTopLevelAncestor(),"Reload...");
    } else {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
				    new Object[] {"There are no selected business objects",
						  " ",
						  "You must first select business objects to report on." 
					  },
				    "Nothing selected", 
				    JOptionPane.ERROR_MESSAGE);
    }
  }

  public class IncrementalReport implements IncrementalAction {
    
    private Long[] idLongs_;
    private Class objType_;
    private Media device_;
    
    public IncrementalReport(Long[] ids) {
      
      idLongs_ = ids;
    }
    
    /**
     * Passes the current step to ObjUtils.howManyNotNull, matching performStep, which skips null
     * ids.
     */
    public int getNumStepsRemaining(int currStep) {
      return ObjUtils.howManyNotNull(idLongs_,currStep);
    }   
    
    public void startOfAction() {
      
    }


    
    public void endOfAction() {
      // This dialog appears after the last step even if some ids failed, because each step handles
      // its own errors.
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
				    new Object[] {"Reload complete.",
						  "",
						  "" 
					  },
				    "Reload", 
				    JOptionPane.INFORMATION_MESSAGE);
    }


    public void performStep(int step){
      if ( idLongs_[step] != null ) {
	      doReloadOBs( (idLongs_[step]).longValue() );
      }
    }
    
    public void doReloadOBs(long id) {
      
      try {
		
		// Media refs.
		device_ = Config.getCfg().getMediaFromId(id);
		// device_ and objType_ are overwritten on every step, so they only hold the values for the
		// current id.
		objType_ = Config.getCfg().getClassFromId(id);
		
		ObjectManager objectManager = ObjectManager.getObjectManager();
		// The refresh must come before getBusObj so that the fetch that follows returns the
		// reloaded object; the fetched object is not used after that.
		objectManager.refreshBusObjRecursive(device_,id,objType_);
		// force disc recursive load
		BusinessObject busObj = (BusinessObject)objectManager.getBusObj(device_,id,objType_);		
		
      } catch (ObjectNotFoundException e) {
	
	// A missing or unreadable object is announced, and the automaton goes on to the next id.
	ErrorMessages.announceNoObject(
				       (JFrame)folderView_.getTopLevelAncestor(),e);
	
      } catch (ObjectIOException e) {
	
	ErrorMessages.announceIOError(
				      (JFrame)folderView_.getTopLevelAncestor(),e);
	
      } catch (RuntimeException e) {
	
	// Runtime exceptions are printed and rethrown, while other exceptions are only printed.
	e.printStackTrace();
	
	throw e;
	
      } catch (Exception e) {
	
	e.printStackTrace();
      
      }
    }
    
  }
}
