/*
 * Opens the DbWin history window for the OB selected in a container, passing its table id, or -1
 * when nothing is selected.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.obHistory.DbWin;

public class OBHistoryAction extends AbstractAction {
  
  /**
   * Kept between triggers. With the string constructor there is no container, so every trigger
   * passes -1.
   */
  private long dbId=-1;
  
  private ObjectContainer queueBrowserView_=null;
  
  public OBHistoryAction(ObjectContainer queueBrowserView) {
    super("OB History");
    queueBrowserView_ = queueBrowserView;
  }
  
  public OBHistoryAction(String str) {
    super(str);
  }
  
  public void actionPerformed(ActionEvent ev) {
    if (queueBrowserView_!=null) {
      long obId=queueBrowserView_.getSelected();
      if (obId!=-1) {
        dbId=Config.getCfg().uniqueToTableId(obId);
      } else {
        dbId=-1;
      }
    }
    
    DbWin dbWin=DbWin.getInstance((int)dbId);
    
    dbWin.show();
  }
}
