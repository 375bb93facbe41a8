/*
 * Installs a focus handler through BasicTableUI's createFocusListener hook. Its focusGained is
 * empty, while focusLost still runs the inherited handling.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.plaf.basic.BasicTableUI;

/**
 * The look of a DbbTable: a table gaining the focus keeps its selection
 * and is not repainted; losing it is handled as usual.
 */
class DbbTableUI extends BasicTableUI {

    public static class DbbFocusHandler extends BasicTableUI.FocusHandler {

        /**
         * The given UI becomes the enclosing instance of the inherited inner FocusHandler, so the
         * handler acts on that UI's table.
         */
        public DbbFocusHandler(DbbTableUI ui) {
            // FocusHandler is an inner class of BasicTableUI
            ui.super();
        }

        public void focusGained(FocusEvent evt) {
        }

        public void focusLost(FocusEvent evt) {
            super.focusLost(evt);
        }
    }

    protected FocusListener createFocusListener() {
        return new DbbFocusHandler(this);
    }
}
