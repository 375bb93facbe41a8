/*
 * Reloads a chosen set of business objects from their storage media, one object per step.
 * actionPerformedImpl gathers ids from the container, taking either the selection or every entry
 * depending on folder_, and passes them through ObjUtils.uniqueOccurrences. It then either shows
 * an error dialog or hands an IncrementalReport to an IncrementalActionAutomaton along with the
 * window's frame. IncrementalReport implements the IncrementalAction callbacks: performStep
 * reloads the object at one index, and endOfAction shows a completion dialog. The inner class
 * reads the outer folderView_ to find the parent for its dialogs.
 */
package org.renvivel.ohs.apps.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;

/**
 * Reload action. Reloads the selected business objects.
 *
 */

public class ReloadOBAction extends ActionSuperclass
{
    protected ObjectContainer folderView_;
    
    /** Select all the items in list or just selected. */
    protected boolean folder_;
    
    /** A pop up message to give me feedback printouts of OBs */
    private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Reload OB");
    
    /**
     * Creates a new instance of ReloadOBAction
     */
    public ReloadOBAction(ObjectContainer folderView, boolean forFolder, String textForMenu)
    {
        // Work out what this will do.
        super((JComponent)folderView, textForMenu);
        folderView_ = folderView;
        folder_ = forFolder;
    }
    
    /** Invoke the menu function */
    public void actionPerformedImpl(ActionEvent evt)
    {
        Long[] idLongs = null;
        
        // When folder_ is false only the selected ids are taken; when it is true every id the
        // container holds is taken.
        if (folder_ == false)
        {
            // Displayed in folder view.
            idLongs = folderView_.getAllSelected();
        }
        else
        {
            // Dialog view.
            idLongs = folderView_.getAll();
        }
        
        idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);
        
        // Both null and length are tested, so a null or empty array from the container or from the
        // de-duplication ends in this dialog and no automaton is built.
        if ((idLongs == null) || (idLongs.length <= 0))
        {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new Object[] {
                    "There are no selected business objects",
                    " ",
                    "You must first select business objects to report on.",
                },
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            IncrementalReport incRelo =
                new IncrementalReport(
                idLongs);
		
            // The cast needs the top-level ancestor to be a JFrame or null; any other window type
            // makes it throw ClassCastException before the automaton exists.
            IncrementalActionAutomaton incrementalAutomaton =
                new IncrementalActionAutomaton(
                incRelo,
                (JFrame)folderView_.getTopLevelAncestor(),
                "Reload...");
        }
    }

    
    /**
     * Reloads every selected object.
     */
    public class IncrementalReport implements IncrementalAction
    {
        private Long[] idLongs_;
        /**
         * device_ and objType_ are overwritten on every step, so they only hold the values for the
         * id currently being reloaded.
         */
        private Class objType_;
        private Media device_;
	
	public IncrementalReport(Long[] list)
        {
            idLongs_ = list;
        }
        
        
        public int getNumStepsRemaining(int current)
        {
            int sofar = 0;
            
            sofar = ObjUtils.howManyNotNull(idLongs_, current);
            
            return(sofar);
        }
        
        public void startOfAction()
        {
        }
        
        public void endOfAction()
        {
	    // Shown after the last step even if some reloads failed, because doReloadOBs reports its
	    // own errors in dialogs and returns normally.
	    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					  new Object [] {"Reload complete.", "", ""},
					  "Reload",
					  JOptionPane.INFORMATION_MESSAGE);
	    
        }
        
        // Perform one step.
        public void performStep(int index)
        {
            // Null entries are skipped, so for ids {12, null, 30} only 12 and 30 are reloaded.
            if (idLongs_[index] != null)
            {
                doReloadOBs(idLongs_[index].longValue());
            }
        }
        
        
        public void doReloadOBs(long id)
        {
            try
            {
                // Both the media and the class are derived from the id alone and must be resolved
                // before the object manager is asked to refresh or fetch.
                device_ = Config.getCfg().getMediaFromId(id);
                objType_ = Config.getCfg().getClassFromId(id);
		// The recursive refresh runs before getBusObj so that the fetch follows the refresh of the
		// object.
		ObjectManager objMgr = ObjectManager.getObjectManager();

		// Ensure a recursive refresh on the object.
		objMgr.refreshBusObjRecursive(device_, id, objType_);
		
		// and reload.
		BusinessObject obj = (BusinessObject)objMgr.getBusObj(device_,
								    id,
								    objType_);
		
            }
            catch (ObjectNotFoundException onf)
            {
                // A missing object or an I/O failure gets a dialog, and the method then returns
                // normally, so later steps still run.
                ErrorMessages.announceNoObject((JFrame)folderView_.getTopLevelAncestor(),
                    onf);
            }
            catch (ObjectIOException oie)
            {
                ErrorMessages.announceIOError((JFrame)folderView_.getTopLevelAncestor(),
                    oie);
            }
            // Just ensure that this gets given to the handlers!
            catch (RuntimeException re)
            {
                // Give up.
                re.printStackTrace();
                // Runtime exceptions are printed and rethrown out of performStep. This catch sits
                // before the Exception catch, which only prints the other checked exceptions and
                // swallows them.
                throw(re);
            }
            catch (Exception e)
            {
                // Give up.
                e.printStackTrace();
            }
        }
        
        
    }
    
}
