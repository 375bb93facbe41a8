/*
 * Subclass of the core TextDisplayWidget that adds nothing: each constructor passes its arguments
 * straight to the matching superclass constructor, so all behaviour comes from the core class.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.Font;
import java.awt.Window;

/**
 * The text report window of the older packages: the ohs.core widget under the
 * name its callers in ohs.gui.widgets use.
 */
public class TextDisplayWidget extends org.renvivel.ohs.core.gui.widgets.TextDisplayWidget {

  public TextDisplayWidget() {
    super();
  }

  public TextDisplayWidget(String title) {
    super(title);
  }

  public TextDisplayWidget(String title, boolean saveOption, boolean openOption, boolean printOption) {
    super(title, saveOption, openOption, printOption);
  }

  public TextDisplayWidget(String title, boolean saveOption, boolean openOption, boolean printOption, Font font) {
    super(title, saveOption, openOption, printOption, font);
  }

  /**
   * The parent window is passed on as given, together with the title, the save, open and print
   * switches, and the font.
   */
  public TextDisplayWidget(Window parent, String title, boolean saveOption, boolean openOption, boolean printOption, Font font) {
    super(parent, title, saveOption, openOption, printOption, font);
  }
}
