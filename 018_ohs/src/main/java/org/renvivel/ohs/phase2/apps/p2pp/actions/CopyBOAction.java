/*
 * Copies one part of the object shown by the selector onto the shared local clipboard, where the
 * part is chosen by the class given at construction. An observation block yields a copy of its
 * target, constraint set or observation description, or its user comments when the class is
 * String. A calibration block yields its observation description, and a target yields a copy of
 * itself. Results are wrapped in a BOSelection under the business-object flavor, and clipboard
 * listeners are always notified at the end.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.phase2.apps.p2pp.BOSelection;
import org.renvivel.ohs.phase2.apps.p2pp.LocalClipboard;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.phase2.apps.p2pp.PropertyClipboard;

public class CopyBOAction extends ActionSuperclass {
  
  /**
   * Class that picks which part of the displayed object is copied; String stands for the user
   * comments.
   */
  private Class objType_;
  
  private ObjectSelector objSelector_;
  
  public CopyBOAction(ObjectSelector objSelector, JFrame parentFrame, Class objType, String title) {
    super(parentFrame, title);
    objType_ = objType;
    objSelector_ = objSelector;
  }
  
  public void actionPerformedImpl(ActionEvent e) {
    PropertyClipboard clipboard = LocalClipboard.CLIPBOARD;
    Persistence.getInstance();
    
    BusinessObject copy = null;
    BusinessObject sel = objSelector_.getDisplayedObject();
    if (sel instanceof ObservationBlock) {
      ObservationBlock ob = (ObservationBlock)sel;
      if (objType_.equals(Target.class)) {
        copy = ob.getTarget().copy();
      }
      if (objType_.equals(ConstraintSet.class)) {
        copy = ob.getConstraintSet().copy();
      }
      if (objType_.equals(ObservationDescription.class)) {
        copy = ob.getOd().copy();
      }
      // Comments go onto the clipboard directly; copy stays null, so the block after the type
      // checks does not replace them.
      if (objType_.equals(String.class)) {
        BOSelection sel2 = new BOSelection(ob.getUserComments(), LocalClipboard.BO_FLAVOR);
        clipboard.setContents(sel2, sel2);
      }
    }
    else if (sel instanceof CalibrationBlock) {
      CalibrationBlock cb = (CalibrationBlock)sel;
      if (objType_.equals(ObservationDescription.class)) {
        copy = cb.getOd().copy();
      }
    }
    else if (sel instanceof Target) {
      Target t = (Target)sel;
      if (objType_.equals(Target.class)) {
        copy = t.copy();
      }
    }
    
    if (copy != null) {
      BOSelection sel2 = new BOSelection(copy, LocalClipboard.BO_FLAVOR);
      clipboard.setContents(sel2, sel2);
    }
    // Fires even when nothing matched, for example a target shown while the class is
    // ConstraintSet.
    clipboard.firePropertyChangeEvent();
  }
}
