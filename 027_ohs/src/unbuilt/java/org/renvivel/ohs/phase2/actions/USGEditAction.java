/*
 * Swing action that takes the object selected in the container, loads it from the phase 2 database
 * as a CalibrationBlock, reads the user support details stored for its observing run and opens the
 * shared edit view on them. When nothing is selected or no object is found, an error dialog is
 * shown and nothing is opened.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;

/**
 * An action to edit a USG file associated with an OB.
 */

public class USGEditAction extends AbstractAction 
{
  private static Logger   stdlog_ = Logger.getLogger(USGEditAction.class);
  private JTable          table_;
  private ObjectContainer objectContainer_;

  /**
   * Creates a new action to edit the user support file of the selected OB's run.
   * 
   */
  public USGEditAction(ObjectContainer objectContainer)
  {
    super("Edit User Support File");
    objectContainer_ = objectContainer;

  }

  /**
   * Opens the user support file of the selected OB's observing run for editing.
   */
  private void editUSGFile()
  {
    ObjectManager objMgr = ObjectManager.getObjectManager();
    try
    {
      // Both null and -1 are treated as no selection.
      Long idVal = objectContainer_.getSelected();
      if ((idVal == null) || idVal.longValue() == -1)
      {
        JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(), new Object[]
        { "No OB Selected." }, "No OB Selected", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // The class is resolved from the id so getBusObj loads the right type; the selected object
      // must be a CalibrationBlock or the cast throws.
      Class objType = Config.getCfg().getClassFromId(idVal);
      CalibrationBlock cb = (CalibrationBlock) objMgr.getBusObj(Media.PHASE2_DB, idVal, objType);
      // A missing object gets the same message as an empty selection.
      if(cb==null)
      {
          JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(), new Object[]{"No OB Selected."}, "No OB Selected", JOptionPane.ERROR_MESSAGE);
          return;
      }
      
      OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
      ObservingRun obsRun = cb.getObsRun();

      // The details are looked up by the observing run's id, not by the selected block's id.
      USDReadmeDatails usdDetails=USDFileDBIO.read(obsRun.getId());
      
      // When no details are stored for the run, nothing is shown and no message appears; otherwise
      // the single USDEditView instance is loaded with the run and its details.
      if(usdDetails!=null)
      {
        USDEditView usgEditView = USDEditView.getInstance();
        usgEditView.init(obsRun,usdDetails);
      } 
    }
    catch (ObjectIOException ex)
    {
      // Persistence failures are reported in dialogs instead of being thrown to the caller.
      ErrorMessages.announceIOError(table_, ex);
    }
    catch (ObjectNotFoundException ex)
    {
      ErrorMessages.announceNoObject(table_, ex);
    }

  }

  /**
   * Called whenever this event fires.
   */
  public void actionPerformed(ActionEvent e)
  {
    // The event itself is not used; every firing repeats the whole lookup for the current
    // selection.
    editUSGFile();
  }
}
