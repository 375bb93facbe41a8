/*
 * Swing action that opens the status history browser for the item selected in a container view,
 * converting the view's unique id into a table id through the shared configuration first.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.readmestatushistory.ReadmeStatusHistoryBrowser;

public class ReadmeStatusHistoryAction extends AbstractAction {

  /**
   * Survives between invocations; -1 marks no selection.
   */
  private long dbId=-1;

  /** View that contains the selected obs block */
  private ObjectContainer queueBrowserView_ = null;

  public ReadmeStatusHistoryAction(ObjectContainer anObjectContainer) {
	super ("Status History");

    queueBrowserView_ = anObjectContainer;
  }

  /**
   * No view is held, so every invocation opens the browser for id -1.
   */
  public ReadmeStatusHistoryAction(String aName) {
    super (aName);
  }

  public void actionPerformed (ActionEvent ev) {

     // Resolve the selected obsBlock
     if (queueBrowserView_ != null) {
         long id=queueBrowserView_.getSelected();
         if (id != -1) {
           dbId=Config.getCfg().uniqueToTableId(id);
         } else {
           dbId=-1;
         }
      }

     // Narrowed to int before lookup.
     ReadmeStatusHistoryBrowser.getInstance((int)dbId).show();

  }
}
