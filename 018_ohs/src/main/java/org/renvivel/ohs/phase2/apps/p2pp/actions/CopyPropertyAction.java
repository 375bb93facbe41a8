/*
 * Puts one named property of the displayed block onto the shared local clipboard, each under its
 * own data flavor. The template signature of an observation block and the user comments of a
 * calibration block are the two properties handled. Any other combination leaves the clipboard
 * contents unchanged, but listeners are still notified.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.phase2.apps.p2pp.BOSelection;
import org.renvivel.ohs.phase2.apps.p2pp.LocalClipboard;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.p2pp.PropertyClipboard;

public class CopyPropertyAction extends ActionSuperclass {
  
  private String property_;
  
  private ObjectSelector objSelector_;
  
  public CopyPropertyAction(ObjectSelector objSelector, JFrame parentFrame, String property, String title) {
    super(parentFrame, title);
    property_ = property;
    objSelector_ = objSelector;    
  }
  
  public void actionPerformedImpl(ActionEvent e) {
    MainWindow.view_.getOneWin();
    PropertyClipboard clipboard = LocalClipboard.CLIPBOARD;
    BusinessObject displayed = objSelector_.getDisplayedObject();
    
    BOSelection sel2;
    int id;
    if (displayed instanceof ObservationBlock && property_.equals("TemplateSignature")) {
      ObservationBlock ob = (ObservationBlock)displayed;
      // Builds a new TemplateSignature from the block's signature and places it on the clipboard
      // instead of the block's own signature object.
      TemplateSignature templateSig = new TemplateSignature(ob.getTemplateSignature());
      sel2 = new BOSelection(templateSig, LocalClipboard.TEMPLATE_FLAVOR);
      clipboard.setContents(sel2, sel2);
      
      // 23*60*60+59*60+59 is 86399 seconds, the last second of a day; a time within 0..86399 is
      // written back as is, while any other value, such as 90000, is replaced by -86399.
      id = (int)ob.getExecTime();
      if (id >= 0 && id <= (23*60*60+59*60+59))
        ob.setExecutionTime(id);
      else
        ob.setExecutionTime(-(23*60*60+59*60+59));
    }
    
    // Separate check rather than else, so each property name is tested against the displayed
    // object on its own.
    if (displayed instanceof CalibrationBlock && property_.equals("UserComments")) {
      CalibrationBlock cb = (CalibrationBlock)displayed;
      String comment = new String(cb.getUserComments());
      sel2 = new BOSelection(comment, LocalClipboard.OB_COMMENT_FLAVOR);
      clipboard.setContents(sel2, sel2);
    }
    clipboard.firePropertyChangeEvent();
  }
}
