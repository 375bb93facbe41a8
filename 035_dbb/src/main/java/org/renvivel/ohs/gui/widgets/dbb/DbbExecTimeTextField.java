/*
 * Swaps the document of the field that DbbTextField's constructor built, and leaves the name and
 * SQL chunk handling to the superclass.
 */
package org.renvivel.ohs.gui.widgets.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.models.ExecTimeModel;

/**
 * A text field of the Dbb browser for an execution time (hh:mm:ss), through an ExecTimeModel document.
 */
public class DbbExecTimeTextField extends DbbTextField {

    /**
     * widget_ must already be a JTextField here, or the cast throws.
     */
    public DbbExecTimeTextField(String name, DbbSqlChunk chunk) {
        super(name, chunk);
        ((JTextField)widget_).setDocument(new ExecTimeModel());
    }
}
