package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.MoonAngularModel;

/**
 * Class for a text box containing moon and star angular distance.  The
 * value has to be an integer; it is multiplied by CONVERSION_VALUE.
 * An empty field stays empty.
 */
public class DbbMoonAngularTextField extends DbbTextField
{
    /**
     * This is the multiplier applied to the typed integer, equal to 3600 × 1000.
     */
    public static final int CONVERSION_VALUE = 3600000;

    public DbbMoonAngularTextField(String labeltext, DbbSqlChunk chunk)
    {
        super(labeltext, chunk, true);

        JTextField tf = (JTextField) widget;
        tf.setDocument(new MoonAngularModel());
    }

    public String get()
    {
        String str = ((JTextField) widget).getText();

        if (str.equals(""))
        {
            return str;
        }

        // No NumberFormatException is caught here, so non-integer text propagates out of get().
        int val = Integer.parseInt(str);
        // The multiplication is int arithmetic. For example, 2 becomes 7200000.
        val = val * CONVERSION_VALUE;

        return Integer.toString(val);
    }
}
