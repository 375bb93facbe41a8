/*
 * Adapts a JComboBox to GuiAdaptor. The value is the text of the selected item, and picking an
 * item marks the view modified.
 */
package org.renvivel.ohs.docview.gui;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * gui adaptor for swing combo box
 */
public class ComboBoxAdaptor implements GuiAdaptor, ItemListener {

// [implementation of GuiAdaptor interface]
    public void setForeground(final Color color) {
        cBox_.setForeground(color);
    }
    public void setEnabled(final boolean b) {
        cBox_.setEnabled(b);
    }
    public boolean isEnabled() {
        return cBox_.isEnabled();
    }
    public void setValue(final String val) {
        // A null or empty value selects the first item instead of clearing the selection.
        if (val == null || val.length() <= 0) {
            cBox_.setSelectedIndex(0);
            return;
        }
        // In a box that is not editable, text that matches no item leaves the selection unchanged.
        cBox_.setSelectedItem(val);
    }
    public String getValue() {
        return cBox_.getSelectedItem().toString();
    }
    public void setModified(final boolean b) {
        modified_ = b;
    }
    public boolean isModified() {
        return modified_;
    }

// [implementation of ItemListener interface]
    public void itemStateChanged(final ItemEvent ie) {
        // Taking focus here means the next focus loss lets DocView write the picked item to the
        // object.
        cBox_.requestFocus();
        setModified(true);
    }

// [privates]
    private JComboBox cBox_;
    private boolean modified_;

    // [ctor]
    public ComboBoxAdaptor(final JComboBox cBox) {
        cBox_ = cBox;
        cBox_.addItemListener(this);
    }
}
