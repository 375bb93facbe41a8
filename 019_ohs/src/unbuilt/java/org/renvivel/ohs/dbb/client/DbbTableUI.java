/*
 * Swaps in a focus handler on which gaining focus does nothing, while losing focus runs the
 * BasicTableUI behaviour.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.plaf.basic.BasicTableUI;

/** Minor overrides of BasicTableUI.
 */
class DbbTableUI extends BasicTableUI {

    protected FocusListener createFocusListener() {
	return new DbbFocusHandler(this);
    }

    public static class DbbFocusHandler 
    extends BasicTableUI.FocusHandler {

	final DbbTableUI tableUI;

        public DbbFocusHandler(DbbTableUI _tableUI) {
	    // FocusHandler is an inner class of BasicTableUI, so its constructor needs the enclosing
	    // UI instance, passed this way.
	    _tableUI.super();
	    tableUI = _tableUI;
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
	    super.focusLost(e);
        }
    }
}
