package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**This class generates an HTML text input field for a given DbbSqlChunk.
   The field is a plain text field with the label by default simply
   being the fieldname. Could simulate formatted behaviour by checking
   on change */
public class DbbHtmlFormattedTextField extends DbbHtmlWidget {

  public static final String cvsID_ =
      "$Id: DbbHtmlFormattedTextField.java 152184 2013-10-28 17:51:38Z devuser $";

  public static final int COLUMNSIZE = 15;

  /**
   * @param labeltext the label to display on the widget
   */
  public DbbHtmlFormattedTextField(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    setDefault("");
  }


  public String render(int indentLevel) {
    String name = getName();
    StringBuffer sb = new StringBuffer();

    // Two cells, label then input; the input has no value attribute, so a re-rendered form starts
    // empty whatever value_ holds.
    sb.append(indentSpaces(indentLevel)).append("<td> ")
        .append(getLabel()).append(" </td>\n")
        .append(indentSpaces(indentLevel)).append("<td> ")
        .append("<input type=\"text\" name=\"").append(name).append("\">")
        .append(" </td>\n");

    return sb.toString();
  }


  /**
   * User input: store the input string as the chunk value; the chunk is
   *	 active for a non-empty string.
   */
  public void set(String val) {
    DbbSqlChunk c = getSqlChunk();
    // A null val throws NullPointerException here; "" deactivates the chunk but is still stored as
    // its value.
    c.setActive(val.length() > 0);
    c.setValue(val);
    value_ = val;
  }
}
