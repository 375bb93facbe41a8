/*
 * Renders a spinner value by configuring and returning one shared JLabel, the way Swing cell
 * renderers reuse a single component for every call.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import java.awt.Component;
import java.text.Format;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Draws the value of a spinner field as its formatted text.
 */
public class DefaultSpinRenderer extends JLabel implements SpinRenderer
{
    public DefaultSpinRenderer()
    {
        // A JLabel paints no background unless it is opaque, so without this the selection colour
        // set below would not show.
        setOpaque(true);
    }

    public Component getSpinCellRendererComponent(JSpinnerField spinner, Object value,
                                                  boolean isSelected, Format format, int index)
    {
        // With no Format the value's own string form is shown.
        setText(format != null ? format.format(value) : String.valueOf(value));
        setFont(spinner.getFont());
        // The selected flag, which JSpinnerField passes as its focus state, switches to the look
        // and feel's text-field selection colours.
        setBackground(isSelected ? UIManager.getColor("TextField.selectionBackground")
                      : UIManager.getColor("TextField.background"));
        setForeground(isSelected ? UIManager.getColor("TextField.selectionForeground")
                      : UIManager.getColor("TextField.foreground"));
        return this;
    }
}
