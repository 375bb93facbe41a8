package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;

/**
*  This class takes care of the "Select All" action, which selects
*  all objects of the folder view. 
*/

public class SelectAllAction extends ActionSuperclass {
  ObjectContainer folderView_;

  public SelectAllAction(ObjectContainer folderView) {
    super((JComponent)folderView, "Select All");
    folderView_ = folderView;
  }

  /**
   * Selection itself is done by the folder view; this action only forwards the menu command.
   */
  public void actionPerformedImpl(ActionEvent ae) {
    folderView_.selectAllObjects();
  }

}
