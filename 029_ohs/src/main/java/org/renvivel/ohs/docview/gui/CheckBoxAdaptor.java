/*
 * Adapts a JCheckBox to GuiAdaptor. Its state is exchanged as the strings true and false, and any
 * state change counts as a modification.
 */
package org.renvivel.ohs.docview.gui;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * gui adaptor class for JCheckBox
 *
 */

public class CheckBoxAdaptor implements GuiAdaptor, ItemListener {

    public void setForeground(final Color color) {
        ckBox_.setForeground(color);
    }
    public void setEnabled(final boolean b) {
        ckBox_.setEnabled(b);
    }
    public boolean isEnabled() {
        return ckBox_.isEnabled();
    }
    public void setValue(final String val) {
        // Only "true", in any letter case, checks the box; null or any other text, such as "yes",
        // unchecks it.
        ckBox_.setSelected(val!=null && val.equalsIgnoreCase("true"));
    }
    public String getValue() {
        return String.valueOf(ckBox_.isSelected());
    }
    public void setModified(final boolean val) {
        modified_ = val;
    }
    public boolean isModified() {
        return modified_;
    }

    /**
     * This also fires when setValue changes the state, so callers clear the flag after loading a
     * value.
     */
    public void itemStateChanged(final ItemEvent ae) {
        setModified(true);
    }

    private JCheckBox ckBox_;
    private boolean modified_;

    public CheckBoxAdaptor(final JCheckBox ckBox) {
        ckBox_ = ckBox;
        ckBox_.addItemListener(this);
    }
}
