package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.ot.dbb.OTDbbView;

/**
 * this action wraps the menu command for the deselect all action.
 */
public class DeselectAllAction extends AbstractAction {

    private OTDbbView dbbView_;

    /**
     * the constructor.
     * @param dbbView the database Browser view
     */
    public DeselectAllAction(OTDbbView dbbView) {
      super("Deselect All");
      dbbView_=dbbView;
    }

  /**
   * perform the action.
   * @param e not used
   */
  public void actionPerformed(ActionEvent e) {
    // Clears only the browser's selection; no objects are changed.
    dbbView_.clearSelection();
  }
}
