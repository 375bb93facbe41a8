/*
 * Adapts a JSpinnerInt to GuiAdaptor. Unlike the other adaptors, it writes each user change
 * straight to the object, through the DocView given to addDocView, without waiting for focus loss.
 * The loading_ flag keeps values pushed in by setValue from being written back.
 */
package org.renvivel.ohs.docview.gui;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.dbb.gui.JSpinnerInt;

/**
 * gui adaptor for JSpinnerInt
 */
public class SpinnerIntAdaptor implements GuiAdaptor, ChangeListener {

    // [implementation of GuiAdaptor interface]
    public void setForeground(final Color color) {
        spinner_.setForeground(color);
    }

    public void setEnabled(final boolean b) {
        spinner_.setEnabled(b);
    }

    public boolean isEnabled() {
        return spinner_.isEnabled();
    }

    public void setValue(final String val) {
        if (val != null) {
            // loading_ marks this as a programmatic change. finally resets it even when the text
            // is not an integer and the parse throws.
            loading_ = true;
            try {
                spinner_.setValue(new Integer(val).intValue());
            } finally {
                loading_ = false;
            }
        }
    }

    public String getValue() {
        int spinner_Value = spinner_.getValue();
        return String.valueOf(spinner_Value);
    }

    public void setModified(final boolean val) {
        modified_ = val;
    }

    public boolean isModified() {
        return modified_;
    }

    /**
     * setValue also fires this; changes made while loading a value are ignored.
     */
    public void stateChanged(final ChangeEvent ce) {
        if (loading_)
            return;
        setModified(true);
        // addDocView must have been called before the user first changes the spinner, because this
        // call goes through docView_.
        docView_.updateObjectFromGui();
    }

    private JSpinnerInt spinner_;
    private DocView docView_;
    private boolean modified_;
    private boolean loading_;

    public void addDocView(final DocView docview) {
        docView_ = docview;
    }

    public SpinnerIntAdaptor(final JSpinnerInt spinnerInt) {
        spinner_ = spinnerInt;
        spinner_.addChangeListener(this);
    }
}
