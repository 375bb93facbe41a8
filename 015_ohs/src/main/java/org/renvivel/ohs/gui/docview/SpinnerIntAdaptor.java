/*
 * Wraps a JSpinnerInt so DocView code can read and write it as a string and can ask whether it
 * changed. The constructor registers the adaptor as the spinner's ChangeListener, and each change
 * event reported to it sets the modified flag. The flag stays set until setModified(false) is
 * called. Values go in as integer strings and come out as String.valueOf of the spinner's getValue
 * result.
 */
package org.renvivel.ohs.gui.docview;

import java.awt.Color;

/**
*  Adaptor for JSpinnerInt in order to be displayable and editable by 
 * DocView.
 */

public class SpinnerIntAdaptor
  implements org.renvivel.ohs.gui.docview.GuiAdaptor, javax.swing.event.ChangeListener {

    //////////////////////////
    // DATA MEMBERS
    //////////////////////////

    private org.renvivel.ohs.dbb.gui.JSpinnerInt spinner_;
    /**
     * Starts false, is set by stateChanged, and is cleared only by an outside call to
     * setModified(false).
     */
    private boolean modified_;
    
    //////////////////////////
    // CONSTRUCTORS
    //////////////////////////

    /** 
     * Constructor.
     * @param spinner org.renvivel.ohs.dbb.gui.JSpinnerInt
     */

    public SpinnerIntAdaptor (org.renvivel.ohs.dbb.gui.JSpinnerInt spinner) {
        this.spinner_ = spinner;
        // This registration is the only way the modified flag becomes true apart from direct
        // setModified calls.
        spinner.addChangeListener(this);
    }
    
    //////////////////////////
    // METHODS
    //////////////////////////

    /**
     * Implementation of GuiAdaptor interface
     */

    public void setForeground (Color arg) {
        this.spinner_.setForeground(arg);
    }
    
    /**
     * Implementation of GuiAdaptor interface
     */

    public void setEnabled (boolean arg) {
	this.spinner_.setEnabled(arg);
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public boolean isEnabled () {
        return this.spinner_.isEnabled();
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public void setValue (String value) {
        // A null value is ignored. Text that is not an integer throws NumberFormatException from
        // the Integer constructor, so the spinner keeps its old value.
        if (value != null) {
           Integer i = new Integer(value);
           this.spinner_.setValue(i.intValue());
        }
    }
    
    /**
     * Implementation of GuiAdaptor interface
     */

    public String getValue () {
      return String.valueOf(this.spinner_.getValue());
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
     * Implementation of ChangeListener interface
     */

    public void stateChanged (javax.swing.event.ChangeEvent e) {
       // Any change event the spinner sends counts as a modification, so a value loaded through
       // setValue can mark the adaptor modified too.
       setModified(true);
    }


}
