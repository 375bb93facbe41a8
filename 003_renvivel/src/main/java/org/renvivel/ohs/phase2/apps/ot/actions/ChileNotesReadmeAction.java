/*
 * When the action fires, takes the id selected in the container and loads it as a CalibrationBlock
 * from the phase 2 database. It follows that block to its observing run and readme, then shows the
 * run's observatory notes in an edit dialog. The notes are written back for the run when the user
 * picks choice 0. On any other choice they are written only if the text differs from the loaded
 * notes and the user confirms. Lookup and I/O failures are announced in a message box rather than
 * thrown.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;
import org.renvivel.ohs.phase2.apps.ot.gui.ReadmeNotesDialog;

/**
 * Action to access an OT readMe.
 * <p>
 */
public class ChileNotesReadmeAction extends ActionSuperclass {
 
   
    /**
     * Supplies the selected id and the top-level frame used as parent of every dialog here.
     */
    private ObjectContainer objectContainer_;

   
    
    public ChileNotesReadmeAction(ObjectContainer objectContainer,String name) {
     
        // The container is cast to JComponent to act as the action's owner, so it must be a Swing
        // component.
        super((JComponent)objectContainer, name);
        objectContainer_ = objectContainer;
       
    }

    
    public ChileNotesReadmeAction(ObjectContainer objectContainer, JFrame frame, String name) {
       
        super(frame, name);
        objectContainer_ = objectContainer;
       
    }

    
    public void actionPerformedImpl(ActionEvent ev) {
      

        JFrame frm = (JFrame) objectContainer_.getTopLevelAncestor();

        OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();

        Long idVal = objectContainer_.getSelected();
        // A null or -1 selection means nothing is chosen, so a message is shown and nothing is
        // loaded.
        if (idVal == null || idVal.longValue() == -1) {
            JOptionPane.showMessageDialog(frm, new Object[] { "No OB Selected." }, "No OB Selected",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The class is derived from the id through the configuration and then used to fetch the
        // object.
        Class objType = Config.getCfg().getClassFromId(idVal);
        try {
        	
        	//1.- Obtain the corresponding obsRun from the calibrationBlock.
        	CalibrationBlock cb = (CalibrationBlock)persistence.getBusObj(Media.PHASE2_DB, idVal, objType);
        	
   		 	// A missing block is reported the same way as an empty selection.
   		 	if(cb==null){
   	           
 				JOptionPane.showMessageDialog( frm, new Object[]{
 				"No OB Selected." },
 				"No OB Selected", JOptionPane.ERROR_MESSAGE);	
 				return;
   		 }
   		 	
   		 	ObservingRun obsRun = cb.getObsRun();
   		 	
		//2.- Populate the readme from the database
   		 Readme readme = persistence.populateReadmeFileReplicate(Media.PHASE2_DB, obsRun);
   		
   		 	
		//3.- Populate the notes dialog and show it.
   		 
        USDReadmeDatails usdReadmeFileDetails = readme.getUsdReadmeFileDetails();
   		 
        // May be null, in which case the dialog is left with its own initial text.
        String observatoryNotes = usdReadmeFileDetails.getObservatoryNotes();
        
        ReadmeNotesDialog dlg = new ReadmeNotesDialog(frm);
        if(observatoryNotes!=null){
        	dlg.setReadmeNotes(observatoryNotes);
        }
        
		dlg.setVisible(true);
		
		// The notes are read back after the dialog is shown, so they hold whatever text the dialog
		// ends with.
		String notes = dlg.getReadmeNotes();
        
        // Saved notes are stored against the table id derived from the run's unique id.
        if(dlg.getUserChoice()==0)//save
        {
        	if(notes!=null){
        		USDFileDBIO.updateObservatoryNotes(notes, Config.getCfg().uniqueToTableId(obsRun.getId()));
        	}
        }
        else
        {//See if the content has changed
        	// The comparison is against the notes as loaded. If none were loaded and the dialog
        	// returns "", the two differ and the user is asked to save.
        	if(notes!=null && !notes.equals(observatoryNotes)){
        		int n = JOptionPane.showConfirmDialog(frm,
        		"Readne Notes has been edited. Do you wish to save ?", "Save", JOptionPane.YES_NO_OPTION);
        		
        	
        		if(n==JOptionPane.YES_OPTION){
        			
        			USDFileDBIO.updateObservatoryNotes(notes, Config.getCfg().uniqueToTableId(obsRun.getId()));
        		}
        	}
        }
        	
            
        } catch (ObjectNotFoundException e) {
            // After an error the method returns without writing any notes.
            ErrorMessages.announceNoObject(frm, e);
            return;
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(frm, e);
            return;
        }
        
    }



} // End class ChileNotesReadmeAction
