/*
 * Handles an action event that sets the readme status of an observing run. It takes the view's
 * first selected object ID, loads that object from the database as a calibration block, and marks
 * its run with the status fixed at construction. It then re-runs the view's query. Lookup and I/O
 * failures are shown as error dialogs over the view's parent instead of propagating.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

class QueueItemsBView$2
  implements ActionListener
{
  private final int status;
  private final QueueItemsBView.PopupReadmeStatusListener listener;
  
  QueueItemsBView$2(QueueItemsBView.PopupReadmeStatusListener popupListener, int readmeStatus)
  {
    this.listener = popupListener;this.status = readmeStatus;
  }
  
  public void actionPerformed(ActionEvent event)
  {
    ObjectManager objectManager = ObjectManager.getObjectManager();
    long[] selectedOBIDs = this.listener.view.getSelectedOBIDs(false);
    try {
      // The object's class is resolved from its ID through the config before loading, and the
      // result is cast to CalibrationBlock.
      CalibrationBlock calibrationBlock = (CalibrationBlock)objectManager.getBusObj(Media.DBASE, selectedOBIDs[0], Config.getCfg().getClassFromId(selectedOBIDs[0]));
      
      QueueView.markReadmeStatus(calibrationBlock.getObsRun(), this.status);
      // Runs only after marking succeeds, so any caught failure skips the re-query.
      this.listener.view.startQuery();
    } catch (ObjectNotFoundException e) {
      ErrorMessages.announceNoObject(this.listener.view.getParent(), e);
    } catch (ObjectIOException e) {
      ErrorMessages.announceIOError(this.listener.view.getParent(), e);
    } catch (IOException e) {
      ErrorMessages.announceIOError(this.listener.view.getParent(), e);
    }
  }
}
