/*
 * Main application window: on construction it joins the shared set of windows that ChangeFontSize
 * resizes, then takes its icon from the rich-client image service.
 */
package org.renvivel.ohs.p2pp.gui;

import javax.swing.JFrame;

import org.springframework.richclient.application.Application;
import org.springframework.richclient.image.ImageSource;

/**
 * 
 * Main windows for the OHS application.
 * 
 * 
 */
public class DbbFrame extends JFrame {
  private static final long serialVersionUID = 1L;

  public DbbFrame() {
    // Registering here makes every font-size command also apply to this frame.
    ChangeFontSize.registerFrame(this);
    ImageSource imageSource = (ImageSource) Application.services().getService(
        ImageSource.class);
    setIconImage(imageSource.getImage("applicationInfo.image"));
  }

}
