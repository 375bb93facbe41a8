/*
 * Swing table UI that installs its own focus listener through createFocusListener. That listener
 * ignores focus gains and hands focus losses to the BasicTableUI handler.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.plaf.basic.BasicTableUI;

class DbbTableUI extends BasicTableUI {

  public static class DbbFocusHandler extends BasicTableUI.FocusHandler  {

      private DbbTableUI tableUi;

      /**
       * A gain does nothing here, so the base handler's focus-gain handling is skipped.
       */
      public void focusGained (FocusEvent evt) {
      }

      public void focusLost (FocusEvent evt) {
	  super.focusLost (evt);
      }

      public DbbFocusHandler (DbbTableUI ui) {
	  // FocusHandler is an inner class of BasicTableUI
	  ui.super ();
	  tableUi = ui;
      }

  }

  protected FocusListener createFocusListener () {
      return new DbbFocusHandler (this);
  }

}
