/*
 * Adapts any JTextComponent to GuiAdaptor by exchanging its full text. Every document insert,
 * removal or attribute change counts as a modification.
 */
package org.renvivel.ohs.docview.gui;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * gui adaptor class for JTextComponent (as well as JTextField, JTextArea, JEditorPane etc.)
 *
 */

public class TextCompAdaptor implements GuiAdaptor, DocumentListener {

    public void setForeground(final Color color) {
        tc_.setForeground(color); 
    }
    public void setEnabled(final boolean b) {
        tc_.setEnabled(b);
    }
    public boolean isEnabled() {
        return tc_.isEnabled();
    }
    public void setValue(final String val) {
        // Null becomes an empty field. Replacing the text usually fires document events that set
        // the flag, so callers clear it afterwards.
        tc_.setText(val == null ? "" : val.toString());
    }
    public String getValue() {
        return tc_.getText();
    }
    public void setModified(final boolean val) {
        modified_ = val;
    }
    public boolean isModified() {
        return modified_;
    }

    public void insertUpdate(final DocumentEvent de) {
        setModified(true);
    }

    public void changedUpdate(final DocumentEvent de) {
        setModified(true);
    }

    public void removeUpdate(final DocumentEvent de) {
        setModified(true);
    }

    private JTextComponent tc_;
    private boolean modified_;

    public TextCompAdaptor(final JTextComponent tc) {
        tc_ = tc;
        // Listening on the document catches edits from typing, pasting and setText alike.
        tc_.getDocument().addDocumentListener(this);
    }
}
