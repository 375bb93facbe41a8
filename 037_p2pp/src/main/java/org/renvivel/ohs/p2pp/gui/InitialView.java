package org.renvivel.ohs.p2pp.gui;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.richclient.application.support.AbstractView;

/**
 * 
 * Empty view: place holder before login.
 * 
 *
 */
public class InitialView extends AbstractView {

  /**
   * Sets up the simple panel to display
   * 
   * @return a very simple panel
   */
  @Override
  protected JComponent createControl() {
    // A fresh empty panel each time the control is created.
    return new JPanel();
  }
}
