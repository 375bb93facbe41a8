package org.renvivel.ohs.core.docview.gui;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * TextCompAdaptor allows JTextComponents to cooperate with DocView objects.
 * It adds itself as a document listener to the JTextComponent so that changes
 * in the state of the JTextComponent will notify DocView and so update
 * the object. It also allows the DocView object to set and get values out of it.
 */
public class TextCompAdaptor implements GuiAdaptor,DocumentListener {
    
    private JTextComponent tc_;
    private boolean modified_;
    
    public TextCompAdaptor(JTextComponent tc) {
        tc_ = tc;
        // Only the document present at construction is watched. A document installed later with
        // setDocument is not tracked.
        tc.getDocument().addDocumentListener(this);
    }
    
    public void setForeground(Color bg) {
        tc_.setForeground(bg);
    }
    
    public void setEnabled(boolean enabled) {
        tc_.setEnabled(enabled);
    }
    
    public boolean isEnabled() {
        return tc_.isEnabled();
    }
    
    public void setValue(String newValue) {
        // Null is shown as empty text. setText fires document events, so the caller has to clear
        // modified afterwards.
        tc_.setText(newValue == null ? "" : newValue.toString());
    }
    
    public String getValue() {
        // This returns the raw text. DocView trims it before storing.
        return tc_.getText();
    }
    
    public void setModified(boolean modified) {
        modified_ = modified;
    }
    
    public boolean isModified() {
        return modified_;
    }
    
    /**
     * Every edit marks the field modified, whether typed or set programmatically.
     */
    public void insertUpdate(DocumentEvent e) {
        setModified(true);
    }
    
    public void changedUpdate(DocumentEvent e) {
        setModified(true);
    }
    
    public void removeUpdate(DocumentEvent e) {
        setModified(true);
    }
}
