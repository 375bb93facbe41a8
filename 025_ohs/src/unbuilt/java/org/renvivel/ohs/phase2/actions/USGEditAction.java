/*
 * Handles the "USG Edit File" action: takes the id selected in the object container, loads that
 * object from the phase 2 database, finds its observing run, reads the run's USD readme details
 * and loads both into the shared USDEditView. An empty selection or a missing object shows a "No
 * OB Selected" message. Read and lookup failures are reported through ErrorMessages instead of
 * propagating.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase2.USDFileDBIO;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenCommentsAction;
import org.renvivel.ohs.phase2.apps.ot.gui.CommentDialog;

/**
 * Action to open the USG edit window for the run of the currently selected OB.
 */
public class USGEditAction extends AbstractAction {
    /**
     * Logger. 
     */
    private static Logger stdlog_ = Logger.getLogger(OpenCommentsAction.class);
    
    /**
     * The dialog to display the observation block comments.
     */
    private static CommentDialog dialog_ = new CommentDialog();

    /**
     * The action can reference the table. 
     */
    private JTable table_;
    
    /**
     * The JTable is contained in an object container.
     */
    private ObjectContainer objectContainer_;
    /**
     * Constructor.
     * @param objectContainer the object container to use
     */
    public USGEditAction(ObjectContainer objectContainer) {
        super("USG Edit File");
        this.objectContainer_ = objectContainer;
    }
    
    /**
     * Edit USG File of currently selected OB in table
     */
    private void editUSGFile() {
        try {
            ObjectManager manager = ObjectManager.getObjectManager();
            // The container returns null when nothing is selected, and the method stops after
            // telling the user.
            Long id               = objectContainer_.getSelected();
            if (id == null)
            {
                JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(),
                        new Object[] { "No OB Selected." }, "No OB Selected",
                        JOptionPane.ERROR_MESSAGE);
                return;   
            }
            // The class is taken from the id's configuration so getBusObj can build the right
            // type. The result is cast, so the selected object must be a CalibrationBlock.
            Class clazz           = Config.getCfg().getClassFromId(id);
            
            CalibrationBlock ob 
                = (CalibrationBlock)manager.getBusObj(Media.PHASE2_DB, id, clazz); 

            if (ob == null)
            {
                JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(),
                        new Object[] { "No OB Selected." }, "No OB Selected",
                        JOptionPane.ERROR_MESSAGE);
                return;                
            }

            OHSPersistence ohsPersistence = (OHSPersistence)ObjectManager.getObjectManager();
            
            ObservingRun run = ob.getObsRun();
            USDEditView edit = USDEditView.getInstance();
            // The details are read before init. If the read throws ObjectIOException, the window
            // keeps its current run and the error is shown.
            edit.init(run, USDFileDBIO.read(run.getId()));
            edit.show();
            
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(table_, e);
            
        } catch (ObjectNotFoundException e) {
            ErrorMessages.announceNoObject(table_, e);
            
        }
    }
    
   
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // All work happens in editUSGFile; the event itself is not used.
        editUSGFile();            
    }
}
