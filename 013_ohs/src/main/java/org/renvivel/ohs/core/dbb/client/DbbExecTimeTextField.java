package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.ExecTimeModel;

/**
 * A text-input class for execution time.
 */
public class DbbExecTimeTextField extends DbbTextField {

    /**
     * Constructor
     */
    public DbbExecTimeTextField(String labeltext, DbbSqlChunk chunk) {
	super(labeltext, chunk);

	JTextField tf = (JTextField) widget_;
	// Only works because DbbTextField creates a JTextField as widget_. The new ExecTimeModel
	// document replaces the original one.
	tf.setDocument(new ExecTimeModel());
    } // c'tor
} // class DbbExecTimeTextField
