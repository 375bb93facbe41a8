/*
 * Writes the OBs of a selected queue to files in a directory the user picks, one file per OB. The
 * action reads the ordered OB ids of the first selected open queue, checks that the chosen
 * directory is writable, and hands an IncrementalDumpQueue to an IncrementalActionAutomaton. Each
 * step loads one CalibrationBlock from the database and writes its OBD text, asking before it
 * overwrites an existing file. The file chooser is static, so all instances share its state.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.MenuGroups;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class DumpQueueAction extends ActionSuperclass {
    
    /**
     * Logging category for this class
     */
    private static Category stdlog_ = Category.getInstance(DumpQueueAction.class);

    /**
     * Supplies the selected queue ids, and is cast to JFrame as the dialog owner and to MenuGroups
     * for the automaton.
     */
    private QueueContainer otMainView_;
    private static SwingFileChooser fileChooser_ = new SwingFileChooser();

    static {
        // Starts the shared chooser in the parent of the configured dump directory, with that
        // directory preselected.
        File file = new File( AppConfig.getAppConfig().getDumpDir() );
        fileChooser_.setCurrentDirectory( new File(file.getParent()) );
        fileChooser_.setSelectedFile(file);
    }
    
    
    public DumpQueueAction(QueueContainer otMainView, String title) {
	super( (JFrame) otMainView, title);
	this.otMainView_ = otMainView;
	
    }
    
    public void actionPerformedImpl(ActionEvent ae) {
	
	stdlog_.debug("!!!!!!!!!!!!!!! Dump Action Event "+ ae); 
	
	ObjectManager.getObjectManager();
	
	String instruction = "";
	
	long[] selectedQueueRowNum = otMainView_.getSelectedOpenQueueIds();
	if (selectedQueueRowNum.length == 0) {
	    return;
	}

	// Directories only, so the selected file is the directory that receives every dump file.
	fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	int opt = fileChooser_.showOpenDialog(null);
	    	    
	int selIndex = -1;

	stdlog_.debug("Ids "+ Config.getCfg().tableToUniqueId(selectedQueueRowNum[0], Queue.class));
	

	// Takes the OB ids of the first selected queue only, in the order its items view returns them;
	// any other selected queues are ignored.
	long[] order = OTViewManager.getOTViewMgr().getQueueView(selectedQueueRowNum[0]).getQueueItemsBView().getAllOBsId(false);
	
	if (opt ==  JFileChooser.APPROVE_OPTION) {
		
	    if (!fileChooser_.getSelectedFile().canWrite()) {
		String  msg = "No write permissions to dump queue to this directory";

		JOptionPane.showMessageDialog( null, 
					       new Object[]{msg}, "No write permisssions", JOptionPane.ERROR_MESSAGE);
		

		return;

	    }
	    
	    // The trailing separator lets doDump append a file name directly: with / as separator,
	    // directory dumps becomes dumps/ and then dumps/1205Flat-field.obd.
	    String dumpPath = fileChooser_.getSelectedFile().getAbsolutePath()+ File.separator;

	    final IncrementalActionAutomaton autom =
		new IncrementalActionAutomaton(new IncrementalDumpQueue(order, dumpPath), (MenuGroups) otMainView_, "Dumping....");
	    
	}

    }

    /**
     * This is a local class implementing the interface IncrementalAction.
     * A <class>IncrementalActionAutomaton</class> is used to drive this 
     * object, in order to remain responsive to user inputs,
     * 
     * @see "IncrementalActionAutomaton, InputBlocker, BlockableEDTAction"
     */
    public class IncrementalDumpQueue implements IncrementalAction {

	private long[] obIds_;
	private int objCount_;
	private String path_;

	/**
	 * Last overwrite answer, -1 until the first prompt and kept across steps; an answer of 2 stops
	 * any further prompts for the rest of this dump.
	 */
	int returnValueOpt_ = -1;

	private ObjectManager objMgr_;

      

	public IncrementalDumpQueue(long[] obs, String path) {

	    this.obIds_ = obs;
	    this.objCount_ = obIds_.length;
	    this.path_ = path;

	    objMgr_ = ObjectManager.getObjectManager();

	}

	/**
	 * Returns how many of the OB ids remain to be dumped from step i on.
	 */
	public int getNumStepsRemaining(int i) {

	    // Every id is boxed into a Long so that ObjUtils.howManyNotNull can count from index i;
	    // boxing never produces a null entry.
	    Long[] longObjs = new Long[obIds_.length];

	    for (int j=0 ; j < obIds_.length; j++)
		longObjs[j] = new Long(obIds_[j]);
	    
	    return ObjUtils.howManyNotNull(longObjs, i);
	}

	public void startOfAction() {
	}

	public void endOfAction() {
	}
	
	public void performStep(int ix) {

	    // Each failure is logged and swallowed, so one missing or unreadable OB does not stop the
	    // remaining steps.
	    try {
		doDump(obIds_[ix]);
	    } catch (ObjectNotFoundException onf) {
		stdlog_.error("Could not find OB "+obIds_[ix]+" to dump", onf);
	    } catch (ObjectIOException oio) {
		stdlog_.error("Could not read OB "+obIds_[ix]+" to dump", oio);
	    } catch (IOException ioe) {
		stdlog_.error("Could not write dump file for OB "+obIds_[ix], ioe);
	    }
	}
    
	public void doDump(long obId)	 throws ObjectIOException, ObjectNotFoundException, IOException  {

	    stdlog_.debug("@@@@@@@@@@@@@@ OB ID "+obId);
	    Class clazz = Config.getCfg().getClassFromId(obId);
	    stdlog_.debug("Class = "+clazz);
	    CalibrationBlock obj = (CalibrationBlock) objMgr_.getBusObj(Media.DBASE, obId, clazz);
	    // The file name is the id followed by the object's name with spaces turned into hyphens:
	    // id 1205 with name Flat field gives 1205Flat-field.obd.
	    String name = obId+obj.getName().replace(' ','-')+".obd";
		    
	    File tempFile = new File(path_+name);
	    // Option 2 means overwrite all without asking again
	    if (tempFile.exists() && returnValueOpt_ != 2) {
		OverwriteOptionPane opt = new OverwriteOptionPane ();
		returnValueOpt_ = opt.showOptionDialog(null, "Do you wish to overwrite previously dumped file "+name+" ?", "Overwrite files");
	    }



	    // Writes a new file, or an existing one when the latest answer was 0 or 2; any other
	    // answer leaves the file untouched and the step ends.
	    if (!tempFile.exists() || returnValueOpt_ == 0 || returnValueOpt_ == 2) {
			
		stdlog_.debug("file "+path_+name);
		FileWriter fw = new FileWriter(path_+name);
		fw.write(obj.toOBDFormat(true));
		fw.close();
	    }
	    
       }

    }

}
