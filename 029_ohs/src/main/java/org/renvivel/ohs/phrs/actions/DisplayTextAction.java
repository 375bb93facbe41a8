/*
 * Shows a plain-text dump of a table view in a text window: the application name, the row count
 * and the table as printed by the view. Either of two view types can back it, one per constructor,
 * and showText uses view_ when it is set and coreView_ otherwise.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;

/**
   This action opens an editor to view a string presentation
   of the current DbbView object.
*/
public class DisplayTextAction extends ActionSuperclass {

  private JFrame parentFrame_;
  private DbbView view_;
  private String appName_;
  private String title_;
  private org.renvivel.ohs.core.dbb.client.DbbView coreView_;

  public void actionPerformedImpl(ActionEvent e) {

    Cursor c = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    showText();
    parentFrame_.setCursor(c);
  }

  private final void showText () {
    StringBuffer sb = new StringBuffer();
    sb.append("\n"+appName_);
    // When view_ is null, coreView_ supplies both the row count and the printed table.
    sb.append("\nNumber of Rows: "+(view_ != null ? view_.getRows() : coreView_.getRows())+"\n\n");
    String text = view_ != null ? view_.printTable() : coreView_.printTable();
    sb.append(text);

    // The window opens at 600 by 400, with the service name as its title.
    TextDisplayWidget xtd = new TextDisplayWidget(title_, true, false, true);
    xtd.setCurrentPathAsLast();
    xtd.setTextArea(sb.toString());
    xtd.setSize(new Dimension(600, 400));
    xtd.setVisible(true);
  }

  public DisplayTextAction(JFrame parentFrame, DbbView view, 
                           String appName, String serviceName) {
    super(parentFrame, serviceName);
    parentFrame_ = parentFrame;
    view_ = view;
    appName_ = appName;
    title_ = serviceName;
  }

  /**
   * The same action over a view of the core.dbb browsers (ViewPro's referees window).
   */
  public DisplayTextAction(JFrame parentFrame, org.renvivel.ohs.core.dbb.client.DbbView view,
                           String appName, String serviceName) {
    super(parentFrame, serviceName);
    parentFrame_ = parentFrame;
    coreView_ = view;
    appName_ = appName;
    title_ = serviceName;
  }
}
