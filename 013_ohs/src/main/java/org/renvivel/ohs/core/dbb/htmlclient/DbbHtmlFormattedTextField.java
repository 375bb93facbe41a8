package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Class representing an html text field which accepts any value
 *
 */

public class DbbHtmlFormattedTextField extends DbbHtmlWidget {
  public static final int COLUMNSIZE = 15;
  public static final String cvsID_ = "$Id: DbbHtmlFormattedTextField.java,v 1.1 2004/03/02 12:40:07 asmith Exp $";


  /**
   * Constructor, taking a label and a DbbSqlChunk as the arguments.
   *
   * @param labeltext   the label text for this field
   * @param chunk       the chunk attached to this widget
   */
  public DbbHtmlFormattedTextField(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    setDefault("");
  }


    /**
     * Emits two cells, a label and an input, which matches the two-column placeholder DbbHtmlPanel
     * uses for empty slots.
     */
    public String render(int indentLevel) {
    String name = getName();

    StringBuffer sb = new StringBuffer();

    sb.append(DbbHtmlWidget.indentSpaces(indentLevel))
      .append("<td> ")
      .append(getLabel())
      .append(" </td>\n")

      .append(DbbHtmlWidget.indentSpaces(indentLevel))
      .append("<td> ")
      .append("<input type=\"text\" name=\"")
      .append(name)
      .append("\">")
      .append(" </td>\n")
      ;

    return sb.toString();
  }


  /**
   * Set the field value by a String.
   * The SQL chunk is active if the String is not empty.
   * The chunk value is always updated to the given String.
   *
   * @param val the new value
   */
  public void set(String val) {
    DbbSqlChunk c = getSqlChunk();
    // val must not be null. An empty string deactivates the chunk, but the value is still written
    // to it.
    c.setActive(val.length() > 0);
    c.setValue(val);
    value_ = val;
  }


}
