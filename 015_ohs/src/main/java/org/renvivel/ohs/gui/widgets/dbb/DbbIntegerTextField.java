/*
 * A DBB text field whose document is an IntModel, so the field's input is filtered by that model.
 * get turns the text into a plain integer string.
 */
package org.renvivel.ohs.gui.widgets.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.models.IntModel;

/**
 * A DBB text field that takes integers only.
 */
public class DbbIntegerTextField extends DbbTextField {

    public DbbIntegerTextField(String labeltext, DbbSqlChunk chunk) {
        super(labeltext, chunk);
        ((JTextField) widget_).setDocument(new IntModel());
    }

    /**
     * Returns the number typed in, without leading zeros; an empty field
     * gives "".
     */
    public String get() {
        String str = ((JTextField) widget_).getText();
        if (str.equals("")) {
            return str;
        }
        int val;
        try {
            // Parsing drops leading zeros, so 007 gives 7. Text that does not parse, such as a
            // number beyond the int range, gives 0.
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            val = 0;
        }
        return Integer.toString(val);
    }
}
