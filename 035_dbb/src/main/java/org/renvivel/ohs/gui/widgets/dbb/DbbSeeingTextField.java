/*
 * A seeing text field bound to a database query chunk: the constructor installs a SeeingModel
 * document, and get() returns the string form of the object FloatAdaptor builds from the typed
 * text.
 */
package org.renvivel.ohs.gui.widgets.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.docview.FloatAdaptor;
import org.renvivel.ohs.gui.models.SeeingModel;

public class DbbSeeingTextField extends DbbTextField {

    public DbbSeeingTextField(String name, DbbSqlChunk chunk) {
        super(name, chunk);
        ((JTextField)widget_).setDocument(new SeeingModel());
    }

    public String get() {
        String rVal = ((JTextField)widget_).getText();
        // A blank field skips the adaptor and returns the empty string.
        if (rVal.equals("")) {
            return rVal;

        } else {
            Object metaLevelObj = new FloatAdaptor().toMetaLevelObject(rVal);
            return metaLevelObj.toString();
        }

    }

}
