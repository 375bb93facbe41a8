/*
 * A database-bound text field that keeps the default document, and whose get() wraps non-empty
 * text in percent signs, so abc becomes %abc%.
 */
package org.renvivel.ohs.gui.widgets.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class OHSDbbTextField extends DbbTextField {

    public OHSDbbTextField(String name, DbbSqlChunk chunk) {
        super(name, chunk);
    }

     public String get() {
        String rVal = ((JTextField)widget_).getText();
        // Null or empty text is returned unchanged, without the percent signs.
        if (rVal != null && rVal.length() > 0) {
            rVal = new StringBuffer("%")
                .append(((JTextField)widget_).getText())
                .append("%").toString();
        }
        return rVal;
    }
}
