package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Class representing a basic html text field.
 *
 */

public class DbbHtmlTextField extends DbbHtmlWidget {
  public static final int COLUMNSIZE = 15;
  public static final String cvsID_ = "$Id: DbbHtmlTextField.java,v 1.4 2004/04/13 14:46:00 bjones Exp $";


  /**
   * Constructor, taking a DbbSqlChunk as the argument.
   *
   * @param chunk       the chunk attached to this widget
   */
  public DbbHtmlTextField(DbbSqlChunk chunk) {
    this(chunk.getLabel(), chunk);
  }

  /**
   * Constructor, taking a label and a DbbSqlChunk as the arguments.
   *
   * @param labeltext   the label text for this field
   * @param chunk       the chunk attached to this widget
   */
  public DbbHtmlTextField(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    // Empty default, so the chunk starts inactive.
    setDefault("");
  }


  public String render(int indentLevel) {
    String name = getName();

    StringBuffer sb = new StringBuffer();

    // Two cells, a label and a text input; the input is submitted under the widget's name.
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
   * The SQL chunk is active if the String is neither null nor empty.
   * The chunk value is always updated to the given String.
   *
   * @param val the new value
   */
  public void set(String val) {
    boolean active = false;

    // Null or empty deactivates the chunk, and the value is still passed to it unchanged.
    if ((val != null) && (val.length() > 0)) active = true;

    DbbSqlChunk c = getSqlChunk();
    c.setActive(active);
    c.setValue(val);

    value_ = val;
  }


}
