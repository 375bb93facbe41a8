package org.renvivel.ohs.core.dbb.htmlclient;

import java.util.Vector;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * A ComboBox HTML widget for all DBB tables
 */
public class DbbHtmlComboBox extends DbbHtmlWidget {

  public static final String cvsID_ =
      "$Id: DbbHtmlComboBox.java 152184 2013-10-28 17:51:38Z devuser $";

  private Object[] dbArray_ = new Object[0];

  /**
   * Inserted as the first entry by addDefault when emptyValue is true.
   */
  private static String CLEAR_SELECTION = "[CLEAR]";

  public DbbHtmlComboBox(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    setDefault("");
  }


  /**
   * Constructs a combo box
   *
   * @param labeltext  the label to display for this combo box
   * @param chunk  the associated low-level sql chunk
   * @param items  not used
   * @param dbArray  the array of values that the user can select from
   * @param emptyValue  the user will be able to empty the selection field
   */
  public DbbHtmlComboBox(String labeltext, DbbSqlChunk chunk,
                         Object[] items, Object[] dbArray, boolean emptyValue) {
    // This delegation only sets label, chunk and default; dbArray_ is assigned below.
    this(labeltext, chunk, items, emptyValue);
    if (emptyValue) {
      // Example: {"A","B"} becomes {"[CLEAR]","A","B",""}.
      dbArray_ = addDefault(dbArray);
    }
    else {
      dbArray_ = dbArray;
    }
  }

  public DbbHtmlComboBox(String labeltext, DbbSqlChunk chunk,
                         Object[] items, boolean emptyValue) {
    this(labeltext, chunk);
  }

  public DbbHtmlComboBox(String labletext, DbbSqlChunk chunk, Object[] items) {
    this(labletext, chunk);
    dbArray_ = items;
  }

  public String render(int indentLevel) {
    String name = getName();
    StringBuffer sb = new StringBuffer();

    sb.append(indentSpaces(indentLevel)).append("<td align=\"right\">")
        .append(getLabel()).append("</td>\n")
        .append(indentSpaces(indentLevel)).append("<td>")
        .append("<select name=")
        .append(name).append(">");
    // A blank option always comes first, ahead of the dbArray_ entries.
    sb.append("<option value=\"").append("\"Empty\"").append("\">").append(" ").
        append("\n");

    if (dbArray_ != null && dbArray_.length > 0) {
      for (int i = 0; i < dbArray_.length; i++) {
        // Every entry must be a String or the cast throws ClassCastException; the value is written
        // HTML-escaped as both option value and text.
        String value = (String) dbArray_[i];
        sb.append("<option value=\"")
            .append(escapeHtml(value)).append("\">").append(escapeHtml(value)).append("\n");
      }
    }
    sb.append("</select>\n")
        .append("</td>\n");
    return sb.toString();
  }

  private static String escapeHtml(String s) {
    if (s == null) {
      return s;
    }
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(ch);
      }
    }
    return out.toString();
  }

  public void set(String val) {
    DbbSqlChunk c = getSqlChunk();
    // An empty selection deactivates the chunk, but "" is still stored as its value; a null val
    // throws NullPointerException.
    c.setActive(val.length() > 0);
    c.setValue(val);
    value_ = val;
  }

  private Object[] addDefault(Object[] items) {
    Vector<Object> newValues = new Vector<Object>();
    newValues.addElement(CLEAR_SELECTION);
    for (int i = 0; i < items.length; i++) {
      newValues.addElement(items[i]);
    }
    newValues.addElement("");
    Object newValArray[] = new Object[newValues.size()];
    newValues.copyInto(newValArray);
    return newValArray;
  }
}
