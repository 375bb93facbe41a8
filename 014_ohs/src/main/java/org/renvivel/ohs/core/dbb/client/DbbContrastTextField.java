/*
 * Text field for contrast values. It installs a ContrastModel document on the inherited
 * JTextField. On read it passes non-empty text through FloatAdaptor and returns the string form of
 * the resulting object.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.ContrastModel;

/**
* Text field for contrast values, using a ContrastModel document.
*/
public class DbbContrastTextField
    extends DbbTextField {
  public DbbContrastTextField(String labeltext, DbbSqlChunk chunk) {
    super(labeltext,chunk,true);
    JTextField tf = (JTextField) widget_;
    tf.setDocument(new ContrastModel());
  }

  public String get() {
    String text = ( (JTextField) widget_).getText();
    // Empty text is returned unchanged and skips the conversion.
    if (text.equals("")) {
      return text;
    }
    FloatAdaptor oa = new FloatAdaptor();
    Object obj = oa.toMetaLevelObject(text);
    return obj.toString();
  }
}
