package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

public class DbbHtmlMultiBox extends DbbHtmlWidget {

  public static final String cvsID_ =
      "$Id: DbbHtmlMultiBox.java 152184 2013-10-28 17:51:38Z devuser $";

  private Object[] dbArray_ = new Object[0];

  /**
   * @param labeltext the label to display on the widget
   */
  public DbbHtmlMultiBox(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    // No default value for the selected entries, since that would not be
    // as expected
    setDefault("");
  }

  public DbbHtmlMultiBox(String labletext, DbbSqlChunk chunk, Object[] items) {
    this(labletext, chunk);
    dbArray_ = items;
  }


  public String render(int indentLevel) {
    // One extra row for the blank leading option, e.g. 3 items give size=4, so every option is
    // visible at once.
    int size = dbArray_.length + 1;
    String name = getName();
    StringBuffer sb = new StringBuffer();
    sb.append(indentSpaces(indentLevel)).append("<td>")
        .append(getLabel()).append("</td>\n")
        .append(indentSpaces(indentLevel)).append("<td>")
        .append("<select name=").append(name)
        .append(" multiple size=")
        .append(size).append("\">\n");
    sb.append("<option value=\"").append("\"Empty\"").append("\">").append(" ").
        append("\n");

    if (dbArray_.length > 0) {
      for (int i = 0; i < dbArray_.length; i++) {
        String value = (String) dbArray_[i];
        sb.append("<option value=\"")
            .append(value).append("\">").append(value).append("\n");
      }
    }
    sb.append("</select>\n")
            .append("</td>\n");
    return sb.toString();
  }

  /**
   * User input: store the input string as the chunk value; the chunk is
   *	 active for a non-null, non-empty string.
   */
  public void set(String val) {
    boolean active = false;
    stdlog_.debug("Set multibox to value " + val);
    // Null is accepted here: the chunk becomes inactive and null is stored as value. When called
    // from DbbHtmlPanel.getActiveChunks, val comes from getParameter, which yields only the first
    // selected option.
    if (val != null && val.length() > 0) {
      active = true;
    }
    DbbSqlChunk c = getSqlChunk();
    c.setActive(active);
    c.setValue(val);
    value_ = val;
  }
}
