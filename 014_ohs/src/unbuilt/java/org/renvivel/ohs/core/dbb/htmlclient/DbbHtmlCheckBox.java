package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Checkbox widget: the form value switches its SQL chunk on, with OP_EQUALS and value "true", or
 * off, with no operator and value "false".
 */
public class DbbHtmlCheckBox extends DbbHtmlWidget {

  public static final String cvsID_ =
      "$Id: DbbHtmlCheckBox.java 152184 2013-10-28 17:51:38Z devuser $";

  private boolean checked = false;

  /**
   * Construct with a chunk - use the chunk's label and name as the 
   * labels and names in the HTML
   */
  public DbbHtmlCheckBox(DbbSqlChunk chunk) {
    this(chunk.getLabel(), chunk, false);
  }

  /**
   * @param labeltext the label to display on the widget
   * @param chunk the wrapped chunk
   * @param checked whether the checkbox is checked by default
   */
  public DbbHtmlCheckBox(String labeltext, DbbSqlChunk chunk, boolean checked) {
    super(labeltext, chunk);
    setDefault("");
    this.checked = checked;
  }

  public String render(int indentLevel) {
    String name = getName();
    StringBuffer sb = new StringBuffer();

    // Both branches emit exactly two cells, label then input, so the widget fills the same width
    // as an empty two-column panel cell.
    if (checked) {
      sb.append(indentSpaces(indentLevel)).append("<td align=\"right\"> ")
          .append(getLabel()).append(" </td>\n")
          .append(indentSpaces(indentLevel)).append("<td> ")
          .append("<input type=\"checkbox\" name=\"").append(name)
          .append("\" checked> </td>\n");
    }
    else {
      sb.append(indentSpaces(indentLevel)).append("<td> ")
          .append(getLabel()).append(" </td>\n")
          .append(indentSpaces(indentLevel)).append("<td> ")
          .append("<input type=\"checkbox\" name=\"").append(name)
          .append("\"> </td>\n");
    }
    return sb.toString();
  }

  /** Input string is "", coming from an unchecked checkbox, or "on",
      coming from a checked checkbox, which in turn result in 'true' or
      'false' values for the corresponding attribute within the SQL
      chunk. */
  public void set(String val) {
    // Matching ignores case, so "ON" also activates; a null val throws NullPointerException here.
    String v = val.toLowerCase();
    DbbSqlChunk c = getSqlChunk();
    if (v.equals("on")) {
      c.setOperator(OP_EQUALS);
      c.setActive(true);
      v = "true";
    }
    else if(v.length() == 0) {
      c.setOperator(null);
      c.setActive(false);
      v = "false";
    }
    else {
      // Any other string is rejected before chunk value or value_ are touched.
      throw new RuntimeException("Invalid value: '" + val + "'");
    }
    // value_ holds "true" or "false", not the raw form string.
    value_ = v;
    c.setValue(v);
  }
}
