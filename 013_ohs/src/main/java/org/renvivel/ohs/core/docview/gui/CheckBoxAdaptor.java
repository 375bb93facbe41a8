package org.renvivel.ohs.core.docview.gui;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * CheckBoxAdaptor allows JCheckboxes to cooperate with DocView objects.
 * It adds itself as an item listener to the JCheckbox so that changes
 * in the state of the JCheckbox will notify DocView and so update the object.
 * It also allows the DocView object to set and get values out of it.
 */
public class CheckBoxAdaptor implements GuiAdaptor,ItemListener {
    
    private JCheckBox ckBox_;
    /**
     * This is set by any item event and cleared by DocView after it loads or commits a value.
     */
    private boolean modified_;

    public CheckBoxAdaptor(JCheckBox ckBox)
    {
        ckBox_ = ckBox;
        ckBox.addItemListener(this);
    }

    public void setForeground(Color bg)
    {
        ckBox_.setForeground(bg);
    }

    public void setEnabled(boolean enabled)
    {
        ckBox_.setEnabled(enabled);
    }

    public boolean isEnabled()
    {
        return ckBox_.isEnabled();
    }

    /**
     * We have to get String from the object and use it to set the state of the checkbox.
     * If null, just set checkbox selected to false. The case of true or false is ignored (use case-insensitive check).
     */
    public void setValue(String newValue)
    {
        // Only "true" in any case checks the box. For example, "TRUE" checks it, while "yes", ""
        // and null uncheck it.
        ckBox_.setSelected(newValue == null ? false : newValue.equalsIgnoreCase("true"));
    }

    public String getValue()
    {
        // This yields "true" or "false", which setValue reads back unchanged.
        return String.valueOf(ckBox_.isSelected());
    }

    public void setModified(boolean modified)
    {
        modified_ = modified;
    }

    public boolean isModified()
    {
        return modified_;
    }
    
    /**
     * This fires for programmatic setSelected calls as well as clicks, but only when the state
     * actually changes.
     */
    public void itemStateChanged(ItemEvent ev) {
        setModified(true);
    }
}
