package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Class representing a HTML combo box from the database
 *
 */

public class DbbHtmlComboBox extends DbbHtmlWidget { 
  public static final String cvsID_ = "$Id: DbbHtmlComboBox.java,v 1.3 2004/04/14 12:44:42 asmith Exp $";


  private Object[] dbArray_;
    
  /**
   * Constructor, taking a label and a DbbSqlChunk as the arguments.
   *
   * @param labeltext   the label text for this field
   * @param chunk       the chunk attached to this widget
   */
    public DbbHtmlComboBox(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    setDefault("");
  }


  public DbbHtmlComboBox(String labletext, DbbSqlChunk chunk, Object[] items) {
    this(labletext, chunk);
    // Only this constructor sets dbArray_; render() shows no items when it is null.
    dbArray_ = items;
  }

  public String render(int indentLevel) {
    String name = getName();

    StringBuffer sb = new StringBuffer();
    sb.append(DbbHtmlWidget.indentSpaces(indentLevel)).append("<td>")
                                                      .append(getLabel())
                                                      .append("</td>\n");
    sb.append(DbbHtmlWidget.indentSpaces(indentLevel)).append("<td>").append("<select name=").append(name).append(">");
          
        // Blank first option, so no database entry is preselected.
        sb.append("<option value=\"").append("\"Empty\"").append("\">").append(" ").append("\n"); //used as an empty default value

	if(dbArray_ != null && dbArray_.length > 0) {
	  for (int i=0; i<dbArray_.length; i++) {
	    // Every item must be a String, or the cast throws ClassCastException.
	    String value = (String) dbArray_[i];    
            sb.append("<option value=\"").append(escapeHtml(value)).append("\">").append(escapeHtml(value)).append("\n");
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
    // val must not be null. An empty selection deactivates the chunk but still stores the empty
    // value.
    c.setActive(val.length() > 0);
    c.setValue(val);
    value_ = val;
  }

  
}
