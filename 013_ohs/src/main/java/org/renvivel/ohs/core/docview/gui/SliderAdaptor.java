package org.renvivel.ohs.core.docview.gui;

import java.awt.Color;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * SliderAdaptor allows JSliders to cooperate with DocView objects.
 * It adds itself as an change listener to the JSlider so that changes
 * in the state of the object are noticed (rather than mouse-clicks).
 * It also allows the DocView object to set and get values out of it.
 */
public class SliderAdaptor implements GuiAdaptor,ChangeListener {
    
    private JSlider slider_;
    private boolean modified_;

    public SliderAdaptor(JSlider slider) {
        slider_ = slider;
        slider.addChangeListener(this);
    }

    public void setForeground(Color bg) {
        slider_.setForeground(bg);
    }

    public void setEnabled(boolean enabled) {
        slider_.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return slider_.isEnabled();
    }
    
    public void setValue(String newValue) {
        if (newValue != null) {
            // Non-integer text such as "3.5" throws NumberFormatException. Out-of-range values are
            // clamped by the slider's model, so 150 on a default 0 to 100 slider shows 100.
            slider_.setValue(new Integer(newValue));
        }
    }
    
    public String getValue() {
        return String.valueOf(slider_.getValue());
    }
    
    public void setModified(boolean modified) {
        modified_ = modified;
    }
    
    public boolean isModified() {
        return modified_;
    }
    
    /**
     * This fires while dragging and for programmatic setValue. It only marks the slider modified,
     * and the object is written on focus loss.
     */
    public void stateChanged(ChangeEvent ev) {
        setModified(true);
    }
}
