package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Class representing checkbox for boolean keywords.
 *
 */

public class DbbHtmlCheckBox extends DbbHtmlWidget {
  public static final String cvsID_ = "$Id: DbbHtmlCheckBox.java,v 1.1 2004/02/17 11:16:25 jdoe Exp $";


  /**
   * Constructor, taking a DbbSqlChunk as the argument.
   *
   * @param chunk       the chunk attached to this widget
   */
  public DbbHtmlCheckBox(DbbSqlChunk chunk) {
    this(chunk.getLabel(), chunk);
  }

  /**
   * Constructor, taking a label and a DbbSqlChunk as the arguments.
   *
   * @param labeltext   the label text for this field
   * @param chunk       the chunk attached to this widget
   */
  public DbbHtmlCheckBox(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    // Empty default, which set() treats as unchecked.
    setDefault("");
  }


  /**
   * The input has no value attribute, so under HTML form rules a checked box is submitted as "on"
   * and an unchecked one is not submitted at all.
   */
  public String render(int indentLevel) {
    String name = getName();

    StringBuffer sb = new StringBuffer();
    sb
      .append(DbbHtmlWidget.indentSpaces(indentLevel))
      .append("<td> ")
      .append(getLabel())
      .append(" </td>\n")

      .append(DbbHtmlWidget.indentSpaces(indentLevel))
      .append("<td> ")
      .append("<input type=\"checkbox\" name=\"")
      .append(name)
      .append("\"> </td>\n")
      ;

    return sb.toString();
  }


  /**
   * Set the field value by a String.
   * "on" activates the SQL chunk with operator EQ and value "true";
   * an empty String deactivates it with value "false".
   * Any other value raises an exception.
   *
   * @param val the new value, "on" or empty
   */
  public void set(String val) {
    // val must not be null. Lower-casing means "ON" is accepted as well.
    String v = val.toLowerCase();
    DbbSqlChunk c = getSqlChunk();

    if (v.equals("on")) {
      c.setOperator(DbbHtmlWidget.OP_EQUALS);
      c.setActive(true);
      v = "true";
    } else if (v.length() == 0) {
      c.setOperator(null);
      c.setActive(false);
      v = "false";
    } else {
      throw new RuntimeException("Invalid value: '" + val + "'");
    }

    // The widget and the chunk store "true" or "false", not the submitted text.
    value_ = v;    // store internally
    c.setValue(v); // update chunk
  }


}
