/*
 * A moon-angle text field bound to a database query chunk, using a MoonAngularModel document;
 * get() multiplies a whole-number entry by CONVERSION_VALUE before returning it.
 */
package org.renvivel.ohs.gui.widgets.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.models.MoonAngularModel;

public class DbbMoonAngularTextField extends DbbTextField {

    /**
     * Equals 3,600,000, so an entry of 2 is returned as 7200000.
     */
    public static final int CONVERSION_VALUE = 1000*3600;

    public DbbMoonAngularTextField(String name, DbbSqlChunk chunk) {
        super(name, chunk);
        ((JTextField)widget_).setDocument(new MoonAngularModel());
    }

    public String get() {
        String rVal = ((JTextField)widget_).getText();
        if (rVal.equals("")) {
            return rVal;

        } else {
            // Non-integer text makes parseInt throw NumberFormatException, and entries above 596
            // exceed the int range when multiplied, so the result wraps.
            int val = Integer.parseInt(rVal);
            val *= CONVERSION_VALUE;
            rVal = Integer.toString(val);
            return rVal;
        }

    }
}
