/*
 * Text field whose value becomes a substring pattern: the text is surrounded with percent signs,
 * which SQL treats as an any-characters wildcard.
 */
package org.renvivel.ohs.p2pp.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * The <code>P2PPTextField</code> class is a Dbb text field whose value is
 * wrapped in SQL wildcards.
 *
 */
public class P2PPTextField
    extends DbbTextField {

  public P2PPTextField(String name,
                       DbbSqlChunk chunk)
  {
    super(name, chunk);
  }

  /**
   * Returns the value of the text field. Overriden to add SQL wildcards to the beginning and
   * end of the query.
   *
   * @return the widget's value, wrapped in wildcards if it is not empty.
   */
  public String get()
  {
    String value = ((JTextField)widget_).getText();

    // Empty text stays empty, so no match-everything pattern is built; "abc" becomes "%abc%".
    if (value != null && value.length() > 0)
      value = "%"+((JTextField)widget_).getText()+"%";

    return value;
  }

}
