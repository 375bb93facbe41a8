package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.OTClipboard;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 * This action handles the paste events: the OB IDs in the OT clipboard
 * are appended to the QueueItemsBView.
 * 
 *
 */
public class PasteToClipboardAction extends AbstractAction {
  
  
  /**
   * QueueItemsBView 
   */
  private QueueItemsBView dbbView;
  
  /**
   * Constructor
   */
  public PasteToClipboardAction(QueueItemsBView dbbView) {
    super("Paste");
    this.dbbView=dbbView;
  }
  
  private void pasteFromOTClipboard() {
    // Every clipboard entry has to be a Long, otherwise the cast throws. An empty clipboard
    // appends nothing.
    Object[] content=OTClipboard.getContent();
    long[] set=new long[content.length];
    for(int i=0;i<content.length;i++) {
      set[i]=((Long)content[i]).longValue();
    }
    // The OB IDs are appended in clipboard order.
    dbbView.appendOBs(set);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    pasteFromOTClipboard();
  } //actionPerformed
     
} //PasteToClipboardAction
