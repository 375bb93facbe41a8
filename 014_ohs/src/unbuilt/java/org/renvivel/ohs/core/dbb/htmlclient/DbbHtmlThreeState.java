/*
 * Offers a none/ascending/descending choice as a radio group named after the widget. set turns the
 * submitted value into the chunk's sort operator and active flag, so only ascending or descending
 * puts the chunk into a query.
 */
package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

public class DbbHtmlThreeState extends DbbHtmlWidget {

  public static final String cvsID_ =
      "$Id: DbbHtmlThreeState.java 152184 2013-10-28 17:51:38Z devuser $";

  /**
   * @param chunk the wrapped chunk; its label is displayed on the widget
   */
  public DbbHtmlThreeState(DbbSqlChunk chunk) {
    this(chunk.getLabel(), chunk);
  }

  /**
   * @param labeltext the label to display on the widget
   */
  public DbbHtmlThreeState(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    // "none" matches the radio button that render marks CHECKED.
    setDefault("none");
  }

  public String render(int indentLevel) {
    String name = getName();
    StringBuffer sb = new StringBuffer();

    // Writes four cells, the label and then one per option, which fills the four columns of a
    // DbbHtmlSortPanel header.
    sb.append(indentSpaces(indentLevel))
        .append("<td>").append(getLabel()).append("</td>\n")
        .append(indentSpaces(indentLevel)).append("<td>")
        .append("<input type=\"radio\" value=\"none\"       name=\"").append(name).append("\" CHECKED> none")
        .append("</td>\n")
        .append(indentSpaces(indentLevel)).append("<td>")
        .append("<input type=\"radio\" value=\"ascending\"  name=\"").append(name).append("\"> ascending")
        .append("</td>\n")
        .append(indentSpaces(indentLevel)).append("<td>")
        .append("<input type=\"radio\" value=\"descending\" name=\"").append(name).append("\"> descending")
        .append("</td>\n");
    return sb.toString();
  }

  public void set(String val) {
    // Lowercasing makes the match case-insensitive, so "Descending" selects OP_DESC. A null value
    // throws NullPointerException here.
    String v = val.toLowerCase();
    DbbSqlChunk c = getSqlChunk();
    if(v.equals("ascending")) {
      c.setOperator(OP_ASC);
      c.setActive(true);
    }
    else if(v.equals("descending")) {
      c.setOperator(OP_DESC);
      c.setActive(true);
    }
    else if (v.equals("none")) {
      c.setOperator(null);
      c.setActive(false);
    }
    else {
      // Any value other than the three radio values is rejected, and the chunk keeps the operator
      // it already had.
      throw new RuntimeException("Invalid value: '" + val + "'");
    }
    // Only the lowercased string is stored. The chunk gets an operator but no value.
    value_ = v;
  }
}
