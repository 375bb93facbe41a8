/*
 * A coordinate text field bound to a database query chunk, whose input document is chosen once, in
 * the constructor: a RightAscensionModel when the flag is true, a DeclinationModel when it is
 * false.
 */
package org.renvivel.ohs.gui.widgets.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.models.DeclinationModel;
import org.renvivel.ohs.gui.models.RightAscensionModel;

public class DbbCoordinateTextField extends DbbTextField {
    /**
     * The constructor always overwrites this default of true with its argument.
     */
    protected boolean isRightAscension_ = true;

    public DbbCoordinateTextField(String name, DbbSqlChunk chunk, boolean isRightAscension) {
        super(name, chunk);
        isRightAscension_ = isRightAscension;
        // Casting assumes the superclass created a JTextField as its widget.
        JTextField textField = (JTextField)widget_;
        if (isRightAscension_) {
            textField.setDocument(new RightAscensionModel());
        } else {
            textField.setDocument(new DeclinationModel());
        }

    }
}
