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

/**
 * An action that determines the currently selected items (or all items of the folder) and
 * reloads their business objects recursively.
 */
public class ReloadOBAction extends ActionSuperclass{
	
	
	private static TextDisplayWidget fileMenu_=new TextDisplayWidget("Reload OB");
	protected ObjectContainer folderView_;
    protected boolean folder_;

  /**
   * Constructs a reload action.
   * @param folderView The folder view from which to extract the currently selected objects.
   * @param name The name of the action.
   */
	public ReloadOBAction(ObjectContainer folderView, 
    					boolean folder, 
    					String name){
    	super((JFrame)folderView.getTopLevelAncestor(), name);
    	folderView_=folderView;
    	folder_=folder;
    }

  /**
   * Constructs a reload action.
   * @param folderView The folder view from which to extract the currently selected objects.
   * @param name The name of the action.
   */
    public ReloadOBAction(ObjectContainer folderView, 
    					JComponent comp, 
    					boolean folder, 
    					String name){
    	super(comp, name);
    	folderView_=folderView;
    	folder_=folder;
    }


  /**
   * Collects the unique selected (or all) objects and reloads them step by step,
   * or warns the user if there are none.
   * @param evt The action event passed to this method as a result of an action.
   */
    public void actionPerformedImpl(ActionEvent evt){
    	Long[]idLongs=null;
    	if(! folder_)
    		idLongs= folderView_.getAllSelected();  
    	else
    		idLongs= folderView_.getAll(); 
    	
		// Duplicates are removed so each business object is reloaded once per action.
		idLongs=(Long[])ObjUtils.uniqueOccurrences(idLongs);
    	// This null check runs after uniqueOccurrences has already been given the array.
    	if(idLongs != null &&
    	   idLongs.length > 0){
    	    new IncrementalActionAutomaton(new IncrementalReport(idLongs),
                    					   (JFrame)folderView_.getTopLevelAncestor(),
                    					   "Reload...");
    	}else{
		   JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
			     new Object[] {"There are no selected business objects"," ",
        				     	"You must first select business objects to report on."},
				     	"Nothing selected",
				     	JOptionPane.ERROR_MESSAGE);
    	}
    }
    
  /**
   * The incremental class to allow the actions to continue in steps, allowing the UI timer
   * to continue and not freeze on lengthy actions such as Report could be.                    
   */
    public class IncrementalReport implements IncrementalAction{
	  private Long[]idLongs_;
	  private Class objType_;
	  private Media device_;
	  
		public IncrementalReport(Long[]idLongs){
			idLongs_= idLongs;
	  
		}
		public int getNumStepsRemaining(int counter){
			return ObjUtils.howManyNotNull(idLongs_,counter);
	  	}
       	public void startOfAction(){
	  	}
       	/**
       	 * Reports completion even if some steps failed, because per-object errors were shown as
       	 * they happened.
       	 */
       	public void endOfAction() {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
	            new Object[] {"Reload complete.","",""},
	            "Reload",
	            JOptionPane.INFORMATION_MESSAGE);
	    }
	     
       	public void performStep(int counter){
        	if(idLongs_[counter]!=null)
        		doReloadOBs(idLongs_[counter]);                        	
                        	
       	}
		public void doReloadOBs(long id){
		 	try{
		       	// The media and class are looked up from each id, so the selection may mix object
		       	// types and stores.
		       	device_=Config.getCfg().getMediaFromId(id);
		       	objType_ = Config.getCfg().getClassFromId(id);
		       	ObjectManager objMgr = ObjectManager.getObjectManager();
				// Refreshes the object and its children from the store before it is read again.
				objMgr.refreshBusObjRecursive(device_, id, objType_);
				// The result is not used; the read only makes the refreshed object load again.
				BusinessObject obj=(BusinessObject)objMgr.getBusObj(device_,id, objType_);
		 	}catch(ObjectNotFoundException e){
			 	ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
			 	return;
		 	}catch(ObjectIOException e){
			 	ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), e);
			 	return;
		 	}catch(RuntimeException e){
			 	e.printStackTrace();
			 	throw(e);
		 	}catch(Exception e){
				 e.printStackTrace();
		 	}
		}     
    }
}
