package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**This class generates an HTML text input field for a given DbbSqlChunk.
   The field is a plain text field with the label by default simply
   being the fieldname. Could simulate formatted behaviour by checking
   on change */
public class DbbHtmlTextField extends DbbHtmlWidget {

  public static final String cvsID_ =
      "$Id: DbbHtmlTextField.java 152184 2013-10-28 17:51:38Z devuser $";

  public static final int COLUMNSIZE = 15;

  public DbbHtmlTextField (DbbSqlChunk chunk) {
    // Uses the chunk's own label and makes matching case-sensitive.
    this(chunk.getLabel(), chunk, true /*case-sensitive*/);
  }

  /**
   * Construct the widget and set the default option for this chunk to case-sensitive. See next Constructor.
   * 
   * @param labeltext the label to display on the widget
   */
  public DbbHtmlTextField(String labeltext, DbbSqlChunk chunk) {
    this(labeltext, chunk, true /*case-sensitive*/);
    setDefault("");
  }

  /**
   * Construct the widget and set the case sensitivity of this chunk.
   * <pre><code>
   * Example:
   * ========
   * DbbHtmlTextField(txtTitle = new DbbHtmlTextField(
   *     l, chunkMap.get("DBB_TABLENAME"), false /*case-sensitive*&#47;));
   * </code></pre>
   * @param labeltext the label to display on the widget
   */
  public DbbHtmlTextField (String labeltext, DbbSqlChunk chunk,
                           boolean caseSensitive) {
    super(labeltext, chunk);
    setDefault("");
    // Case sensitivity is written onto the chunk object itself, so every holder of that chunk sees
    // it, and the last widget built on it decides.
    setCaseSensitive(chunk, caseSensitive);
  }
  

  /**
   * Called from the constructor, so an override runs before the subclass's own fields are
   * initialised.
   */
  protected void setCaseSensitive(DbbSqlChunk chunk, boolean isCaseSensitive) {
    chunk.setCaseSensitive(isCaseSensitive);
  }


  public String render(int indentLevel) {
    String name = getName();
    StringBuffer sb = new StringBuffer();

    // The label cell is right-aligned, unlike the plain label cell of DbbHtmlFormattedTextField.
    sb.append(indentSpaces(indentLevel)).append("<td align=\"right\"> ")
        .append(getLabel()).append(" </td>\n")
        .append(indentSpaces(indentLevel)).append("<td> ")
        .append("<input type=\"text\" name=\"").append(name).append("\">")
        .append(" </td>\n");

    return sb.toString();
  }


  /**
   * User input: store the input string as the chunk value; the chunk is
   *	 active for a non-null, non-empty string.
   */
  public void set(String val) {
    boolean active = false;
    // Null and "" both deactivate the chunk; either is still stored as its value.
    if ( (val != null) && (val.length()>0) ) {
      active = true;
    }
    DbbSqlChunk c = getSqlChunk();
    c.setActive(active);
    c.setValue(val);
    value_ = val;
  }
}
