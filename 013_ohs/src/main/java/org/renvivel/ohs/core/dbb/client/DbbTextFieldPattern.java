/*
 * Turns a text field's entry into an SQL pattern. get wraps non-empty text in the wildcard, so
 * typing abc yields %abc%, and set strips one character from each end, so a stored %abc% shows as
 * abc again. get lowercases the result when the inherited case flag is false.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.InputMaskModel;

/*
  DbbTextFieldPattern

  Widget that is a JTextfield but inserted SQL wildcards enabling patterns
 */

public class DbbTextFieldPattern extends DbbTextField {
  
  public static final String SQL_WILD_CARD="%";
  
  
  /**
   * Sets only this widget's flag, not the chunk's, so get returns the text as typed.
   */
  public DbbTextFieldPattern (String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    isCaseSensitive = true;
  }

  public DbbTextFieldPattern (String labeltext, DbbSqlChunk chunk, boolean isCaseSensitive) {
    super(labeltext, chunk,isCaseSensitive);
    isCaseSensitive = true;
  }

  public DbbTextFieldPattern(String labeltext, DbbSqlChunk chunk, int width) {
    super(labeltext, chunk,width);
    isCaseSensitive = true;
  }
  
  public DbbTextFieldPattern(String labeltext, DbbSqlChunk chunk, int width, boolean isCaseSensitive) {
    super(labeltext, chunk,width,isCaseSensitive);
  }
  
  public String get() {
    String text = ((JTextField)widget_).getText();
    // Empty text gets no wildcards, so an empty field still reads as empty rather than as %%.
    if (text != null && text.length() > 0) {
      //put SQL wild cards around them
      text = SQL_WILD_CARD + ((JTextField) widget_).getText() + SQL_WILD_CARD;
    }
    if (!isCaseSensitive) {
      text = text.toLowerCase();
    }
    return(text);  
  }
  
  public void set(String valueWrap) {
    String value = valueWrap;
    // Whatever the first and last characters are, they are dropped; a value shorter than two
    // characters is shown unchanged.
    if (value != null && value.length()>=2) {
      value = value.substring(1,value.length()-1);
    }
    ((JTextField)widget_).setText(String.valueOf(value));
    fireDbbWidgetAction();
  }
  
  
  /** setModel
   *
   * Sets the document of the JTextfield to the given input mask model
   *
   */
  public void setModel(InputMaskModel model) {
    JTextField tf = (JTextField) widget_;
    tf.setDocument(model);
  }
  
}
