package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Class representing a three state radio button group for sort order
 * (none, ascending, descending).
 *
 */

public class DbbHtmlThreeState extends DbbHtmlWidget {
  public static final String cvsID_ = "$Id: DbbHtmlThreeState.java,v 1.1 2004/02/17 11:16:25 jdoe Exp $";


  /**
   * Constructor, taking a DbbSqlChunk as the argument.
   *
   * @param chunk       the chunk attached to this widget
   */
  public DbbHtmlThreeState(DbbSqlChunk chunk) {
    this(chunk.getLabel(), chunk);
  }

  /**
   * Constructor, taking a label and a DbbSqlChunk as the arguments.
   *
   * @param labeltext   the label text for this field
   * @param chunk       the chunk attached to this widget
   */
  public DbbHtmlThreeState(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    // "none" matches the radio button rendered as CHECKED.
    setDefault("none");
  }


  public String render(int indentLevel) {
    String name = getName();

    StringBuffer sb = new StringBuffer();

    // The three radios share one name, so a form submits exactly one of "none", "ascending" or
    // "descending". The label plus three cells lines up with the DbbHtmlSortPanel headers.
    sb.append(DbbHtmlWidget.indentSpaces(indentLevel))
      .append("<td>")
      .append(getLabel())
      .append("</td>\n")

      .append(DbbHtmlWidget.indentSpaces(indentLevel))
      .append("<td>")
      .append("<input type=\"radio\" value=\"none\"       name=\"")
      .append(name)
      .append("\" CHECKED>")
      .append("</td>\n")

      .append(DbbHtmlWidget.indentSpaces(indentLevel))
      .append("<td>")
      .append("<input type=\"radio\" value=\"ascending\"  name=\"")
      .append(name)
      .append("\">")
      .append("</td>\n")

      .append(DbbHtmlWidget.indentSpaces(indentLevel))
      .append("<td>")
      .append("<input type=\"radio\" value=\"descending\" name=\"")
      .append(name)
      .append("\">")
      .append("</td>\n")
      ;

    return sb.toString();
  }


  /**
   * Set the field value by a String.
   *
   *
   * @param val the new value ("none", "ascending" or "descending")
   */
  public void set(String val) {
    // Matching ignores case, but val must not be null. The stored value is the lower-cased text.
    String v = val.toLowerCase();
    DbbSqlChunk c = getSqlChunk();

    // The sort direction is carried by the operator only; the chunk value is left untouched.
    if (v.equals("ascending")) {
      c.setOperator(DbbHtmlWidget.OP_ASC);
      c.setActive(true);
    } else if (v.equals("descending")) {
      c.setOperator(DbbHtmlWidget.OP_DESC);
      c.setActive(true);
    } else if (v.equals("none")) {
      c.setOperator(null);
      c.setActive(false);
    } else {
      // Any other text, including an empty string, is rejected.
      throw new RuntimeException("Invalid value: '" + val + "'");
    }

    value_ = v;
  }


}
