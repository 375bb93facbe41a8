/*
 * Exports the business objects selected in a folder view as files in a directory the user picks.
 * actionPerformedImpl rejects an empty selection, asks for a writable directory through a shared
 * static file chooser, then passes an IncrementalExport and the top-level window to a
 * P2PPIncrementalActionAutomaton. IncrementalExport exposes one step per selected id; each step
 * loads the object, builds its file name and asks before overwriting an existing file. The
 * overwrite answer lives in the outer field returnValue_, which startOfAction resets, so one "yes
 * to all" covers every later step of the same export.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.p2pp.AppConfig;
import org.renvivel.ohs.p2pp.MenuGroups;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Export;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;

/**
 * Exports the selected objects outside the current media.
 * 
 */
public class ExportBOAction extends ActionSuperclass {
                                                                                                                                                                        
   private Media            device_;
   private ObjectContainer  folderView_;
   private boolean          version2_;
   /**
    * Last answer from the overwrite dialog; -1 means not asked yet. It is shared by all steps of
    * one export run.
    */
   private int              returnValue_;
   
   /**
    * Compared with the result of OverwriteOptionPane.showOptionDialog; only YES_OPTION and
    * YES_TO_ALL_OPTION let an existing file be written.
    */
   private static final int YES_OPTION     = 0;
   private static final int NO_OPTION 	   = 1;
   private static final int YES_TO_ALL_OPTION = 2;
   private static final int CANCEL_OPTION  = 3;
   
   private JFrame frame_;
                                                                                                                                                                        
   /**
    * Inbstantiate an export BO action
    * @param device   device from which to export
    * @param folderView  view to display action and selected objects
    * @param menuItem  Name of menu item
    * @param version2 If true export in version2 format 
    *                 (version1 otherwise)
    * @param frame  parent frame for the overwrite dialog
    */
   public ExportBOAction(Media device,ObjectContainer folderView, String menuItem, boolean version2, JFrame frame) {
      // folderView must also be a JComponent, or this cast throws ClassCastException.
      super((JComponent)folderView,menuItem);
      version2_ = version2;
      device_ = device;
      folderView_ = folderView;
      frame_ = frame;
   }
                                                                                                                                                                        
   /**
    * Implement the exports
    * @param e  Action event that triggered the action
    */
   public void actionPerformedImpl(ActionEvent e) {
        Long[] idLongs = folderView_.getAllSelected();
       
        Persistence.getInstance();
        // With nothing selected, an error dialog is shown and the directory chooser never opens.
        if (idLongs.length == 0) {
          JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
             new Object[]{"There are no selected objects.","Which objects should be Exported ?"},
             "Nothing selected", JOptionPane.ERROR_MESSAGE);
          return;
       }
          
       fileChooser_.setFileSelectionMode(SwingFileChooser.DIRECTORIES_ONLY);
       int answer = fileChooser_.showDialog( null, "Select Export Directory " ) ;
       // Cancel or error ends the action without any message.
       if (answer == SwingFileChooser.CANCEL_OPTION || answer == SwingFileChooser.ERROR_OPTION ) return; 
       if (answer == SwingFileChooser.APPROVE_OPTION) {
          File dirFile = fileChooser_.getSelectedFile();
 	  // The directory is checked once, before any object is exported, so an unwritable choice
 	  // exports nothing.
 	  if (!dirFile.canWrite()) {
             JOptionPane.showMessageDialog(null,new Object[]
                 {"No write permissions to export to this directory"},
                      "No write permisssions", JOptionPane.ERROR_MESSAGE);
              return;
         }
         // Objects are read from the folder view's media, and the top-level window must be a
         // MenuGroups because it is cast.
         P2PPIncrementalActionAutomaton automaton = 
              new P2PPIncrementalActionAutomaton(
                new IncrementalExport(folderView_.getMedia(),dirFile.getAbsolutePath(),idLongs),
                (MenuGroups)folderView_.getTopLevelAncestor(), "Exporting...");   
        return;
       }

   }
   
   /**
    * Static, so every ExportBOAction instance uses this same chooser.
    */
   private static SwingFileChooser fileChooser_ = new SwingFileChooser();
 
   static {
         // Runs once at class load: the chooser opens in the parent of the configured export
         // directory, with that directory preselected.
         File saveFile = new File(AppConfig.getAppConfig().getExpDir());
         fileChooser_.setCurrentDirectory(saveFile.getAbsoluteFile().getParentFile());
         fileChooser_.setSelectedFile(saveFile);
   }
   
   
	/**
	 * Non-static inner class, so it reads the outer version2_, frame_ and folderView_ and writes
	 * returnValue_.
	 */
	public class IncrementalExport implements IncrementalAction {

		private Persistence  objMgr = Persistence.getInstance();
		private Long[] idLongs_;
		/**
		 * Shadows the outer device_; doExport loads from and exports to this one.
		 */
		private Media  device_;
		private String dir_;
		Export export_ = new Export();

		public IncrementalExport(Media device,String dir, Long[] idLongs) {
			device_ = device;
			dir_ = dir;
			idLongs_ = idLongs;
		}

	    public int getNumStepsRemaining(int next) {
	    	// Delegates to ObjUtils.howManyNotNull over idLongs_ from index next; performStep
	    	// skips null entries in the same way.
	    	return ObjUtils.howManyNotNull(idLongs_,next);
	    }

	    /**
	     * Before starting, reset the user's answer to the overwrite question.
	     */
	    public void startOfAction() {
	        returnValue_ = -1;
	    }
		
		/**
		 * Nothing needs to happen at the end of the export.
		 */
	    public void endOfAction() {
	    }

		/**
		 * Export a single object.
		 */
		public void performStep(int next) {
			if (idLongs_[next] != null) {
				doExport(idLongs_[next]);
			}
		}

		public void doExport(long oid) {
			BusinessObject busObj;
			try {
				// The class found for the id decides both the type loaded and the file suffix.
				Class theClass = Config.getCfg().getClassFromId(oid);

				busObj = (BusinessObject) objMgr.getBusObj(device_, oid, theClass);
				
				String suffix = null;
				// CalibrationBlock objects are saved with the "ob" suffix instead of their own, so
				// they export as ".obx" files like observation blocks.
				if (theClass.equals(org.renvivel.ohs.dfs.CalibrationBlock.class)) {
					suffix = "ob";   
				} else {
					suffix = SimpleStorableObject.getSuffix(theClass);
				}

				// For example, an object named "My OB" with suffix "ob" gives dir/My_OB.obx.
				// export() receives only dir_, so this File is used only for the existence check
				// and the dialog text.
				File exportFile = new File(dir_ + File.separator
						+ busObj.getName().replace(' ','_')+ "."+ suffix + "x");

				System.out.println(exportFile.getName());
				// Ask user to authorise overwrite of any existing file
				if (exportFile.exists() && (returnValue_!= YES_TO_ALL_OPTION)) {
					OverwriteOptionPane overwritePane = new OverwriteOptionPane();
					returnValue_ =   
						OverwriteOptionPane.showOptionDialog(frame_,
								"Do you wish to overwrite previously exported file(s) " + busObj.getName().replace(' ','_')+ "."+ suffix + "x ? ",
								"Overwrite files");
				}
				// A missing file is always written. NO or CANCEL skip only this object, and later
				// steps still run.
				if (!exportFile.exists() || 
						(returnValue_ == YES_OPTION) || 
						(returnValue_ == YES_TO_ALL_OPTION)) { 
					export_.export(dir_,busObj,version2_,device_);
				}
			} catch (ObjectNotFoundException e) {
				// Not-found and I/O failures are shown in a dialog, and the step returns normally.
				ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(),
						e);
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(),
						e);
			} catch ( java.lang.RuntimeException e) {
				// Runtime exceptions are printed and rethrown to the caller; other checked
				// exceptions are only printed.
				e.printStackTrace();
				throw e;
			} catch ( java.lang.Exception e) {
				e.printStackTrace();
			}
		}
      
	 }
}
