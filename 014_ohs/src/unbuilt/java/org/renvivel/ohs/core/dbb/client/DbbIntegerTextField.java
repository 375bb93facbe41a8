/*
 * An integer text field backed by an IntModel document. get() parses the text and returns it
 * re-formatted, or "" when the field is blank.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.IntModel;

/**
 * Class for a text box field.
 */
public class DbbIntegerTextField extends DbbTextField
{
    public DbbIntegerTextField(String labeltext, DbbSqlChunk chunk)
    {
        super(labeltext, chunk, true);
        
        JTextField tf = (JTextField) widget;
        tf.setDocument(new IntModel());
    }

    public String get()
    {
        String str = ((JTextField) widget).getText();
        int val = 0;

        // Blank text returns early, which keeps an empty field distinct from 0.
        if (str.equals(""))
        {
            return str;
        }

        // Parsing and formatting again normalises the text, so "007" becomes "7". Text that cannot
        // be parsed, such as an out-of-range "99999999999", yields "0".
        try
        {
            val = Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
            // never happens (model)
            val = 0;
        }

        return Integer.toString(val);
    }
}
