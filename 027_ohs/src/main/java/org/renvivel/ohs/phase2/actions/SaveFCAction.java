package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectSelector;

/**
 * An action that determines the currently selected BusinessObject and saves its fc data
 * to a user specified location.
 */
public class SaveFCAction extends ActionSuperclass{
  	private  Media device_;
  	private ObjectContainer folderView_;
  	private boolean allOBs_;
  	private JFrame frm_;
  	private int returnValue_;
  	private ObjectSelector objSelector_;
  	private static SwingFileChooser fileChooser_=new SwingFileChooser();

  	static{
    	// The chooser starts in the parent of the configured finding-chart directory with that
    	// directory selected.
    	File f1 = new File(AppConfig.getAppConfig().getFcDir());
     	fileChooser_.setCurrentDirectory(new File(f1.getParent()));
     	fileChooser_.setSelectedFile(f1);
  	}

  /**
   * Constructs a save action.
   * @param folderView The obs run browser to operate on.
   * @param name The name of the action.
   */
  public SaveFCAction(Media device, 
  					  ObjectContainer folderView, 
  					  String name,
  					  boolean allOBs) {
	super((JFrame)folderView.getTopLevelAncestor(), name);
	device_=device;
    folderView_ = folderView;
    allOBs_=allOBs;
    frm_=(JFrame)folderView_.getTopLevelAncestor();
  }
  
  public SaveFCAction(Media device, 
		  ObjectSelector objSelector, 
		  String name){
	super((JFrame)objSelector, name);
	device_ = device;
	objSelector_ = objSelector;
	frm_ = (JFrame)objSelector;
	
  }
	/**
	* Constructs a save action.
	* @param folderView The obs run browser to operate on.
	* @param name The name of the action.
	*/
	public SaveFCAction(Media device, 
						ObjectContainer folderView, 
						JComponent comp, 
						String name,
    					boolean allOBs) {
		super(comp, name);
		device_ = device;
		folderView_ = folderView;	
		allOBs_=allOBs;
	}


  /**
   * Collects the selected OBs, asks the user for a target directory and saves
   * their finding charts there.
   * @param ev The action event passed to this method as a result of an action.
   */
    public void actionPerformedImpl(ActionEvent ev){
		Long[] idLongs;
		if(objSelector_ != null){
			idLongs=new Long[1];	
			idLongs[0]=new Long(objSelector_.getDisplayedObject().getId());
		}else{
			if (allOBs_) {
				idLongs=folderView_.getAll();
			}else{
				idLongs = folderView_.getAllSelected();                                                        
			}
		}
		// Duplicate ids are dropped so each OB's charts are written once.
		idLongs=(Long[])ObjUtils.uniqueOccurrences(idLongs);
		if (idLongs.length == 0) {
			   // In the ObjectSelector path folderView_ is null, so this dialog line would throw.
			   JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					   new Object[] {"There are no OB's Selected",
							   "Please select an OB " },
							   "Nothing selected",
							   JOptionPane.ERROR_MESSAGE);
			   return;
		}
		// The user picks a target directory, not a file.
		fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser_.setCurrentDirectory( fileChooser_.getCurrentDirectory());
		int response = fileChooser_.showDialog(null, "Select FindingCharts Directory ");
		// 2 is checked next to ERROR_OPTION and so acts as a cancel value. Any response other than
		// APPROVE_OPTION falls through and nothing is saved.
		if(response == JFileChooser.ERROR_OPTION || response == 2)
			return;
		if(folderView_ != null){
			frm_ = (JFrame)folderView_.getTopLevelAncestor();
		}
		if(response == JFileChooser.APPROVE_OPTION){
			
 		  File f = fileChooser_.getSelectedFile();
 		  // Only write permission on the directory is checked; single write failures show up later
 		  // as exceptions.
 		  if(!f.canWrite()){
 			  JOptionPane.showMessageDialog(null,
                      new Object[] {"No write permissions to write Finding Charts to this directory"},
            		  "No write permisssions",
                      JOptionPane.ERROR_MESSAGE);
 		  }else
 			 new IncrementalActionAutomaton(new IncrementalSave(device_,f.getAbsolutePath(), idLongs), frm_,"Saving...");
		}
			
	}


/**
 * The incremental class to allow the actions to continue in steps, allowing the UI timer
 * to continue and not freeze on lengthy actions such as Report could be.
 * The doSave method is used to extract the finding chart data from the 
 * server and save them to the chosen directory.
 */
public class IncrementalSave implements IncrementalAction {
	private Long[]idLongs_;
	private Media device_;
	private String absolutePath_;
		
	public IncrementalSave(Media device,String absolutePath, Long[]idLongs){
		device_=device;
		idLongs_=idLongs;
		absolutePath_ = absolutePath;
	}
		
	public int getNumStepsRemaining(int counter) {
		return ObjUtils.howManyNotNull(idLongs_, counter);
	}
		
	public void startOfAction(){
		// returnValue_ is an outer field shared with doSave. -1 clears any remembered "overwrite
		// all" reply from an earlier run.
		returnValue_=-1;
	}
	public void endOfAction(){	   
	}
		
	public void performStep(int counter){
		if(idLongs_[counter] != null)
			doSave(idLongs_[counter]);
	}

	/**
	 * Paths are compared after canonicalising, so ".." or links in a chart name cannot write
	 * outside dir. The separator is added so a sibling like "dir2" does not match "dir".
	 */
	private boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	public void doSave(long id){
	try{
		Class c = Config.getCfg().getClassFromId(id);    
		if(c.equals(ObservationBlock.class)){
			OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
		    FindingChart []fcs =null;
		    // Charts are loaded only when the device is the database; otherwise fcs stays null and
		    // the loop below writes nothing.
		    if(device_.equals(Media.DBASE))
		        fcs = persistence.populateFindingCharts(Media.DBASE, id);
		    	for (int i = 0; fcs != null && i<fcs.length; i++){    		    
	        		String name = new String(fcs[i].getFcName());
	        		// Spaces become underscores in the chart name; the directory is kept as chosen.
	        		name = absolutePath_ + File.separator + name.replace(' ', '_');
	        		File outFile = new File(name);
	        		// A chart whose name points outside the chosen directory is skipped quietly.
	        		if(!isWithinDirectory(new File(absolutePath_), outFile))
	        			continue;
		        	// Once the user answers 2, later existing files in this run are overwritten
		        	// without asking again.
		        	if( outFile.exists() && returnValue_!= 2){
		        		new OverwriteOptionPane();
		        		returnValue_ = OverwriteOptionPane.showOptionDialog(frm_,
		        				"Do you wish to overwrite the following finding chart " +name,
		        				"Overwrite files");
		        		// Answers 0 and 2 both overwrite this file; any other answer skips it.
		        		if(returnValue_==0 || returnValue_==2){
		        			
		        			FileIOUtils.writeBinaryFile(fcs[i].getFcData(), outFile);
		        		}
	        		}else{
	        			
	        			FileIOUtils.writeBinaryFile(fcs[i].getFcData(), outFile);
	        		}
	        	} 
		    }
		}catch(ObjectIOException e){
			ErrorMessages.announceIOError(frm_, e);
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
