/*
 * Opens a fresh SchedRepView each time the action fires and disposes the one this action opened
 * before. The new frame gets a padded oval border and a preferred size of two thirds of the
 * screen.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.core.gui.utilities.OvalBorder;
import org.renvivel.ohs.gui.SchedRepView;

public class SchedRepViewAction extends AbstractAction
{
  private SchedRepView schedFrame;
  private static final long serialVersionUID = 1L;

  public SchedRepViewAction(String name) {
    super(name);
  }

  public void actionPerformed(ActionEvent arg0)
  {
    if (schedFrame != null) {
      schedFrame.dispose();
    }
    schedFrame = new SchedRepView();
    ((JPanel) schedFrame.getContentPane()).setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),  
    		new OvalBorder(7, 7)));

    // Get the screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // Display the schedView window at 2/3 of the screen
    int width = screenSize.width / 3 * 2;
    // Dividing before multiplying truncates first: a 1366 by 768 screen gives 455*2 = 910 by 256*2
    // = 512.
    int height = screenSize.height / 3 * 2;
    Dimension preferredSize = new Dimension(width, height);
    // The computed size is handed to rememberPositionAndSize as the preferred size, keyed by the
    // SchedRepView class.
    ApplicationUtilities.rememberPositionAndSize(SchedRepView.class, schedFrame, preferredSize);

    schedFrame.pack();
    schedFrame.setVisible(true);
  }
  

}
