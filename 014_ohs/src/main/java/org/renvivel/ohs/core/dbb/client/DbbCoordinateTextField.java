package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.DeclinationModel;
import org.renvivel.ohs.core.gui.models.RightAscensionModel;

/**
* This is a specialized <code>DbbTextField</code>
* class that provides a DbbTextField for Right Ascension and Declination.
*/

public class DbbCoordinateTextField extends DbbTextField {
    /**
     * Read only in the constructor; changing it later does not swap the document model.
     */
    protected boolean  isRightAscension_ = true;

    /**
     * Creates a new instance of DbbCoordinateTextField
     * @param labeltext defines the label text of the data entry field
     * @param chunk The sql chunk with the Data Type
     * @param isRightAscension if <code>true</code> this is a <code>DbbTextField</code>
     * for right ascension, otherwise it is a <code>DbbTextField</code> for declination.
     */
    public DbbCoordinateTextField(String labeltext, DbbSqlChunk chunk, boolean isRightAscension) {
        super(labeltext,chunk,true);
        isRightAscension_ = isRightAscension;
        JTextField tf = (JTextField) widget_;
        // The document model decides the coordinate form of the field: RightAscensionModel when
        // true, DeclinationModel otherwise.
        if ( isRightAscension_ )
            tf.setDocument(new RightAscensionModel());
        else
            tf.setDocument(new DeclinationModel());
    }
}
