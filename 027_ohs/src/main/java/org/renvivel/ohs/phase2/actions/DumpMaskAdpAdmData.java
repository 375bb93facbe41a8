/*
 * Writes the contents of parameter-file parameters whose names contain INS.ADP or INS.ADM to files
 * in a directory the user picks, for each selected calibration block. actionPerformedImpl checks
 * the container's selection and asks for a writable directory through a chooser shared by all
 * instances. It then hands the ids to an IncrementalDump, which IncrementalActionAutomaton runs
 * one id per step. Each step loads one block from the database, walks the parameter list of its
 * first template signature and writes each matching parameter through dumpFilename. Errors are
 * announced per block, and the automaton then moves on to the next id.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Implement an action to dump the adp and adm parameter file data in to the
 * file system.
 */
public class DumpMaskAdpAdmData extends ActionSuperclass {
	
     /**
      * Supplies the selected ids and the top-level window used as parent for every dialog and
      * error message.
      */
     private ObjectContainer objectContainer_;
     
    /* Defining a private Chooser for all the instances of this class*/
     private static SwingFileChooser fileChooser_;
     
     /* Initializing the chooser in a static block, shared by all instances */
     static{
		// Runs once when the class loads. The start directory is the parent of the configured
		// parameter directory, with the parameter directory itself preselected, and every later
		// run reuses this one chooser instance.
		fileChooser_ = new SwingFileChooser();
		File paramDirFile = new File(AppConfig.getAppConfig().getParameterDir());
		fileChooser_.setCurrentDirectory(new File(paramDirFile.getParent()));
		fileChooser_.setSelectedFile(paramDirFile);
	}
	
     public DumpMaskAdpAdmData(ObjectContainer objectContainer, JFrame frm) {
		super(frm, "Dump Adp/Adm...");
		objectContainer_ = objectContainer;
	}

	public DumpMaskAdpAdmData(ObjectContainer objectContainer) {
		// The container itself is cast to JComponent, so this constructor needs an ObjectContainer
		// that is also a Swing component, or a ClassCastException is thrown.
		super((JComponent)objectContainer, "Dump Adp/Adm...");
		objectContainer_ = objectContainer;
	}
	
	public DumpMaskAdpAdmData(ObjectContainer objectContainer, JComponent comp) {
		super(comp, "Dump Adp/Adm...");
		objectContainer_ = objectContainer;
	}
  
    public void actionPerformedImpl(ActionEvent ev){
        int response;
        // set up the selection in the viewing object
        Long[]  obIds = objectContainer_.getAllSelected();
        // A null or empty selection ends the action after an error dialog, so no directory is
        // asked for and nothing is written.
        if ((obIds == null) || (obIds.length <= 0)) {
				JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(),
				                              new Object[] {"There are no selected OB's"," ",
				                                            "You must first select OB items in the list"},
							      					"Nothing selected",
				                              JOptionPane.ERROR_MESSAGE);
				return;
			}
		// The selection mode is set again on each run because the chooser is shared by every
		// instance.
		fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);	
		response = fileChooser_.showDialog(objectContainer_.getTopLevelAncestor(),
		                                          "Select Dump Directory");
		// Response 2 and ERROR_OPTION end the action; only APPROVE_OPTION leads on to the dump
		// below.
		if ((response == 2) ||
		     (response == JFileChooser.ERROR_OPTION))
				return; 
				
		if(response == JFileChooser.APPROVE_OPTION){
			File selectedDir = fileChooser_.getSelectedFile();
			// Only the directory's write permission is checked; files with the same names already
			// inside it are overwritten by dumpFilename.
			if (!selectedDir.canWrite()) {
				JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(),
				                              new Object[] {"No write permissions to export to this directory"},
					    					"No write permisssions",  JOptionPane.OK_OPTION);
			} else {
				// The top-level ancestor must be a JFrame for this cast. The automaton drives the
				// IncrementalDump one id at a time.
				new IncrementalActionAutomaton(new IncrementalDump(obIds,selectedDir.getAbsolutePath()),
		    						           (JFrame)objectContainer_.getTopLevelAncestor(), "Dumping Adp/Adm...");
			}
		}
	}
      
  
	public class IncrementalDump implements IncrementalAction {
      private Long[] idLongs_;
      /**
       * Collects the names of the parameters written, in the order they were dumped.
       */
      private Vector<String> dumpVec =  new Vector<String>();
      private String dumpPath;
           
      
      public IncrementalDump(Long[] idLongs, String path) {
          idLongs_ = idLongs;
          dumpPath = path;
      }


      /**
       * Delegates the count to ObjUtils.howManyNotNull, given the id array and the current
       * counter.
       */
      public int getNumStepsRemaining(int counter) {
      			return ObjUtils.howManyNotNull(idLongs_, counter);
      }
  
      /**
       * No setup is needed, because each step writes its files directly.
       */
      public void startOfAction() {
      }

      

      public void endOfAction() {
      }

      public void performStep(int counter) {
            // retrieve the obs block object

        CalibrationBlock cb;
        TemplateSignature ts;
        ObjectManager objMgr;
        Class objType;
        objMgr = ObjectManager.getObjectManager();
        // The class is looked up from the id, but the object is read from Media.DBASE. The loaded
        // object must be a CalibrationBlock, or the cast throws a ClassCastException that is not
        // caught here.
        objType = Config.getCfg().getClassFromId(idLongs_[counter]);
    	try {
    		System.out.println("Object Type "+objType);
    		cb = (CalibrationBlock)objMgr.getBusObj(Media.DBASE, idLongs_[counter], objType);
    		// Only the first template signature of the block is searched.
    		ts = cb.firstTS();
			Parameter[] pList = ts.getParamList();
			for(int i=0; i<pList.length; i++) {
				// This is a substring match, so any name containing INS.ADP or INS.ADM qualifies.
				// Such parameters must be ParamFileParameter instances for the cast below.
				if ((pList[i].getName().indexOf("INS.ADP") != -1)
				|| (pList[i].getName().indexOf("INS.ADM") != -1)){
					// An IOException here leaves the loop, so the remaining parameters of this
					// block are skipped, while later blocks are still processed.
					dumpFilename((ParamFileParameter)pList[i],dumpPath);
					dumpVec.addElement(pList[i].getName());
				}
			} 
    	} catch (ObjectNotFoundException e) {
    		// The error is shown against the container's window and the step ends normally, so the
    		// automaton continues with the next id.
    		ErrorMessages.announceNoObject(objectContainer_.getTopLevelAncestor(), e);
    	} catch (ObjectIOException e) {
    		ErrorMessages.announceIOError(objectContainer_.getTopLevelAncestor(), e);
    	} catch (java.io.IOException e){
    		ErrorMessages.announceIOError(objectContainer_.getTopLevelAncestor(), e);
    	}
    }
 }
 	
 /**
  * Writes the bytes of the parameter's value, in the platform default charset, to a file named by
  * the parameter's filename inside directory. A null or empty filename writes nothing. The method
  * is static, so it needs no action instance.
  */
 public static void dumpFilename(ParamFileParameter param, String directory) throws 
                                                                 java.io.IOException {
         String filename = param.getFilename();
         if ((filename != null) && (filename.length() > 0)) {
         	File outFile = new File(directory+java.io.File.separator+filename);
         	java.io.FileOutputStream writeStream = new java.io.FileOutputStream(outFile);
			writeStream.write(param.getValue().getBytes());
			writeStream.close();
         }
 }
}
