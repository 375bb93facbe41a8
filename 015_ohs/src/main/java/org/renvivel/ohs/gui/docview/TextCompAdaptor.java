/*
 * Wraps a JTextComponent for DocView and records whether its text changed. The constructor
 * attaches the adaptor as a DocumentListener to the component's current Document. Every insert,
 * remove or attribute change then sets the modified flag, which stays true until a caller clears
 * it with setModified(false). Values are exchanged as plain strings, and the enabled state and
 * foreground colour are passed straight to the component.
 */
package org.renvivel.ohs.gui.docview;

import java.awt.Color;

/**
 * Adaptor for JTextComponent that allows to trace editing action (using the
 * DocumentListener interface).
 */

public class TextCompAdaptor
  implements org.renvivel.ohs.gui.docview.GuiAdaptor, javax.swing.event.DocumentListener {

    //////////////////////////
    // DATA MEMBERS
    //////////////////////////

    private javax.swing.text.JTextComponent tc_;
    /**
     * Starts false, is set by the three DocumentListener callbacks, and is cleared only by an
     * outside call to setModified(false).
     */
    private boolean modified_;

    //////////////////////////
    // CONSTRUCTORS
    //////////////////////////

    /** 
     * Constructor.
     * @param jtc JTextComponent
     */

    public TextCompAdaptor (javax.swing.text.JTextComponent jtc) {
        this.tc_ = jtc;
        // The listener is attached to the Document rather than to the component, so typed, pasted
        // and programmatic edits all reach it. If setDocument later replaces the document, this
        // listener stays on the old one.
        jtc.getDocument().addDocumentListener(this);
    }

    //////////////////////////
    // METHODS
    //////////////////////////

    /**
     * Implementation of GuiAdaptor interface.
     */

    public void setForeground (Color arg) {
        this.tc_.setForeground(arg);
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public void setEnabled (boolean arg) {
        this.tc_.setEnabled(arg);
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public boolean isEnabled () {
        return this.tc_.isEnabled();
    }

    /**
     * Implementation of GuiAdaptor interface.
     */

    public void setValue (String value) {
      // setText replaces the content with a remove followed by an insert. Both fire document
      // events, so loading a value also marks the adaptor modified. A null value is shown as empty
      // text.
      this.tc_.setText( (value == null) ? "" : value.toString() );
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public String getValue () {
            return this.tc_.getText();
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public void setModified (boolean arg) {
        this.modified_ = arg;
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public boolean isModified () {
        return this.modified_;
    }

    /**
     * Implementation of DocumentListener interface
     */

    public void insertUpdate (javax.swing.event.DocumentEvent e) {
        setModified(true);
    }

    /**
     * Implementation of DocumentListener interface
     */

    public void changedUpdate (javax.swing.event.DocumentEvent e) {
        // Attribute-only changes count as modifications as well as text changes.
        setModified(true);
    }

    /**
     * Implementation of DocumentListener interface
     */

    public void removeUpdate (javax.swing.event.DocumentEvent e) {
        setModified(true);
    }

}
