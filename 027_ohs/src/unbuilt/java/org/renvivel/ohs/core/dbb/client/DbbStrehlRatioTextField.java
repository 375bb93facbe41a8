package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.StrehlRatioModel;

/** 
 * A text field for Strehl ratio input, backed by a StrehlRatioModel.
 * (extended for database browser)
 */
public class DbbStrehlRatioTextField extends DbbTextField {

 /**
   * Creates a new DbbStrehlRatioTextField.  
   * @param labeltext the label text of this field
   * @param chunk a DbbSqlChunk object which represents 
   * the SQL string(s) associated with this component.
   */
  public DbbStrehlRatioTextField(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    // The cast assumes the superclass built a JTextField as widget_. Swapping the document routes
    // all typed text through StrehlRatioModel.
    JTextField tf = (JTextField) widget_;
    tf.setDocument(new StrehlRatioModel());
  }

  /**
   * Returns the field text converted through a FloatAdaptor,
   * or the empty string if the field is empty.
   * @return converted text as a string
   */
  @Override
  public String get() {
    String text = ((JTextField)widget_).getText();
    // An empty field skips the adaptor, so an empty input never reaches the conversion.
    if (text.equals("")) {
      return text;
    } else {
      FloatAdaptor oa = new FloatAdaptor();
      Object obj = oa.toMetaLevelObject(text);
      // Returns the adaptor's string form, which can differ from the typed text.
      return obj.toString();
    } 
  }
}
