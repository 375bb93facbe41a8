package org.renvivel.ohs.core.dbb.client;

import java.awt.Color;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.widgets.JSpinnerInt;

/**
 * A spinner which delivers back an integer.
 */
public class DbbSpinnerInt extends DbbWidget
{
    
    /**
     * The other constructors delegate here. The chunk-only variants use chunk.getLabel() as the
     * label text, and the frame may be passed as null.
     */
    public DbbSpinnerInt(JFrame parentFrame_, String labeltext,
            DbbSqlChunk chunk, int value, int extent,
            int min, int max, boolean wrap)
    {
        super(parentFrame_, labeltext, chunk);
        widget = new JSpinnerInt(value, extent, min, max, wrap);
        label.setLabelFor(widget);
        widget.setName(labeltext);

    }

    public DbbSpinnerInt(String labeltext, DbbSqlChunk chunk, int value,
            int extent, int min, int max, boolean wrap)
    {
        this(null, labeltext, chunk, value, extent, min, max, wrap);
    }

    public DbbSpinnerInt(DbbSqlChunk chunk, int value, int extent, int min,
            int max, boolean wrap)
    {
        this(null, chunk.getLabel(), chunk, value, extent, min, max, wrap);
    }

    public DbbSpinnerInt(JFrame parentFrame_, DbbSqlChunk chunk, int value,
            int extent, int min, int max, boolean wrap)
    {
        this(parentFrame_, chunk.getLabel(), chunk, value, extent, min, max,
                wrap);
    }

    /**
     * Returns the string representation of the integer
     * output from the spinner.
     */
    public String get()
    {
        return String.valueOf(((JSpinnerInt) widget).getValue());
    }

    /**
     * This method allows the widget to be set to a predefined value 
     */
    public void set(String val)
    {
        ((JSpinnerInt) widget).setValue(val);
    }

    /**
     * Clears the spinner field.
     */
    public void reset()
    {
        ((JSpinnerInt) widget).clear();
        // Listeners are told only after the spinner has been cleared, so they see the empty state;
        // set() does not notify them.
        this.fireDbbWidgetAction();
    }

    /**
     * Determine the emptiness of the spinner field
     */
    public boolean isEmpty()
    {
        return ((JSpinnerInt) widget).isEmpty();
    }
    public void setBackground(Color bgCol)
    {
    	((JSpinnerInt)widget).setBackground(bgCol);
    }
}
