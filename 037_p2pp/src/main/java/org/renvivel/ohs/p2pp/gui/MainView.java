package org.renvivel.ohs.p2pp.gui;

import javax.swing.JComponent;

import org.renvivel.ohs.gui.RunViewPanel;
import org.springframework.richclient.application.support.AbstractView;

/**
 * 
 * Main view
 * 
 */
public class MainView extends AbstractView {

  /**
   * The main panel for this view
   */
  private RunViewPanel mainPanel;

  /**
   * Setup the main panel for this view
   * 
   * @return the main panel
   */
  @Override
  protected JComponent createControl() {
    // Returns null if setMainPanel has not been called before the view builds its control.
    return mainPanel;
  }

  public RunViewPanel getMainPanel() {
    return mainPanel;
  }

  public void setMainPanel(RunViewPanel mainPanel) {
    this.mainPanel = mainPanel;
  }

}
