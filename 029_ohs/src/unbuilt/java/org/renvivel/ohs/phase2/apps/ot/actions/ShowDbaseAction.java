/*
 * Opens the repository browser's database window, sized to fit its contents, when the action
 * fires. If the window cannot be loaded, the ObjectIOException is logged and the user gets a
 * warning dialog instead.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.RepositoryBrowserView;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Show the repository browser window.
 *  
 */
public class ShowDbaseAction extends ActionSuperclass {
  private static Category stdlog_ = Category
      .getInstance(org.renvivel.ohs.phase2.apps.ot.actions.ShowDbaseAction.class);

  /**
   * Constructor.
   * 
   * @param otView
   *          parent view
   */
  public ShowDbaseAction(OTMainView otView) {
    super(otView, "Repository Browser");
  }

  public void actionPerformedImpl(ActionEvent e) {
    try {
      // getDbaseWindow may throw ObjectIOException, which the catch below handles.
      JFrame dbaseWindow = RepositoryBrowserView.getDbaseWindow();
      // pack lays the window out at its preferred size before show makes it visible.
      dbaseWindow.pack();
      dbaseWindow.show();
    } catch (ObjectIOException ex) {
      stdlog_.error(ex);
      // A null parent centres the dialog on screen, and each array element is shown on its own
      // line.
      JOptionPane.showMessageDialog(null, new Object[] {
          "Your objects in the ESO database could not be displayed.",
          "This is usually because the server at ESO cannot be contacted for some reason.",
          " ", "Check your Internet connection to ESO and try again.",
          "If error persists, contact ESO User Support." },
          "Connection Error", javax.swing.JOptionPane.WARNING_MESSAGE);
    }
  }
}
