package org.renvivel.ohs.core.docview.gui;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.core.gui.widgets.JSpinnerInt;

/**
 * SpinnerIntAdaptor allows JSpinnerInts to cooperate with DocView objects.
 * It adds itself as a change listener to the JSpinnerInt so that changes
 * in the state of the JSpinnerInt will notify DocView and so update the object.
 * It also allows the DocView object to set and get values out of it.
 */
public class SpinnerIntAdaptor implements GuiAdaptor,ChangeListener {
    
    /**
     * This is set by addDocView. stateChanged dereferences it, so addDocView must be called before
     * the spinner reports any change.
     */
    private DocView docView_;
    private JSpinnerInt spinner_;
    private boolean modified_;
    private boolean loading_;

    public SpinnerIntAdaptor(JSpinnerInt spinner) {
        spinner_ = spinner;
        spinner.addChangeListener(this);
    }

    public void setForeground(Color bg) {
        spinner_.setForeground(bg);
    }

    public void setEnabled(boolean enabled) {
        spinner_.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return spinner_.isEnabled();
    }

    public void setValue(String newValue) {
        if (newValue != null) {
            // Non-integer text throws NumberFormatException here.
            loading_ = true;
            try {
                spinner_.setValue(new Integer(newValue).intValue());
            } finally {
                loading_ = false;
            }
        }
    }

    public String getValue() {
        return String.valueOf(spinner_.getValue());
    }

    public void setModified(boolean modified) {
        modified_ = modified;
    }

    public boolean isModified() {
        return modified_;
    }

    public void stateChanged(ChangeEvent ev) {
        // Changes made while a value is loaded into the spinner are not pushed back.
        if (loading_)
            return;
        setModified(true);
        
        // Push the change into the object immediately
        docView_.updateObjectFromGui();
    }
    
    public void addDocView(DocView fieldRank_) {
        docView_ = fieldRank_;
    }
}
