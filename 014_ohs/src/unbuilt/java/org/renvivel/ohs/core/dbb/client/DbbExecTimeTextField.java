package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.ExecTimeModel;

/**
* Text field for the execution time, using an ExecTimeModel document.
*/

public class DbbExecTimeTextField extends DbbTextField {

  /**
   * Creates a new DbbExecTimeTextField.
   *
   * @param labeltext defines the label text of the data entry field
   * @param chunk The sql chunk represented by this data entry
   */
  public DbbExecTimeTextField(String labeltext, DbbSqlChunk chunk) {
    super(labeltext,chunk,true);
    JTextField tf = (JTextField) widget;
    // The ExecTimeModel document replaces the field's default document, so it holds the text from
    // now on.
    tf.setDocument(new ExecTimeModel());
  }
}
