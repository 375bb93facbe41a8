/*
 * A text field whose document is a FliModel. get() passes non-empty text through a FloatAdaptor
 * and returns the converted object's toString, while empty text is returned unchanged.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.FliModel;

/**
 * Widget for a java.swing text box field.
 *
 */
public class DbbFliTextField extends DbbTextField
{
    public DbbFliTextField(String labeltext, DbbSqlChunk chunk)
    {
        super(labeltext, chunk, true);

        JTextField tf = (JTextField) widget;
        tf.setDocument(new FliModel());
    }

    public String get()
    {
        String text = ((JTextField) widget).getText();

        // Empty text skips the conversion, so a blank field reads as "" and not as an adapted
        // value.
        if (text.equals(""))
        {
            return text;
        }

        FloatAdaptor oa = new FloatAdaptor();
        Object obj = oa.toMetaLevelObject(text);
        return obj.toString();

    }
}
