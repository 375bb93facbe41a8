/*
 * Wraps a JSlider so DocView code can read and write it as a decimal string and can ask whether it
 * changed. The constructor registers the adaptor as the slider's ChangeListener. Every change
 * event sets the modified flag, and the flag stays true until a caller clears it with
 * setModified(false). The enabled state and the foreground colour are passed straight to the
 * slider.
 */
package org.renvivel.ohs.gui.docview;

import java.awt.Color;

/**
 * Adaptor for swing JSlider in order to be displayable and editable by 
 * DocView.
 */



public class SliderAdaptor
  implements org.renvivel.ohs.gui.docview.GuiAdaptor, javax.swing.event.ChangeListener {

    //////////////////////////
    // DATA MEMBERS
    //////////////////////////

    private javax.swing.JSlider slider_;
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
     * @param slider JSlider
     */

    public SliderAdaptor (javax.swing.JSlider slider) {
        this.slider_ = slider;
        // Without this registration, edits made by the user would never set the modified flag.
        slider.addChangeListener(this);
    }
    
    //////////////////////////
    // METHODS
    //////////////////////////

    /**
     * Implementation of GuiAdaptor interface
     */

    public void setForeground (Color arg) {
        this.slider_.setForeground(arg);
    }
    
    /**
     * Implementation of GuiAdaptor interface
     */

    public void setEnabled (boolean arg) {
	this.slider_.setEnabled(arg);
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public boolean isEnabled () {
        return this.slider_.isEnabled();
    }

    /**
     * Implementation of GuiAdaptor interface
     */

    public void setValue (String value) {
        // A null value leaves the slider unchanged. Text that is not an integer throws
        // NumberFormatException before the slider is touched.
        if (value != null) {
           Integer i = new Integer(value);
           this.slider_.setValue(i.intValue());
        }
    }
    
    /**
     * Implementation of GuiAdaptor interface
     */

    public String getValue () {
      return String.valueOf(this.slider_.getValue());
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
       // Any change counts, including one made through setValue. A caller that loads a value and
       // wants a clean state afterwards has to call setModified(false) after loading.
       setModified(true);
    }


}
