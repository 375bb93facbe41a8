/*
 * The superclass builds the field and the constructor swaps its document. get() passes non-empty
 * text through FloatAdaptor's toMetaLevelObject and back to a string.
 */
package org.renvivel.ohs.gui.widgets.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.docview.FloatAdaptor;
import org.renvivel.ohs.gui.models.StrehlRatioModel;

/**
 * A text field of the Dbb browser for a Strehl ratio, through a StrehlRatioModel document; get()
 * gives non-empty text as the number FloatAdaptor reads from it.
 */
public class DbbStrehlRatioTextField extends DbbTextField {

    public DbbStrehlRatioTextField(String name, DbbSqlChunk chunk) {
        super(name, chunk);
        ((JTextField)widget_).setDocument(new StrehlRatioModel());
    }

    public String get() {
        String rVal = ((JTextField)widget_).getText();
        // Empty text is returned as it is and is never handed to FloatAdaptor.
        if (rVal.equals("")) {
            return rVal;
        }
        return new FloatAdaptor().toMetaLevelObject(rVal).toString();
    }
}
