/*
 * Adapts a JSlider to GuiAdaptor. Its position is exchanged as decimal text, and every change
 * event counts as a modification.
 */
package org.renvivel.ohs.docview.gui;

import java.awt.Color;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * gui adaptor for swing slider
 */
public class SliderAdaptor implements GuiAdaptor, ChangeListener {

// [implementation of GuiAdaptor interface]
    public void setForeground(final Color color) {
        slider_.setForeground(color);
    }
    public void setEnabled(final boolean b) {
        slider_.setEnabled(b);
    }
    public boolean isEnabled() {
        return slider_.isEnabled();
    }
    public void setValue(final String val) {
        // Null leaves the slider unchanged, and text that is not an integer, such as "2.5", throws
        // NumberFormatException. Values outside the range are clamped, so 150 shows as 100 on a
        // default slider that runs from 0 to 100.
        if (val != null)
            slider_.setValue(new Integer(val).intValue());
    }
    public String getValue() {
        return String.valueOf(slider_.getValue());
    }
    public void setModified(final boolean val) {
        modified_ = val;
    }
    public boolean isModified() {
        return modified_;
    }

    public void stateChanged(final ChangeEvent ce) {
        setModified(true);
    }

    private JSlider slider_;
    private boolean modified_;

    public SliderAdaptor(final JSlider s) {
        slider_ = s;
        slider_.addChangeListener(this);
    }
}
