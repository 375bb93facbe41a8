package org.renvivel.ohs.core.docview.gui;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * ComboBoxAdaptor allows JComboBoxes to cooperate with DocView objects.
 * It adds itself as an item listener to the JComboBox so that changes
 * in the state of the JComboBox will notify DocView and so update the object.
 * It also allows the DocView object to set and get values out of it.
 */
public class ComboBoxAdaptor implements GuiAdaptor,ItemListener {

    private JComboBox cBox_;
    private boolean modified_;

    public ComboBoxAdaptor(JComboBox cBox) {
        cBox_ = cBox;
        cBox.addItemListener(this);
    }

    public void setForeground(Color bg) {
        cBox_.setForeground(bg);
    }

    public void setEnabled(boolean enabled) {
        cBox_.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return cBox_.isEnabled();
    }

    /**
     * Sets the ComboBox to either the string if valid or the first item in its list of items.
     */
    public void setValue(String newValue) {
        // For null or empty text the box must hold at least one item, because JComboBox rejects
        // index 0 on an empty list.
        if ((newValue != null) && (newValue.length() > 0)) {
            // On a non-editable box, text not in the item list leaves the current selection
            // unchanged.
            cBox_.setSelectedItem(newValue);
        }
        else {
            cBox_.setSelectedIndex(0);
        }
    }

    public String getValue() {
        // This stays null when nothing is selected, and DocView then skips the update.
        String result = null;
        if (cBox_.getSelectedItem() != null) {
            result = cBox_.getSelectedItem().toString();
        }
        return result;
    }

    public void setModified(boolean modified) {
        modified_ = modified;
    }

    public boolean isModified() {
        return modified_;
    }

    public void itemStateChanged(ItemEvent ev) {
        // Set keyboard focus to this component
        cBox_.requestFocus();
        setModified(true);
    }
}
