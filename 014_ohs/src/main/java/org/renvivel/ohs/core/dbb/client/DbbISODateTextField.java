/*
 * A DbbTextField whose document is replaced by an ISODateModel, so all later edits go through that
 * model.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.ISODateModel;

/**
 * Class for a date field in ISO format.
 */
public class DbbISODateTextField extends DbbTextField
{
    public DbbISODateTextField(String labeltext, DbbSqlChunk chunk)
    {
        super(labeltext, chunk, true);

        JTextField tf = (JTextField) widget_;
        // Runs after super(), so the model replaces the document set up by DbbTextField.
        tf.setDocument(new ISODateModel());
    }
}
