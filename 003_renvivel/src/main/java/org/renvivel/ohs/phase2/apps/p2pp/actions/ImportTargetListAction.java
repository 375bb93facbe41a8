/*
 * Lets the user pick one selected observation block in a folder view and a target list file, then
 * turns each imported target into an observation block in that folder. The action checks the
 * selection, loads the first selected block from local storage, refuses a block the persistence
 * layer will not let this user modify, and asks for a file through a shared chooser. The parsed
 * targets go to the inner incremental action, which a progress automaton drives one step per array
 * index. The first target is written into the loaded block, and each later non-null target into a
 * fresh deep copy of whichever block ob_ last held.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ImportTargets;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.TargetImportException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.p2pp.actions.P2PPIncrementalActionAutomaton;

/**
 * Part of a collection of action classes. This action
 * updates target info from a target list file for the associated
 * observation block.
 *
 */

public class ImportTargetListAction extends ActionSuperclass
{

    /**
     * A reference to a log4j category.
     */
    private static Logger stdlog_ = Logger.getLogger(ImportTargetListAction.class); 
    
    
    /**
     * Folder view the action was built for; it supplies the selection, the folder and the
     * top-level window used as the parent of every dialog, including those raised from the inner
     * class.
     */
    private FolderGridView folderView_;
   
    private static TextDisplayWidget log_ = new TextDisplayWidget("Import Target List Report");

    /**
     * Static, so one chooser instance is shared by every ImportTargetListAction and keeps whatever
     * state earlier dialogs left in it, which is why actionPerformedImpl resets it before showing
     * it.
     */
    private static SwingFileChooser chooser = new SwingFileChooser();
    private static ExtensionFileFilter tifFilter = new ExtensionFileFilter("tif","Taget Import Files");
    

    /**
     * The folder view is both handed to the superclass as the action's parent and kept in
     * folderView_, because later dialogs and the automaton need its top-level ancestor.
     */
    public ImportTargetListAction(FolderGridView folderView)
    {
        // Note: here the Parent of the Action is folderView, but
        // when the makeMenuComponent method is invoked the
        // component should be MenuGroups, folderView's top-level
        // ancestor
        super(folderView,"Import Target List");
        folderView_ = folderView;
    }



    /**
     * Import new target information from a file and places this
     * information in another observation block
     */
    public void actionPerformedImpl(ActionEvent ev)
    {
        folderView_.getDisplayedObjectClass();
        final Folder folder = folderView_.getFolder();

        // A null or empty array means nothing is selected; either case ends the action with an
        // error dialog before any storage access.
        final Long[] idLongs = folderView_.getAllSelected();

        if ( (idLongs == null) || (idLongs.length == 0) )
        {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                        new Object[] {  "There are no selected observation blocks.",
                                                        "Which observation blocks should be updated?" },
										"Nothing selected",
										JOptionPane.ERROR_MESSAGE);
            return;
        }

        // With two or more selections only idLongs[0] is used; OK continues, while Cancel or
        // closing the dialog returns. For example, three selected blocks and OK imports into the
        // first block only.
        if (idLongs.length > 1)
        {
            String msg = "Please note that only the first selected observation block will be\n"+
            			 "used to create new OB from the target list file.\n\n"+
            			 "Are you sure you want to continue?\n";

            int option = JOptionPane.showConfirmDialog(folderView_.getTopLevelAncestor(),
                                        new Object[] {  "There are "+idLongs.length+" observation blocks selected.",
                                                        msg },
            										"Continue with Import?",JOptionPane.OK_CANCEL_OPTION);
            switch (option)
            {
            	case JOptionPane.OK_OPTION:
            		break;
              	case JOptionPane.CANCEL_OPTION:
            		return;
              	case JOptionPane.CLOSED_OPTION:
              	    return;
            }
        }
        
        // The block is read from local media; a missing object or an I/O failure is reported and
        // ends the action, so ob is non-null past this try.
        Persistence objMgr = Persistence.getInstance();
        ObservationBlock ob = null;
        try
        {
            ob = (ObservationBlock) objMgr.getBusObj(Media.LOCAL, idLongs[0], ObservationBlock.class);
        }
        catch (ObjectNotFoundException e1)
        {
            ErrorMessages.announceNoObject(getWdwComponent(),e1);
            return;
        }
        catch (ObjectIOException e1)
        {
            announceIOError(e1);
        	return;
        }
        
        // A block the persistence layer will not let this user modify is rejected before the file
        // dialog opens, so no file is parsed for a locked block.
        if (! objMgr.isAllowedToModify(ob))
        {
        	JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
      						new Object[] {  "The observation block is locked",
									  		"and may not be updated with target data." },
										  	"OB is locked",
										  	JOptionPane.ERROR_MESSAGE);
            return;
        }

        
        // Select the file containing the target list
        chooser.cancelSelection(); // clear any previous selection
        chooser.setMultiSelectionEnabled(false);
       
        int response = chooser.showDialog (null, "Select Target List Files");
        if (response == JFileChooser.CANCEL_OPTION)
        {
            return;
        }
        File f = chooser.getSelectedFile();
     
       
        
        // Load import file
        
        ImportTargets importer = new ImportTargets();
        // Starts empty so targets is defined even if importTargets throws; in that case no
        // automaton is created.
        Target[] targets = new Target[0];
        try 
        {
         	// Parsing and the start of the incremental import share one try block, so an
         	// IOException or TargetImportException from parsing skips the import entirely. The
         	// automaton gets the folder's directory node, under which deep copies are made, plus
         	// the folder's observing run. The top-level ancestor must be a MenuGroups window, as
         	// the cast requires.
         	targets = importer.importTargets(f); 
           	// Allow block import
           	new P2PPIncrementalActionAutomaton(
           		new IncrementalImport(targets,ob,folder.getDirNode(),folder.findObsRun()), 
           		(MenuGroups) folderView_.getTopLevelAncestor(),"Importing...");
        }
        catch (IOException e)
        {
        	// File read errors show only the exception message; the stack trace also goes to
        	// standard error.
        	JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					  						new Object[] {  e.getMessage() },
											  "IO File error",
											  JOptionPane.ERROR_MESSAGE);
        	e.printStackTrace();
        }
        catch (TargetImportException e)
        {
        	// Parse errors show the exception's toString, which carries its class name as well as
        	// the message.
        	JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					  						new Object[] {  e.toString() },
											  "Import error",
											  JOptionPane.ERROR_MESSAGE);
        	e.printStackTrace();
        }

    } // end method actionPerformedImpl


    /**
     * The block in ob_ is replaced by each new copy, so state carries from one step to the next.
     * Steps are expected in ascending order from 0, so that the first target lands in the original
     * block.
     */
    public class IncrementalImport implements IncrementalAction
    {
        private DirectoryNode    		 node_;
        private Target[] 				 targets_;
        private ObservationBlock   	     ob_;
        private ObservingRun			 obsRun_;
        
		public IncrementalImport(
		    Target[]  targets,
			ObservationBlock   ob,
			DirectoryNode   node,
			ObservingRun    obsRun)
		{
			targets_ = targets;
			node_ = node;
			obsRun_ = obsRun;
			ob_ = ob;
		}

    	/**
    	 * Ask the IA how many more steps are to be done at the 
    	 * current step value.
    	 */
    	public int getNumStepsRemaining(int counter)
    	{
    		// Remaining work is counted by ObjUtils.howManyNotNull over targets_ from counter;
    		// null entries do no work in performStep.
    		return ObjUtils.howManyNotNull(targets_,counter);
    	}
		
		public void startOfAction()
		{
		    return; // do nothing
		}
		
		public void endOfAction()
		{
		    return; // do nothing
		}
		
		/**
		 * A null entry at counter is a no-op. For counter 0 the target goes into the loaded block;
		 * from counter 1 on, ob_ is first replaced by a deep copy of the current ob_ made under
		 * node_. With three targets, the original block gets target 0 and two new blocks get
		 * targets 1 and 2.
		 */
		public void performStep(int counter) 
		{
            // Apply the imported target at counter to an observation block
			if (targets_[counter] != null)
			{
				Persistence objMgr = Persistence.getInstance();
				// Copy selected properties from targets_[counter] to ob_
				try
                {	
					if (counter > 0)
					{
						// Every target after the first gets its own deep copy of the OB
				   		ob_ = (ObservationBlock) objMgr.deepCopy(Media.LOCAL,node_,ob_);
					}
					
					// Fetched after any copy, so the properties land on the target of the block
					// ob_ now refers to.
					Target destTG = ob_.getTarget();
					
					// Get the properties
		            String[] props = targets_[counter].simpleProperties();
		            // Reflection errors are shown in a dialog but end neither the step nor the
		            // run; the block copy made for this step is not removed even if no property
		            // was copied.
		            try 
		            {
			            // Copy all properties to the OB's target
		            	targets_[counter].copyProperties(props,destTG);
		            }
		            catch (NoSuchMethodException e)
		        	{
						JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
														new Object[] {  e.getMessage() },
														"Reflection error",
														JOptionPane.ERROR_MESSAGE);
		        	}
		            catch (IllegalAccessException e)
		        	{
		            	JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
														new Object[] {  e.getMessage() },
														"Reflection error",
														JOptionPane.ERROR_MESSAGE);
		        	}
		            catch (InvocationTargetException e)
		        	{
		            	JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
														new Object[] {  e.getMessage() },
														"Reflection error",
														JOptionPane.ERROR_MESSAGE);
		        	}
				}
		        catch (ObjectIOException e)
		    	{
		    		// An I/O failure from the deep copy is reported and ends only this step; ob_
		    		// keeps its previous value.
		    		announceIOError(e);
		    		return;
		    	}
					
			}
			
			return;
		
		} // performStep
		
    }  // end Class
    
}
