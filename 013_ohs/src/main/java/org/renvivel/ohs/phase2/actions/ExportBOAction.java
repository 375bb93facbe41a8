package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.File;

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
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Export;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Action used to export a selection of Business Objects in an ASCII format.
 * The user is prompted for the export directory. For every exported
 * Business Object a separate file is created with a name that is
 * the Business Object's <Object Name>.<Object suffix>x. When such a file
 * already exists the user is asked whether it should be overwritten.
 * If no objects are selected an error message is shown.
 */
public class ExportBOAction extends ActionSuperclass {
    
    private Media device_;
    private ObjectContainer folderView_;
    private boolean version2_;
    private int returnValue_;
    private boolean allOBs_=false;
    
    /* Option for the return value of the overwrite JoptionPane  */
    private static final int YES_OPTION = 0;
    private static final int NO_OPTION = 1;
    private static final int YES_TO_ALL_OPTION = 2;
    private static final int CANCEL_OPTION = 3;  
    
    /**
     * One chooser shared by all instances, so the directory picked last time is offered again on
     * the next export.
     */
    private static SwingFileChooser fileChooser_ = new SwingFileChooser();

    /* Set the default directory */
    static {
	// Runs once when the class loads: the dialog opens in the parent of the configured export
	// directory, with that directory preselected.
	File expDir = new File(AppConfig.getAppConfig().getExpDir());
	fileChooser_.setCurrentDirectory(expDir.getAbsoluteFile().getParentFile());
	fileChooser_.setSelectedFile(expDir);
    }

    /**
     * Constructor
     * @param device The Media
     * @param folderView the folder containing the selected files
     * @param name The string to use to display the action
     * @param version The format flag passed to the export.
     * @param allOBs If true all the objects of the folder are exported,
     *               otherwise only the selected ones.
     */
    public ExportBOAction(Media device, ObjectContainer folderView,
			  String name, boolean version,boolean allOBs) {
	super((JComponent) folderView, name);
	version2_ = version;
	device_ = device;
	folderView_ = folderView;
	allOBs_ = allOBs;
    }

    /**
     * Constructor
     * @param device The Media
     * @param folderView the folder containing the selected files
     * @param name The string to use to display the action
     * @param version The format flag passed to the export.
     */
    public ExportBOAction(Media device, ObjectContainer folderView,
			  String name, boolean version) {
	super((JComponent) folderView, name);
	version2_ = version;
	device_ = device;
	folderView_ = folderView;
    }

    /**
     * Constructor for a container that is not itself a component.
     * @param comp the component the action belongs to
     */
    public ExportBOAction(Media device, ObjectContainer folderView, JComponent comp,
			  String name, boolean version, boolean allOBs) {
	super(comp, name);
	version2_ = version;
	device_ = device;
	folderView_ = folderView;
	allOBs_ = allOBs;
    }

    public ExportBOAction(Media device, ObjectContainer folderView, JComponent comp,
			  String name, boolean version) {
	this(device, folderView, comp, name, version, false);
    }

    public ExportBOAction(Media device, JComponent comp, ObjectContainer folderView,
			  String name, boolean version) {
	this(device, folderView, comp, name, version, false);
    }
    
    public void actionPerformedImpl(ActionEvent ev) {
 
	Long[] idLongs;
     
	// The four-argument constructor leaves allOBs_ false, so it exports only the selection.
	if(allOBs_)
	    idLongs = folderView_.getAll();
	else	
	    idLongs = folderView_.getAllSelected();
     
	Object[] options = {"Yes", "No", "Cancel"};
	// With nothing to export, only an error is shown and the directory chooser never opens.
	if (idLongs.length==0) {
	    JOptionPane.showMessageDialog(
		folderView_.getTopLevelAncestor(),
		new Object[] {"There are no selected objects.", 
		    "Which objects should be Exported ?"},
		"Nothing selected", JOptionPane.ERROR_MESSAGE);
       
	    return;
	}
                           
	// Set on every run because the chooser is static and shared.
	fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
       
	int response = fileChooser_.showDialog(null, "Select Export Directory ");
	if ( (response == JOptionPane.CANCEL_OPTION) ||  
	     (response == JFileChooser.ERROR_OPTION) ) {
	    return;
	}
                   
	// Any response other than approve ends the action without exporting.
	if ( response == JFileChooser.APPROVE_OPTION) {
	    File f = fileChooser_.getSelectedFile();
           
	    // Checked once on the chosen directory before any step runs, so a read-only target gives
	    // one message instead of one failure per object.
	    if (!f.canWrite()) {
		JOptionPane.showMessageDialog(
		    null,
		    new Object[] {"No write permissions to export to this directory"}, 
		    "No write permisssions", JOptionPane.ERROR_MESSAGE);
		return;
	    }       
           
	    IncrementalAction exportTask;
           
	    // Objects are read from the folder's media and written under the absolute path of the
	    // chosen directory.
	    exportTask = new IncrementalExport( folderView_.getMedia(), f.getAbsolutePath(), idLongs );
           
	    /* Create an instance of the automaton */
           
	    IncrementalActionAutomaton iaa =
		new IncrementalActionAutomaton(
		    exportTask, (JFrame)(folderView_.getTopLevelAncestor()),
		    "Exporting..." );
	}
       
    }
    
    /** Inner class to export the Business Objects */
    public class IncrementalExport implements IncrementalAction  {
        
	private ObjectManager objMgr = ObjectManager.getObjectManager();
	private Long[] idLongs_;
	private Media device_;
	private String dir_;
        
	Export export_ = new Export();
        
	/**
	 * Constructor 
	 */
        public IncrementalExport(Media device, String dir, Long[] idLongs) {
	    device_ = device;
	    dir_ = dir;
	    idLongs_ = idLongs;
	}
 
	/**
	 * Counts the non-null ids from counter onward; performStep skips null entries in the same way.
	 */
	public int getNumStepsRemaining(int counter) {
	    return ObjUtils.howManyNotNull(idLongs_, counter);
	}
    
	public void startOfAction() {
	    // Resets the overwrite answer at the start of each run, so a "yes to all" from an earlier
	    // export does not carry over.
	    returnValue_ = JOptionPane.CLOSED_OPTION;
	}
    
	public void endOfAction() {

	} 
    
	/*
	 * The overwrite choice is kept in "returnValue_" between the steps,
	 * so that after "yes to all" the question is not asked again.
	 */      
	public void performStep(int counter) {
	    if ( idLongs_[counter] != null)
		doExport(idLongs_[counter]);
	}  
    
	/**
	 * Method that performs the export.
	 */
	public void doExport(long id) {
	    /* Get the obect */
	    try {
		Class objType = Config.getCfg().getClassFromId(id);
		BusinessObject bobj = (BusinessObject)objMgr.getBusObj(
		    device_, id, objType);
	   
		String suffix = null;
		// Calibration blocks get the suffix "ob", so their files end in ".obx".
		if(objType.equals(org.renvivel.ohs.dfs.CalibrationBlock.class))
		    suffix = "ob";
		else
		    suffix = BusinessObject.getSuffix(objType); 
		
		// A blank or null name skips only this object; the other steps still run.
		if((bobj.getName()==null)||(bobj.getName().trim().length()==0)){
		     JOptionPane.showMessageDialog(
		            folderView_.getTopLevelAncestor(),
	                    new Object[] {"You can not export a file without a name.", 
		            "Please enter a name in the name field."},"Blank Name",
	                    JOptionPane.ERROR_MESSAGE);
		    return;
		}
		
		// Spaces become underscores: "My OB" with suffix "ob" gives <dir>/My_OB.obx. f is used
		// only to test for an existing file, and the export call receives the directory.
		File f = new File(dir_ + File.separator + 
			                bobj.getName().replace(' ', '_')+ 
				        "." + suffix + "x");
                	
		// Asks only for an existing file when no "yes to all" has been given. After any other
		// answer, the next existing file asks again.
		if (f.exists() && (returnValue_ != YES_TO_ALL_OPTION)) {                
		    OverwriteOptionPane overwriteOptionPane = new OverwriteOptionPane();
		    returnValue_=overwriteOptionPane.showOptionDialog(
			          (JFrame)(folderView_.getTopLevelAncestor()),
				  "Do you wish to overwrite previously " +
				  "exported file(s) " + 
				  bobj.getName().replace(' ', '_') + 
				  "." + suffix + "x ? ", 
				  "Overwrite files");
		}

		// Writes when the file is new or the answer was yes or yes to all; any other answer skips
		// this object.
		if (!f.exists() || (returnValue_ == YES_OPTION) ||
		                   (returnValue_ == YES_TO_ALL_OPTION))    {                
		    export_.export(dir_, bobj, version2_, device_);
		}
    	    }
	    catch (ObjectNotFoundException onfe) {
		// Missing objects and I/O errors are reported and the run goes on with the next id.
		ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), onfe);
	    } 
	    catch (ObjectIOException ioe) {            
		ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), ioe);
	    } 
	    catch (RuntimeException re) {
		// Runtime errors are printed and rethrown; other checked exceptions are only printed.
		re.printStackTrace();
		throw re;
	    } 
	    catch (Exception e1) {
		e1.printStackTrace();
	    }
	}
    }    
 
    
}
