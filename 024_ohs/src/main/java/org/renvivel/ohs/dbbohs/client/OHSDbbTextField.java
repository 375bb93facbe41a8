package org.renvivel.ohs.dbbohs.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.InputMaskModel;

public class OHSDbbTextField extends DbbTextField {
    String separator_ = "%";

    public OHSDbbTextField(String label, DbbSqlChunk chunk) {
        super(label, chunk);
    }

    public OHSDbbTextField(String label, DbbSqlChunk chunk, int size) {
        super(label, chunk, size);
    }

    // Non-empty text is returned wrapped in the separator on both sides.
    public String get() {
        String v = ((JTextField)this.widget_).getText();
        // With the "%" separator, "abc" becomes "%abc%", usable as an SQL LIKE pattern.
        if ((v != null) && (v.length() > 0))
            v = separator_+((JTextField)this.widget_).getText()+separator_;
        return v;
    }

    // Strips the first and last character, undoing the wrapping done by get().
    public void set(String value) {
        String v = value;
        // A value shorter than two characters is shown unchanged, and set("ab") leaves an empty
        // field.
        if ((v != null) && (v.length() >=2))
            v = v.substring(1,v.length()-1);
        ((JTextField)this.widget_).setText(String.valueOf(v));
        fireDbbWidgetAction();
    }

	public void setModel(InputMaskModel doc) {
		((JTextField) widget_).setDocument(doc);
	}
}
